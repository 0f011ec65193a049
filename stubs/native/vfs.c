/*
 * Stand-in for the native Blu-ray player (not the real player): the storage of
 * com.cl.bdj.helper.BDJVFSHelper and the AACS requests of com.cl.bdj.helper.BDJMessageHelper.
 * See player.h. Besides the lines core.c reads, disc.conf may hold:
 *   integrity-fail <path relative to the disc>      that file fails its integrity check
 *   device-binding-id <hex>, volume-id <hex>, pmsn <hex>   AACS values (else 16 zero bytes)
 */
#include "player.h"
#include "com_cl_bdj_helper_AppsDatabaseHelper.h"
#include "com_cl_bdj_helper_BDJMessageHelper.h"
#include "com_cl_bdj_helper_BDJVFSHelper.h"
#include <errno.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/statvfs.h>
#include <unistd.h>

#define MAX_CLIPS 64

static __thread int s_result;	/* result of this thread's last VFS call */
static __thread int s_msgResult;	/* result of this thread's last AACS request */
static char s_clips[MAX_CLIPS][256];	/* ids of the disabled clips */
static int s_nclips;
static char *s_bumf, *s_busf;	/* the VFS update requested, until it is cancelled */
static int s_permits[MAX_TITLES];	/* titles whose permission was set */
static int s_npermits;

static int done(int result)
{
	s_result = result;
	return result;
}

