/*
 * Stand-in for the native Blu-ray player (not the real player): the frame accurate animations of
 * com.cl.bdj.helper.FAAManager. Nothing is drawn; the player keeps each animation's state and
 * counts its frames at the default frame rate from a monotonic clock while it runs. Ids below 0
 * (-1: none) are ignored and unknown ids answer as stopped. See player.h.
 *
 * The initial default rate is the video's (disc.conf "frame-rate"), else 23.976.
 */
#include "player.h"
#include "com_cl_bdj_helper_FAAManager.h"
#include <string.h>
#include <time.h>

#define MAX_FAA 64

typedef struct {
	int id;
	int x, y, w, h;
	long long start_ns, stop_ns;
	int running;
	long long started_at;	/* monotonic time the count was last based on */
	long long frames;	/* frames completed before started_at */
} faa_state;

static faa_state s_faa[MAX_FAA];
static int s_nfaa;
static int s_lastId;
static float s_rate;	/* 0 until first used */

#define FAA_FN(ret, name) JNIEXPORT ret JNICALL Java_com_cl_bdj_helper_FAAManager_##name

static long long now_ns(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000000000LL + ts.tv_nsec;
}

/* The video rate the disc names (its frame-rate code), else 23.976. */
static float disc_rate(void)
{
	static const float rates[8] = { 0, 23.976f, 24.0f, 25.0f, 29.97f, 0, 50.0f, 59.94f };
	int code = g_player.frame_rate;
	return code > 0 && code < 8 && rates[code] > 0 ? rates[code] : 23.976f;
}

static float default_rate(void)
{
	if (s_rate <= 0) {
		s_rate = disc_rate();
	}
	return s_rate;
}

/* The animation's state; created when asked to, else NULL for an unknown id. */
static faa_state *find(int id, int create)
{
	if (id < 0) {
		return NULL;
	}
	for (int i = 0; i < s_nfaa; i++) {
		if (s_faa[i].id == id) {
			return &s_faa[i];
		}
	}
	if (!create || s_nfaa == MAX_FAA) {
		return NULL;
	}
	faa_state *f = &s_faa[s_nfaa++];
	memset(f, 0, sizeof *f);
	f->id = id;
	return f;
}

static long long frames(faa_state *f)
{
	if (!f->running) {
		return f->frames;
	}
	return f->frames + (long long)((now_ns() - f->started_at) * (double)default_rate() / 1e9);
}

/* A new animation: ids count up from 1; -1 when all places are taken. */
FAA_FN(jint, pCreateFAA)(JNIEnv *env, jclass cls, jlong ctx)
{
	pthread_mutex_lock(&g_lock);
	faa_state *f = find(s_lastId + 1, 1);
	int id = f ? ++s_lastId : -1;
	pthread_mutex_unlock(&g_lock);
	return id;
}

FAA_FN(void, pDestroyFAA)(JNIEnv *env, jclass cls, jlong ctx, jint id)
{
	pthread_mutex_lock(&g_lock);
	faa_state *f = find(id, 0);
	if (f) {
		*f = s_faa[--s_nfaa];
	}
	pthread_mutex_unlock(&g_lock);
}

/* The launcher's view of an animation: x, y, width, height, start and stop ns; null if unknown. */
JNIEXPORT jlongArray JNICALL Java_player_HostLauncher_getFAA(JNIEnv *env, jclass cls, jint id)
{
	pthread_mutex_lock(&g_lock);
	faa_state *f = find(id, 0);
	jlong v[6] = { 0 };
	if (f) {
		v[0] = f->x;
		v[1] = f->y;
		v[2] = f->w;
		v[3] = f->h;
		v[4] = f->start_ns;
		v[5] = f->stop_ns;
	}
	pthread_mutex_unlock(&g_lock);
	if (!f) {
		return NULL;
	}
	jlongArray arr = (*env)->NewLongArray(env, 6);
	(*env)->SetLongArrayRegion(env, arr, 0, 6, v);
	return arr;
}

