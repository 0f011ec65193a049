/*
 * Stand-in for the native Blu-ray player (not the real player): title information, title
 * selection, user settings, registers and the host's debug services. See player.h.
 */
#include "player.h"
#include "com_cl_bdj_helper_BDJTitleInfoHelper.h"
#include "com_cl_bdj_helper_CUtil.h"
#include "com_cl_bdj_helper_RegisterAccessHelper.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

/* The player's settings: types 1 user language, 2 parental level, 6 country, 7 audio, 8 subtitle. */
static char s_settings[9][64] = { "", "eng", "255", "", "", "", "US", "eng", "eng" };
static int s_hresult;

/* ---- com.cl.bdj.helper.CUtil ---- */

JNIEXPORT void JNICALL Java_com_cl_bdj_helper_CUtil_pOutputDebugString(JNIEnv *env, jclass cls, jlong ctx, jstring msg)
{
	const char *s = (*env)->GetStringUTFChars(env, msg, NULL);
	fprintf(stderr, "player debug: %s\n", s);
	(*env)->ReleaseStringUTFChars(env, msg, s);
}

/* The host's registry: environment variables BDJ_<key>. */
JNIEXPORT jint JNICALL Java_com_cl_bdj_helper_CUtil_pGetRegistryInt(JNIEnv *env, jclass cls, jlong ctx, jstring key, jint def)
{
	char name[256];
	const char *s = (*env)->GetStringUTFChars(env, key, NULL);
	snprintf(name, sizeof name, "BDJ_%s", s);
	(*env)->ReleaseStringUTFChars(env, key, s);
	const char *v = getenv(name);
	return v ? atoi(v) : def;
}

JNIEXPORT void JNICALL Java_com_cl_bdj_helper_CUtil_pSetJITOffSwitch(JNIEnv *env, jclass cls, jlong ctx, jboolean off)
{
}

/* ---- com.cl.bdj.helper.BDJTitleInfoHelper ---- */

#define TI_FN(ret, name) JNIEXPORT ret JNICALL Java_com_cl_bdj_helper_BDJTitleInfoHelper_##name

static int title_has_playlist(int title, int pl)
{
	stub_title *ti = stub_find_title(title);
	for (int i = 0; ti && i < ti->nplaylists; i++) {
		if (ti->playlists[i] == pl) {
			return 1;
		}
	}
	return 0;
}

TI_FN(jint, pGetTitleCount)(JNIEnv *env, jclass cls, jlong ctx)
{
	return g_player.ntitles;
}

TI_FN(jint, pGetCurrentTitleNumber)(JNIEnv *env, jclass cls, jlong ctx)
{
	return g_player.current_title;
}

TI_FN(jboolean, pIsBDJTitle)(JNIEnv *env, jclass cls, jlong ctx, jint title)
{
	stub_title *ti = stub_find_title(title);
	return ti && ti->bdj;
}

TI_FN(jboolean, pIsResumeStateAvailable)(JNIEnv *env, jclass cls, jlong ctx)
{
	return JNI_FALSE;
}

static void *select_thread(void *arg)
{
	stub_change_title((int)(long)arg);
	return NULL;
}

static void *stop_thread(void *arg)
{
	stub_facade("exitTitle", "()V");
	return NULL;
}

/* The player changes title on its own thread, after the caller has returned. */
TI_FN(jint, pSelectTitle)(JNIEnv *env, jclass cls, jlong ctx, jint title, jboolean restart)
{
	pthread_t t;
	if (!stub_find_title(title)) {
		return -1;
	}
	pthread_create(&t, NULL, select_thread, (void *)(long)title);
	pthread_detach(t);
	return 0;
}

TI_FN(jint, pStopTitle)(JNIEnv *env, jclass cls, jlong ctx)
{
	pthread_t t;
	pthread_create(&t, NULL, stop_thread, NULL);
	pthread_detach(t);
	return 0;
}

TI_FN(jint, pCheckRetrieveTitle)(JNIEnv *env, jclass cls, jlong ctx, jint title)
{
	return stub_find_title(title) ? 1 : -2;
}

/* The runtime names a playlist by its file name, e.g. "00010". */
static int named_playlist(JNIEnv *env, jstring plName)
{
	const char *s = (*env)->GetStringUTFChars(env, plName, NULL);
	int pl = (int)strtol(s, NULL, 10);
	(*env)->ReleaseStringUTFChars(env, plName, s);
	return pl;
}

/* A playlist has item 0 only (see pGetPlayItemCount); -1 names no item. */
TI_FN(jint, pCheckRetrieveElement)(JNIEnv *env, jclass cls, jlong ctx, jint title, jstring plName, jint item, jobjectArray tags)
{
	int pl = named_playlist(env, plName);
	return title_has_playlist(title, pl) && stub_find_playlist(pl) && item < 1 ? 1 : -2;
}

/* 0 HDMV movie, 1 HDMV interactive, 2 BD-J movie, 3 BD-J interactive: disc.conf tells only BD-J
 * (taken as interactive) from HDMV (taken as movie). */
TI_FN(jint, pGetTitleType)(JNIEnv *env, jclass cls, jlong ctx, jint title)
{
	stub_title *ti = stub_find_title(title);
	return ti ? (ti->bdj ? 3 : 0) : -1;
}

TI_FN(jintArray, pGetPlayListIds)(JNIEnv *env, jclass cls, jlong ctx, jint title)
{
	stub_title *ti = stub_find_title(title);
	int n = ti ? ti->nplaylists : 0;
	jintArray arr = (*env)->NewIntArray(env, n);
	if (n > 0) {
		(*env)->SetIntArrayRegion(env, arr, 0, n, ti->playlists);
	}
	return arr;
}

