/*
 * Stand-in for the native Blu-ray player (not the real player): the disc description, the apps
 * database, host callbacks and title changes. See player.h.
 *
 * disc.conf, one entry a line ('#' starts a comment):
 *   disc-id <32 hex digits>
 *   havi-config <id>
 *   frame-rate <code: 1 23.976, 2 24, 3 25, 4 29.97, 6 50, 7 59.94>
 *   title <number> <bdj|hdmv> [playlist id ...]
 *   app <title> <orgid> <appid> <control code> <binding> <jar> <class> [parameter ...]
 *   playlist <id> <duration ms> [mark ms ...]
 *   sound <id> <duration ms>
 *   font <default font file id, e.g. 00001>
 */
#include "player.h"
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

stub_player g_player;
pthread_mutex_t g_lock = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
JavaVM *g_vm;
jclass g_facade;
static jclass s_appId;
static int s_callbacks;

JNIEnv *stub_attach(void)
{
	JNIEnv *env;
	if ((*g_vm)->GetEnv(g_vm, (void **)&env, JNI_VERSION_1_8) != JNI_OK) {
		(*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL);
	}
	return env;
}

jstring stub_str(JNIEnv *env, const char *s)
{
	return s ? (*env)->NewStringUTF(env, s) : NULL;
}

jobjectArray stub_str_array(JNIEnv *env, char **items, int n)
{
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	jobjectArray arr = (*env)->NewObjectArray(env, n, cls, NULL);
	for (int i = 0; i < n; i++) {
		(*env)->SetObjectArrayElement(env, arr, i, stub_str(env, items[i]));
	}
	return arr;
}

stub_title *stub_find_title(int id)
{
	for (int i = 0; i < g_player.ntitles; i++) {
		if (g_player.titles[i].id == id) {
			return &g_player.titles[i];
		}
	}
	return NULL;
}

/* A file's bytes, or NULL when it cannot be read. */
jbyteArray stub_read_file(JNIEnv *env, const char *path)
{
	FILE *f = fopen(path, "rb");
	if (!f) {
		return NULL;
	}
	fseek(f, 0, SEEK_END);
	long size = ftell(f);
	fseek(f, 0, SEEK_SET);
	char *data = malloc(size > 0 ? size : 1);
	size = (long)fread(data, 1, size, f);
	fclose(f);
	jbyteArray arr = (*env)->NewByteArray(env, size);
	(*env)->SetByteArrayRegion(env, arr, 0, size, (jbyte *)data);
	free(data);
	return arr;
}

stub_playlist *stub_find_playlist(int id)
{
	for (int i = 0; i < g_player.nplaylists; i++) {
		if (g_player.playlists[i].id == id) {
			return &g_player.playlists[i];
		}
	}
	return NULL;
}