/* Copies a Java string; NULL (and "") for null. */
static char *jstr(JNIEnv *env, jstring s, char *out, size_t size)
{
	out[0] = 0;
	if (!s) {
		return NULL;
	}
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(out, size, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return out;
}

static int mkdirs(const char *path)
{
	char p[PATH_MAX];
	snprintf(p, sizeof p, "%s", path);
	for (char *s = p + 1; *s; s++) {
		if (*s == '/') {
			*s = 0;
			mkdir(p, 0777);
			*s = '/';
		}
	}
	return mkdir(p, 0777) == 0 || errno == EEXIST ? 0 : -1;
}

/* 1 the disc (the VFS), 2 the APDA, 3 the BUDA: absolute, without a trailing '/'. */
static int storage_root(int type, char *out)
{
	char path[PATH_MAX];
	if (type == 1) {
		snprintf(path, sizeof path, "%s", g_player.disc);
	} else if (type == 2 || type == 3) {
		snprintf(path, sizeof path, "%s/%s", g_player.storage, type == 2 ? "APDA" : "BUDA");
		mkdirs(path);
	} else {
		return -1;
	}
	if (!realpath(path, out)) {
		size_t n = strlen(path);
		while (n > 1 && path[n - 1] == '/') {
			path[--n] = 0;
		}
		strcpy(out, path);
	}
	return 0;
}

/* The value of the first disc.conf line "key value"; with file, only a value naming that file. */
static int disc_conf(const char *key, const char *file, char *out, size_t size)
{
	char path[2 * PATH_MAX], root[PATH_MAX], line[2048];
	int found = 0;
	storage_root(1, root);
	snprintf(path, sizeof path, "%s/disc.conf", g_player.disc);
	FILE *f = fopen(path, "r");
	while (f && !found && fgets(line, sizeof line, f)) {
		char *save, *k = strtok_r(line, " \t\r\n", &save), *v = strtok_r(NULL, " \t\r\n", &save);
		if (k && v && !strcmp(k, key)) {
			snprintf(path, sizeof path, "%s/%s", root, v);
			found = !file || !strcmp(file, path);
			if (found && out) {
				snprintf(out, size, "%s", v);
			}
		}
	}
	if (f) {
		fclose(f);
	}
	return found;
}

/* A clip whose file loses its read-only mark is disabled; the id is the file name without extension. */
static void clip_state(const char *path, int enabled)
{
	char id[256];
	const char *base = strrchr(path, '/');
	snprintf(id, sizeof id, "%.255s", base ? base + 1 : path);
	char *dot = strrchr(id, '.');
	if (dot) {
		*dot = 0;
	}
	pthread_mutex_lock(&g_lock);
	int i = 0;
	while (i < s_nclips && strcmp(s_clips[i], id)) {
		i++;
	}
	if (enabled && i < s_nclips) {
		memmove(s_clips[i], s_clips[--s_nclips], sizeof s_clips[i]);
	} else if (!enabled && i == s_nclips && s_nclips < MAX_CLIPS) {
		strcpy(s_clips[s_nclips++], id);
	}
	pthread_mutex_unlock(&g_lock);
}

/* ---- com.cl.bdj.helper.BDJVFSHelper ---- */

#define VFS_FN(ret, name) JNIEXPORT ret JNICALL Java_com_cl_bdj_helper_BDJVFSHelper_##name

VFS_FN(jint, pGetResult)(JNIEnv *env, jobject obj, jlong ctx)
{
	return s_result;
}

VFS_FN(jstring, pGetStorageRoot)(JNIEnv *env, jobject obj, jlong ctx, jint type)
{
	char root[PATH_MAX];
	return done(storage_root(type, root)) == 0 ? stub_str(env, root) : NULL;
}

VFS_FN(jint, pSetFileReadOnly)(JNIEnv *env, jobject obj, jlong ctx, jstring path, jboolean readonly)
{
	char p[PATH_MAX];
	struct stat st;
	jstr(env, path, p, sizeof p);
	if (stat(p, &st) != 0 || chmod(p, readonly ? (st.st_mode & 07777 & ~0222) : (st.st_mode & 07777) | 0200) != 0) {
		return done(-1);
	}
	clip_state(p, readonly);
	return done(0);
}

/* From the mode bits, since access() grants root every write. */
VFS_FN(jboolean, pGetFileReadOnly)(JNIEnv *env, jobject obj, jlong ctx, jstring path)
{
	char p[PATH_MAX];
	struct stat st;
	jstr(env, path, p, sizeof p);
	if (stat(p, &st) != 0) {
		done(-1);
		return JNI_FALSE;
	}
	done(0);
	return (st.st_mode & 0222) == 0;
}

VFS_FN(jobjectArray, pGetDisabledClips)(JNIEnv *env, jobject obj, jlong ctx)
{
	char *items[MAX_CLIPS];
	pthread_mutex_lock(&g_lock);
	for (int i = 0; i < s_nclips; i++) {
		items[i] = s_clips[i];
	}
	jobjectArray arr = stub_str_array(env, items, s_nclips);
	pthread_mutex_unlock(&g_lock);
	done(0);
	return arr;
}

VFS_FN(jboolean, pIsFileExist)(JNIEnv *env, jobject obj, jlong ctx, jstring path)
{
	char p[PATH_MAX];
	jstr(env, path, p, sizeof p);
	done(0);
	return access(p, F_OK) == 0;
}

VFS_FN(jlong, pGetDirFreeSpace)(JNIEnv *env, jobject obj, jlong ctx, jstring path)
{
	char p[PATH_MAX];
	struct statvfs st;
	jstr(env, path, p, sizeof p);
	if (statvfs(p, &st) != 0) {
		return done(-1);
	}
	done(0);
	return (jlong)st.f_bavail * st.f_frsize;
}

VFS_FN(jlong, pGetDirTotalSpace)(JNIEnv *env, jobject obj, jlong ctx, jstring path)
{
	char p[PATH_MAX];
	struct statvfs st;
	jstr(env, path, p, sizeof p);
	if (statvfs(p, &st) != 0) {
		return done(-1);
	}
	done(0);
	return (jlong)st.f_blocks * st.f_frsize;
}

/* Whether the update already requested is for these files. */
VFS_FN(jboolean, pIsMatchCurrentBUMSF)(JNIEnv *env, jobject obj, jlong ctx, jstring bumf, jstring busf)
{
	char m[PATH_MAX], s[PATH_MAX];
	jstr(env, bumf, m, sizeof m);
	jstr(env, busf, s, sizeof s);
	pthread_mutex_lock(&g_lock);
	int match = s_bumf && s_busf && !strcmp(s_bumf, m) && !strcmp(s_busf, s);
	pthread_mutex_unlock(&g_lock);
	done(0);
	return match;
}

VFS_FN(void, pCancelVFSUpdate)(JNIEnv *env, jobject obj, jlong ctx)
{
	pthread_mutex_lock(&g_lock);
	free(s_bumf);
	free(s_busf);
	s_bumf = s_busf = NULL;
	pthread_mutex_unlock(&g_lock);
	done(0);
}

VFS_FN(jboolean, pVerifyBindingUnit)(JNIEnv *env, jobject obj, jlong ctx, jstring bumf, jstring busf)
{
	done(0);
	return JNI_TRUE;
}

/* Null paths go back to the disc package; the update itself would take place at a title change. */
VFS_FN(jint, pRequestVFSUpdating)(JNIEnv *env, jobject obj, jlong ctx, jstring bumf, jstring busf, jboolean reboot)
{
	char m[PATH_MAX], s[PATH_MAX];
	jstr(env, bumf, m, sizeof m);
	jstr(env, busf, s, sizeof s);
	Java_com_cl_bdj_helper_BDJVFSHelper_pCancelVFSUpdate(env, obj, ctx);
	if (bumf && busf) {
		pthread_mutex_lock(&g_lock);
		s_bumf = strdup(m);
		s_busf = strdup(s);
		pthread_mutex_unlock(&g_lock);
	}
	printf("player: VFS update %s %s%s\n", bumf ? m : "(disc package)", s, reboot ? " (reboot)" : "");
	fflush(stdout);
	return done(0);
}

/* type 2 the APDA, 3 the BUDA. The id starts with the Base64 SHA-1 of the root certificate that
 * owns the folder (28 characters); the stand-in keeps one area for every root, so it drops that. */
VFS_FN(jint, pCreateCredentialDirs)(JNIEnv *env, jobject obj, jlong ctx, jint type, jstring topDirId)
{
	char root[PATH_MAX], id[PATH_MAX], path[2 * PATH_MAX];
	if ((type != 2 && type != 3) || storage_root(type, root) != 0) {
		return done(-1);
	}
	jstr(env, topDirId, id, sizeof id);
	snprintf(path, sizeof path, "%s/%s", root, strlen(id) > 29 && id[27] == '=' && id[28] == '/' ? id + 29 : id);
	return done(mkdirs(path));
}

VFS_FN(jboolean, pInitBackupRegister)(JNIEnv *env, jobject obj, jlong ctx)
{
	done(0);
	return JNI_TRUE;
}

VFS_FN(jboolean, pDeleteExistBUMF)(JNIEnv *env, jobject obj, jlong ctx)
{
	pthread_mutex_lock(&g_lock);
	free(s_bumf);
	s_bumf = NULL;
	pthread_mutex_unlock(&g_lock);
	done(0);
	return JNI_TRUE;
}

VFS_FN(jboolean, pDeleteExistBUSF)(JNIEnv *env, jobject obj, jlong ctx)
{
	pthread_mutex_lock(&g_lock);
	free(s_busf);
	s_busf = NULL;
	pthread_mutex_unlock(&g_lock);
	done(0);
	return JNI_TRUE;
}

/* The binding unit root certificate: CERTIFICATE/bu.discroot.crt, when the disc has one. */
VFS_FN(jbyteArray, pGetBURootCert)(JNIEnv *env, jobject obj, jlong ctx)
{
	char path[PATH_MAX];
	snprintf(path, sizeof path, "%s/CERTIFICATE/bu.discroot.crt", g_player.disc);
	jbyteArray cert = stub_read_file(env, path);
	done(cert ? 0 : -1);
	return cert;
}

VFS_FN(jstring, pGetAppRootCertDigest)(JNIEnv *env, jobject obj, jlong ctx)
{
	done(0);
	return Java_com_cl_bdj_helper_AppsDatabaseHelper_pGetAppRootCertDigest(env, NULL, ctx);
}

/*
 * "BDMV\PLAYLIST\00001" -> BDMV/PLAYLIST/00001.mpls, "BDMV\CLIPINF\..." -> .clpi, in the virtual file
 * system: the binding unit data of the disc's root certificate (<BUDA>/<its digest>/) over the
 * disc. Null if missing.
 */
VFS_FN(jstring, pIsIDExist)(JNIEnv *env, jobject obj, jlong ctx, jstring fileName)
{
	char id[PATH_MAX], root[PATH_MAX], digest[256], path[3 * PATH_MAX];
	jstr(env, fileName, id, sizeof id);
	for (char *s = id; *s; s++) {
		if (*s == '\\') {
			*s = '/';
		}
	}
	const char *ext = !strncmp(id, "BDMV/PLAYLIST/", 14) ? ".mpls" : !strncmp(id, "BDMV/CLIPINF/", 13) ? ".clpi" : "";
	storage_root(3, root);
	jstr(env, Java_com_cl_bdj_helper_AppsDatabaseHelper_pGetAppRootCertDigest(env, NULL, ctx), digest, sizeof digest);
	snprintf(path, sizeof path, "%s/%s/%s%s", root, digest, id, ext);
	if (!digest[0] || access(path, F_OK) != 0) {
		storage_root(1, root);
		snprintf(path, sizeof path, "%s/%s%s", root, id, ext);
	}
	if (access(path, F_OK) != 0) {
		done(-1);
		return NULL;
	}
	done(0);
	return stub_str(env, path);
}

VFS_FN(jboolean, pCheckIntegrity)(JNIEnv *env, jobject obj, jlong ctx, jstring fileName)
{
	char p[PATH_MAX];
	jstr(env, fileName, p, sizeof p);
	done(0);
	return !disc_conf("integrity-fail", p, NULL, 0);
}

/* ---- com.cl.bdj.helper.BDJMessageHelper: AACS requests, answered in Base64 ---- */

static void base64(const unsigned char *in, int n, char *out)
{
	static const char digits[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	for (int i = 0; i < n; i += 3) {
		int v = in[i] << 16 | (i + 1 < n ? in[i + 1] << 8 : 0) | (i + 2 < n ? in[i + 2] : 0);
		*out++ = digits[v >> 18 & 63];
		*out++ = digits[v >> 12 & 63];
		*out++ = i + 1 < n ? digits[v >> 6 & 63] : '=';
		*out++ = i + 2 < n ? digits[v & 63] : '=';
	}
	*out = 0;
}

/* The bytes of a disc.conf hex value, else 16 zero bytes. */
static int conf_bytes(const char *key, unsigned char *out)
{
	char hex[256];
	int n = 0;
	memset(out, 0, 16);
	if (disc_conf(key, NULL, hex, sizeof hex)) {
		while (n < 64 && hex[2 * n] && hex[2 * n + 1] && sscanf(hex + 2 * n, "%2hhx", &out[n]) == 1) {
			n++;
		}
	}
	return n > 0 ? n : 16;
}

static int permitted(int title)
{
	int found = 0;
	pthread_mutex_lock(&g_lock);
	for (int i = 0; i < s_npermits; i++) {
		found |= s_permits[i] == title;
	}
	pthread_mutex_unlock(&g_lock);
	return found;
}

#define MSG_FN(ret, name) JNIEXPORT ret JNICALL Java_com_cl_bdj_helper_BDJMessageHelper_##name

MSG_FN(jint, pGetResult)(JNIEnv *env, jobject obj, jlong ctx)
{
	return s_msgResult;
}

/* 1 device binding id, 2 nonce, 3 PMSN, 4 volume id, 5 set the permission of title flag1, 6 check it for the current title */
MSG_FN(jstring, pSetRequest)(JNIEnv *env, jobject obj, jlong ctx, jint request, jint flag1, jbyteArray payload)
{
	static const char *keys[] = {NULL, "device-binding-id", NULL, "pmsn", "volume-id"};
	unsigned char data[64] = {0};
	char text[100];
	int n = 1;
	s_msgResult = 0;
	if (request == 1 || request == 3 || request == 4) {
		n = conf_bytes(keys[request], data);
	} else if (request == 2) {
		FILE *f = fopen("/dev/urandom", "rb");
		n = 16;
		if (f) {
			if (fread(data, 1, 16, f) != 16) {
				memset(data, 0, 16);
			}
			fclose(f);
		}
	} else if (request == 5) {
		if (payload && (*env)->GetArrayLength(env, payload) > 0) {
			if (!permitted(flag1)) {
				pthread_mutex_lock(&g_lock);
				if (s_npermits < MAX_TITLES) {
					s_permits[s_npermits++] = flag1;
				}
				pthread_mutex_unlock(&g_lock);
			}
			data[0] = permitted(flag1);
		}
	} else if (request == 6) {
		data[0] = permitted(g_player.current_title);
	} else {
		s_msgResult = -1;
	}
	base64(data, n, text);
	return stub_str(env, text);
}