/* Each playlist of disc.conf is a single play item, item 0. */
TI_FN(jint, pGetPlayItemCount)(JNIEnv *env, jclass cls, jlong ctx, jstring plName)
{
	return stub_find_playlist(named_playlist(env, plName)) ? 1 : 0;
}

/* Streams by type (1 primary video, 2 primary audio, 3 PG, 5 secondary video, 6 secondary audio):
 * one video and one audio stream, as media.c answers. */
TI_FN(jintArray, pGetStreamCounts)(JNIEnv *env, jclass cls, jlong ctx, jstring plName, jint item)
{
	jint counts[7] = { 0 };
	if (stub_find_playlist(named_playlist(env, plName)) && item == 0) {
		counts[1] = counts[2] = 1;
	}
	jintArray arr = (*env)->NewIntArray(env, 7);
	(*env)->SetIntArrayRegion(env, arr, 0, 7, counts);
	return arr;
}

TI_FN(jboolean, pCheckPlayListAccessible)(JNIEnv *env, jclass cls, jlong ctx, jint title, jint pl)
{
	return title_has_playlist(title, pl);
}

/* "yyyy/mm/dd" of the playlist file, or of the disc description when the disc has no such file. */
TI_FN(jstring, pGetUpdateTime)(JNIEnv *env, jclass cls, jlong ctx, jstring mpls)
{
	char path[1400], out[32];
	struct stat st;
	struct tm tm;
	const char *s = (*env)->GetStringUTFChars(env, mpls, NULL);
	snprintf(path, sizeof path, "%s/BDMV/PLAYLIST/%s", g_player.disc, s);
	(*env)->ReleaseStringUTFChars(env, mpls, s);
	if (stat(path, &st) != 0) {
		snprintf(path, sizeof path, "%s/disc.conf", g_player.disc);
		stat(path, &st);
	}
	localtime_r(&st.st_mtime, &tm);
	strftime(out, sizeof out, "%Y/%m/%d", &tm);
	return stub_str(env, out);
}

TI_FN(jint, pGetPrimaryVideoFrameRate)(JNIEnv *env, jclass cls, jlong ctx)
{
	return g_player.frame_rate;
}

/* The disc id as a hex number, without leading zeros. */
TI_FN(jstring, pGetCurrentDiscId)(JNIEnv *env, jclass cls, jlong ctx)
{
	const char *id = g_player.disc_id;
	while (id[0] == '0' && id[1]) {
		id++;
	}
	return stub_str(env, id);
}

TI_FN(jstring, pGetCurrent32LengthDiscID)(JNIEnv *env, jclass cls, jlong ctx)
{
	return stub_str(env, g_player.disc_id);
}

TI_FN(jstring, pGetMostFavourLanguage)(JNIEnv *env, jclass cls, jlong ctx, jint type)
{
	return stub_str(env, type > 0 && type < 9 ? s_settings[type] : NULL);
}

TI_FN(jint, pGetParentalLevel)(JNIEnv *env, jclass cls, jlong ctx)
{
	return atoi(s_settings[2]);
}

TI_FN(jstring, pGetCountry)(JNIEnv *env, jclass cls, jlong ctx)
{
	return stub_str(env, s_settings[6]);
}

/* Answers 0 for a setting the player does not have, with the error in the HRESULT. */
TI_FN(jint, pSetMostFavourLanguage)(JNIEnv *env, jclass cls, jlong ctx, jbyteArray value, jint type)
{
	int n = value ? (*env)->GetArrayLength(env, value) : 0;
	if (type < 1 || type > 8 || !s_settings[type][0] || n <= 0 || n >= 64) {
		s_hresult = 0x80070057;
		return 0;
	}
	pthread_mutex_lock(&g_lock);
	(*env)->GetByteArrayRegion(env, value, 0, n, (jbyte *)s_settings[type]);
	s_settings[type][n] = 0;
	pthread_mutex_unlock(&g_lock);
	return 1;
}

TI_FN(jint, pGetHRESULTValue)(JNIEnv *env, jclass cls, jlong ctx)
{
	return s_hresult;
}

/* ---- com.cl.bdj.helper.RegisterAccessHelper ---- */

JNIEXPORT jint JNICALL Java_com_cl_bdj_helper_RegisterAccessHelper_pGetGPR(JNIEnv *env, jclass cls, jlong ctx, jint reg)
{
	return reg >= 0 && reg < 4096 ? g_player.gpr[reg] : -1;
}

JNIEXPORT jint JNICALL Java_com_cl_bdj_helper_RegisterAccessHelper_pGetPSR(JNIEnv *env, jclass cls, jlong ctx, jint reg)
{
	return reg >= 0 && reg < 128 ? g_player.psr[reg] : -1;
}

JNIEXPORT void JNICALL Java_com_cl_bdj_helper_RegisterAccessHelper_pSetGPR(JNIEnv *env, jclass cls, jlong ctx, jint reg, jint v)
{
	if (reg >= 0 && reg < 4096) {
		g_player.gpr[reg] = v;
	}
}

JNIEXPORT void JNICALL Java_com_cl_bdj_helper_RegisterAccessHelper_pSetPSR(JNIEnv *env, jclass cls, jlong ctx, jint reg, jint v)
{
	if (reg >= 0 && reg < 128) {
		g_player.psr[reg] = v;
	}
}