/* Calls a static void method of BDJCFacade, as the player does. */
void stub_facade(const char *name, const char *sig, ...)
{
	JNIEnv *env = stub_attach();
	jmethodID m = (*env)->GetStaticMethodID(env, g_facade, name, sig);
	va_list ap;
	va_start(ap, sig);
	(*env)->CallStaticVoidMethodV(env, g_facade, m, ap);
	va_end(ap);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

/* The player's title change: the running title ends, then the new one starts. */
void stub_change_title(int title)
{
	stub_facade("exitTitle", "()V");
	pthread_mutex_lock(&g_lock);
	g_player.current_title = title;
	g_player.psr[4] = title;
	pthread_mutex_unlock(&g_lock);
	stub_facade("initTitle", "(I)V", 1);
}

static void read_disc(const char *disc)
{
	char path[1200], line[2048];
	snprintf(g_player.disc, sizeof g_player.disc, "%s", disc);
	strcpy(g_player.disc_id, "00000000000000000000000000000000");
	g_player.havi_config = 1;
	g_player.frame_rate = 1;
	snprintf(path, sizeof path, "%s/disc.conf", disc);
	FILE *f = fopen(path, "r");
	if (!f) {
		fprintf(stderr, "player: no disc description %s\n", path);
		return;
	}
	while (fgets(line, sizeof line, f)) {
		char *tok[32];
		int n = 0;
		char *save, *t = strtok_r(line, " \t\r\n", &save);
		while (t && *t != '#' && n < 32) {
			tok[n++] = t;
			t = strtok_r(NULL, " \t\r\n", &save);
		}
		if (n == 0) {
			continue;
		}
		if (!strcmp(tok[0], "disc-id") && n > 1) {
			snprintf(g_player.disc_id, sizeof g_player.disc_id, "%s", tok[1]);
		} else if (!strcmp(tok[0], "havi-config") && n > 1) {
			g_player.havi_config = atoi(tok[1]);
		} else if (!strcmp(tok[0], "frame-rate") && n > 1) {
			g_player.frame_rate = atoi(tok[1]);
		} else if (!strcmp(tok[0], "title") && n > 2 && g_player.ntitles < MAX_TITLES) {
			stub_title *ti = &g_player.titles[g_player.ntitles++];
			ti->id = atoi(tok[1]);
			ti->bdj = !strcmp(tok[2], "bdj");
			for (int i = 3; i < n && ti->nplaylists < MAX_PLAYLISTS; i++) {
				ti->playlists[ti->nplaylists++] = atoi(tok[i]);
			}
		} else if (!strcmp(tok[0], "app") && n > 7 && g_player.napps < MAX_APPS) {
			stub_app *a = &g_player.apps[g_player.napps++];
			a->title = atoi(tok[1]);
			a->oid = (int)strtol(tok[2], NULL, 0);
			a->aid = (int)strtol(tok[3], NULL, 0);
			a->control = atoi(tok[4]);
			a->binding = atoi(tok[5]);
			snprintf(a->jar, sizeof a->jar, "%s", tok[6]);
			snprintf(a->cls, sizeof a->cls, "%s", tok[7]);
			for (int i = 8; i < n && a->nparams < MAX_PARAMS; i++) {
				a->params[a->nparams++] = strdup(tok[i]);
			}
		} else if (!strcmp(tok[0], "playlist") && n > 2 && g_player.nplaylists < MAX_PLAYLISTS) {
			stub_playlist *pl = &g_player.playlists[g_player.nplaylists++];
			pl->id = atoi(tok[1]);
			pl->duration_ms = atoll(tok[2]);
			for (int i = 3; i < n && pl->nmarks < MAX_MARKS; i++) {
				pl->marks_ms[pl->nmarks++] = atoll(tok[i]);
			}
		} else if (!strcmp(tok[0], "font") && n > 1) {
			snprintf(g_player.font, sizeof g_player.font, "%s", tok[1]);
		} else if (!strcmp(tok[0], "sound") && n > 2 && g_player.nsounds < MAX_SOUNDS) {
			g_player.sounds[g_player.nsounds].id = atoi(tok[1]);
			g_player.sounds[g_player.nsounds++].duration_ms = atoll(tok[2]);
		}
	}
	fclose(f);
	g_player.current_title = g_player.ntitles > 0 ? g_player.titles[0].id : 1;
	g_player.psr[4] = g_player.current_title;
}

static void property(JNIEnv *env, const char *name, const char *def, char *out, size_t size)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring v = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, name));
	if (v) {
		const char *s = (*env)->GetStringUTFChars(env, v, NULL);
		snprintf(out, size, "%s", s);
		(*env)->ReleaseStringUTFChars(env, v, s);
	} else {
		snprintf(out, size, "%s", def);
	}
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	char disc[1024];
	g_vm = vm;
	(*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_8);
	g_facade = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/cl/bdj/main/BDJCFacade"));
	s_appId = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "org/dvb/application/AppID"));
	property(env, "bdj.disc", "disc", disc, sizeof disc);
	property(env, "bdj.storage", "/tmp/bdj-storage", g_player.storage, sizeof g_player.storage);
	read_disc(disc);
	return JNI_VERSION_1_8;
}

/* The launcher's title command: the same change as a title selection. */
JNIEXPORT void JNICALL Java_player_HostLauncher_changeTitle(JNIEnv *env, jclass cls, jint title)
{
	stub_change_title(title);
}

JNIEXPORT jint JNICALL Java_player_HostLauncher_getCallbackCount(JNIEnv *env, jclass cls)
{
	return s_callbacks;
}

/* ---- com.cl.bdj.helper.BDJEventHelper ---- */