FAA_FN(jfloat, pGetDefaultFrameRate)(JNIEnv *env, jclass cls, jlong ctx)
{
	pthread_mutex_lock(&g_lock);
	float rate = default_rate();
	pthread_mutex_unlock(&g_lock);
	return rate;
}

/* Running animations keep the frames counted so far and go on at the new rate. */
FAA_FN(jboolean, pSetDefaultFrameRate)(JNIEnv *env, jclass cls, jlong ctx, jfloat rate)
{
	if (!(rate > 0)) {
		return JNI_FALSE;
	}
	pthread_mutex_lock(&g_lock);
	long long now = now_ns();
	for (int i = 0; i < s_nfaa; i++) {
		if (s_faa[i].running) {
			s_faa[i].frames = frames(&s_faa[i]);
			s_faa[i].started_at = now;
		}
	}
	s_rate = rate;
	pthread_mutex_unlock(&g_lock);
	return JNI_TRUE;
}

FAA_FN(jlong, pGetCompletedFrameCount)(JNIEnv *env, jclass cls, jlong ctx, jint id)
{
	pthread_mutex_lock(&g_lock);
	faa_state *f = find(id, 0);
	long long n = f ? frames(f) : 0;
	pthread_mutex_unlock(&g_lock);
	return n;
}

FAA_FN(jboolean, pIsAnimated)(JNIEnv *env, jclass cls, jlong ctx, jint id)
{
	pthread_mutex_lock(&g_lock);
	faa_state *f = find(id, 0);
	int running = f && f->running;
	pthread_mutex_unlock(&g_lock);
	return running ? JNI_TRUE : JNI_FALSE;
}

FAA_FN(jboolean, pSetStartStopTime)(JNIEnv *env, jclass cls, jlong ctx, jint id, jlong start_ns, jlong stop_ns)
{
	pthread_mutex_lock(&g_lock);
	faa_state *f = find(id, 1);
	if (f) {
		f->start_ns = start_ns;
		f->stop_ns = stop_ns;
	}
	pthread_mutex_unlock(&g_lock);
	return f ? JNI_TRUE : JNI_FALSE;
}

FAA_FN(void, pSetFAABounds)(JNIEnv *env, jclass cls, jlong ctx, jint id, jint x, jint y, jint w, jint h)
{
	pthread_mutex_lock(&g_lock);
	faa_state *f = find(id, 1);
	if (f) {
		f->x = x;
		f->y = y;
		f->w = w;
		f->h = h;
	}
	pthread_mutex_unlock(&g_lock);
}

FAA_FN(void, pSetFAAPosition)(JNIEnv *env, jclass cls, jlong ctx, jint id, jint x, jint y)
{
	pthread_mutex_lock(&g_lock);
	faa_state *f = find(id, 1);
	if (f) {
		f->x = x;
		f->y = y;
	}
	pthread_mutex_unlock(&g_lock);
}

/* A new start counts from frame 0; starting a running animation changes nothing. */
FAA_FN(jboolean, pStartFAA)(JNIEnv *env, jclass cls, jlong ctx, jint id)
{
	pthread_mutex_lock(&g_lock);
	faa_state *f = find(id, 1);
	if (f && !f->running) {
		f->running = 1;
		f->frames = 0;
		f->started_at = now_ns();
	}
	pthread_mutex_unlock(&g_lock);
	return f ? JNI_TRUE : JNI_FALSE;
}

/* The count stops at the frames completed; stopping a stopped or unknown animation is no fault. */
FAA_FN(jboolean, pStopFAA)(JNIEnv *env, jclass cls, jlong ctx, jint id)
{
	pthread_mutex_lock(&g_lock);
	faa_state *f = find(id, 0);
	if (f && f->running) {
		f->frames = frames(f);
		f->running = 0;
	}
	pthread_mutex_unlock(&g_lock);
	return id >= 0 ? JNI_TRUE : JNI_FALSE;
}