JNIEXPORT void JNICALL Java_com_cl_bdj_helper_BDJEventHelper_pCallbackC(JNIEnv *env, jclass cls, jlong ctx, jlong cPtr)
{
	pthread_mutex_lock(&g_lock);
	s_callbacks++;
	pthread_mutex_unlock(&g_lock);
	printf("player: callback %lld ran\n", (long long)cPtr);
	fflush(stdout);
}

/* ---- com.cl.bdj.helper.AppsDatabaseHelper: the apps of the current title ---- */

static stub_app *find_app(int oid, int aid)
{
	for (int i = 0; i < g_player.napps; i++) {
		stub_app *a = &g_player.apps[i];
		if (a->title == g_player.current_title && a->oid == oid && a->aid == aid) {
			return a;
		}
	}
	return NULL;
}

#define APP_FN(ret, name) JNIEXPORT ret JNICALL Java_com_cl_bdj_helper_AppsDatabaseHelper_##name

APP_FN(jobjectArray, pGetAvailableAppNameLangs)(JNIEnv *env, jclass cls, jlong ctx, jint oid, jint aid)
{
	return stub_str_array(env, NULL, 0);
}

APP_FN(jobjectArray, pGetAvailableAppIDs)(JNIEnv *env, jclass cls, jlong ctx)
{
	jmethodID init = (*env)->GetMethodID(env, s_appId, "<init>", "(II)V");
	int n = 0;
	pthread_mutex_lock(&g_lock);
	for (int i = 0; i < g_player.napps; i++) {
		n += g_player.apps[i].title == g_player.current_title;
	}
	jobjectArray arr = (*env)->NewObjectArray(env, n, s_appId, NULL);
	n = 0;
	for (int i = 0; i < g_player.napps; i++) {
		stub_app *a = &g_player.apps[i];
		if (a->title == g_player.current_title) {
			(*env)->SetObjectArrayElement(env, arr, n++, (*env)->NewObject(env, s_appId, init, a->oid, a->aid));
		}
	}
	pthread_mutex_unlock(&g_lock);
	return arr;
}

APP_FN(jint, pGetAvailableAppCount)(JNIEnv *env, jclass cls, jlong ctx)
{
	return (*env)->GetArrayLength(env, Java_com_cl_bdj_helper_AppsDatabaseHelper_pGetAvailableAppIDs(env, cls, ctx));
}

/* binding: 0 title and disc bound, 1 disc bound only, 2 bound to neither */
APP_FN(jboolean, pGetIsDiscBound)(JNIEnv *env, jclass cls, jlong ctx, jint oid, jint aid)
{
	stub_app *a = find_app(oid, aid);
	return a && a->binding < 2;
}

APP_FN(jboolean, pGetIsTitleBound)(JNIEnv *env, jclass cls, jlong ctx, jint oid, jint aid)
{
	stub_app *a = find_app(oid, aid);
	return a && a->binding == 0;
}

APP_FN(jboolean, pHasApp)(JNIEnv *env, jclass cls, jlong ctx, jint oid, jint aid)
{
	return find_app(oid, aid) != NULL;
}

APP_FN(jobjectArray, pGetAppParameters)(JNIEnv *env, jclass cls, jlong ctx, jint oid, jint aid)
{
	stub_app *a = find_app(oid, aid);
	return a ? stub_str_array(env, a->params, a->nparams) : stub_str_array(env, NULL, 0);
}

APP_FN(jint, pGetAppBinding)(JNIEnv *env, jclass cls, jlong ctx, jint oid, jint aid)
{
	stub_app *a = find_app(oid, aid);
	return a ? a->binding : 0;
}

APP_FN(jint, pGetAppPriority)(JNIEnv *env, jclass cls, jlong ctx, jint oid, jint aid)
{
	return 1;
}

APP_FN(jstring, pGetAppName)(JNIEnv *env, jclass cls, jlong ctx, jint oid, jint aid)
{
	stub_app *a = find_app(oid, aid);
	return stub_str(env, a ? a->cls : NULL);
}

APP_FN(jstring, pGetAppNameByLang)(JNIEnv *env, jclass cls, jlong ctx, jint oid, jint aid, jstring lang)
{
	return Java_com_cl_bdj_helper_AppsDatabaseHelper_pGetAppName(env, cls, ctx, oid, aid);
}

APP_FN(jstring, pGetAppIconLocator)(JNIEnv *env, jclass cls, jlong ctx, jint oid, jint aid)
{
	return NULL;
}

APP_FN(jint, pGetAppIconFlags)(JNIEnv *env, jclass cls, jlong ctx, jint oid, jint aid)
{
	return 0;
}

APP_FN(jstring, pGetAppCacheBase)(JNIEnv *env, jclass cls, jlong ctx)
{
	char path[1200];
	snprintf(path, sizeof path, "%s/BDMV/JAR/", g_player.disc);
	return stub_str(env, path);
}

APP_FN(jstring, pGetAppBaseDirectory)(JNIEnv *env, jclass cls, jlong ctx, jint oid, jint aid)
{
	stub_app *a = find_app(oid, aid);
	return stub_str(env, a ? a->jar : NULL);
}

APP_FN(jstring, pGetAppClasspathExt)(JNIEnv *env, jclass cls, jlong ctx, jint oid, jint aid)
{
	return stub_str(env, "");
}

APP_FN(jstring, pGetAppClassname)(JNIEnv *env, jclass cls, jlong ctx, jint oid, jint aid)
{
	stub_app *a = find_app(oid, aid);
	return stub_str(env, a ? a->cls : NULL);
}

APP_FN(jint, pGetAppControlCode)(JNIEnv *env, jclass cls, jlong ctx, jint oid, jint aid)
{
	stub_app *a = find_app(oid, aid);
	return a ? a->control : 2;
}

APP_FN(jboolean, pGetIsAutoStartFirstPL)(JNIEnv *env, jclass cls, jlong ctx)
{
	return JNI_FALSE;
}

APP_FN(jobjectArray, pGetAccessiblePlaylists)(JNIEnv *env, jclass cls, jlong ctx)
{
	char buf[MAX_PLAYLISTS][8], *items[MAX_PLAYLISTS];
	int n = 0;
	stub_title *ti = stub_find_title(g_player.current_title);
	for (int i = 0; ti && i < ti->nplaylists; i++) {
		snprintf(buf[n], sizeof buf[n], "%05d", ti->playlists[i]);
		items[n] = buf[n];
		n++;
	}
	return stub_str_array(env, items, n);
}

APP_FN(jstring, pGetFileAccessInfo)(JNIEnv *env, jclass cls, jlong ctx)
{
	return stub_str(env, "");
}

APP_FN(jobjectArray, pGetAppCacheInfo)(JNIEnv *env, jclass cls, jlong ctx)
{
	return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "[Ljava/lang/String;"), NULL);
}

APP_FN(jint, pGetInitHAVIConfigId)(JNIEnv *env, jclass cls, jlong ctx)
{
	return g_player.havi_config;
}

/* The disc root certificate: CERTIFICATE/app.discroot.crt, when the disc has one. */
APP_FN(jbyteArray, pGetCurrentRootCert)(JNIEnv *env, jclass cls, jlong ctx)
{
	char path[1200];
	snprintf(path, sizeof path, "%s/CERTIFICATE/app.discroot.crt", g_player.disc);
	return stub_read_file(env, path);
}

/* Base64 of the SHA-1 of the root certificate, computed by the runtime's own helper. */
APP_FN(jstring, pGetAppRootCertDigest)(JNIEnv *env, jclass cls, jlong ctx)
{
	jbyteArray cert = Java_com_cl_bdj_helper_AppsDatabaseHelper_pGetCurrentRootCert(env, cls, ctx);
	if (!cert) {
		return NULL;
	}
	jclass ja = (*env)->FindClass(env, "com/cl/bdj/jar/JarAuthenication");
	jmethodID m = (*env)->GetStaticMethodID(env, ja, "computeBASE64RootCertSHA1", "([B)Ljava/lang/String;");
	return (*env)->CallStaticObjectMethod(env, ja, m, cert);
}

APP_FN(jstring, pGetDefaultFontFileName)(JNIEnv *env, jclass cls, jlong ctx)
{
	return stub_str(env, g_player.font[0] ? g_player.font : NULL);
}
