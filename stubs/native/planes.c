/*
 * Stand-in for the native Blu-ray player (not the real player): the screen and the planes of
 * com.cl.bdj.helper.BDJPlaneControlHelper. Plane ids: 1 graphics, 2 primary video, 3 secondary
 * video, 4 background. Also the images handed over by com.cl.bdj.helper.GraphicsPlaneImp. See
 * player.h.
 */
#include "player.h"
#include "com_cl_bdj_helper_BDJPlaneControlHelper.h"
#include "com_cl_bdj_helper_GraphicsPlaneImp.h"
#include "player_HostLauncher.h"
#include <stdlib.h>
#include <string.h>

#define PLANES 5
#define CONTROL 16
#define UNSET 65535.0f
#define IMAGES 4

static int s_width, s_height;	/* 0 until the runtime sets the screen size */
static int s_keep;
static float s_control[PLANES][CONTROL];
static int s_controlled[PLANES];

/* The last images handed over; a new one takes the oldest slot. Handles start at 1. */
static struct {
	int handle, w, h;
	jint *argb;
} s_images[IMAGES];
static int s_next_image = 1;

static void screen_size(int *w, int *h)
{
	static const int sizes[7][2] = {
		{1920, 1080}, {1920, 1080}, {1280, 720}, {720, 576}, {720, 576}, {720, 480}, {960, 540}
	};
	int c = g_player.havi_config;
	if (s_width > 0 && s_height > 0) {
		*w = s_width;
		*h = s_height;
		return;
	}
	if (c < 1 || c > 6) {
		c = 1;
	}
	*w = sizes[c][0];
	*h = sizes[c][1];
}

/* The last control stored for the plane, else all unset. */
static void control(int plane, float *out)
{
	for (int i = 0; i < CONTROL; i++) {
		out[i] = plane > 0 && plane < PLANES && s_controlled[plane] ? s_control[plane][i] : UNSET;
	}
}

static jintArray int_array(JNIEnv *env, const jint *v, int n)
{
	jintArray arr = (*env)->NewIntArray(env, n);
	(*env)->SetIntArrayRegion(env, arr, 0, n, v);
	return arr;
}

#define PLANE_FN(ret, name) JNIEXPORT ret JNICALL Java_com_cl_bdj_helper_BDJPlaneControlHelper_##name

PLANE_FN(void, pSetScreenKeepResolution)(JNIEnv *env, jclass cls, jlong ctx, jboolean keep)
{
	pthread_mutex_lock(&g_lock);
	s_keep = keep;
	pthread_mutex_unlock(&g_lock);
}

PLANE_FN(jboolean, pGetScreenKeepResolution)(JNIEnv *env, jclass cls, jlong ctx)
{
	return s_keep ? JNI_TRUE : JNI_FALSE;
}

/* The runtime passes width, height, aspect x, aspect y; the aspect ratio is not kept. */
PLANE_FN(void, pSetScreenSize)(JNIEnv *env, jclass cls, jlong ctx, jint width, jint height, jint arX, jint arY)
{
	pthread_mutex_lock(&g_lock);
	s_width = width;
	s_height = height;
	pthread_mutex_unlock(&g_lock);
}

PLANE_FN(jintArray, pGetScreenSize)(JNIEnv *env, jclass cls, jlong ctx)
{
	jint v[2];
	pthread_mutex_lock(&g_lock);
	screen_size(&v[0], &v[1]);
	pthread_mutex_unlock(&g_lock);
	return int_array(env, v, 2);
}

/* The plane's own size: the screen's, with 1080 video under 960x540 graphics. */
PLANE_FN(jintArray, pGetOriginalPlaneSize)(JNIEnv *env, jclass cls, jlong ctx, jint plane)
{
	jint v[4] = {0, 0, 0, 0};
	pthread_mutex_lock(&g_lock);
	screen_size(&v[0], &v[1]);
	pthread_mutex_unlock(&g_lock);
	if (plane != 1 && v[0] == 960 && v[1] == 540) {
		v[0] = 1920;
		v[1] = 1080;
	}
	return int_array(env, v, 4);
}

PLANE_FN(void, pResetPlaneSetting)(JNIEnv *env, jclass cls, jlong ctx, jint plane)
{
	pthread_mutex_lock(&g_lock);
	if (plane > 0 && plane < PLANES) {
		s_controlled[plane] = 0;
	}
	pthread_mutex_unlock(&g_lock);
}

PLANE_FN(void, pResetAllPlaneSetting)(JNIEnv *env, jclass cls, jlong ctx)
{
	pthread_mutex_lock(&g_lock);
	for (int i = 0; i < PLANES; i++) {
		s_controlled[i] = 0;
	}
	pthread_mutex_unlock(&g_lock);
}

/* [0] plane id, [1..4] clip x,y,w,h, [5,6] scale, [7,8] position, [9,10] destination w,h, [11,12] destination x,y */
PLANE_FN(jboolean, pSetPlaneControl)(JNIEnv *env, jclass cls, jlong ctx, jfloatArray info)
{
	float v[CONTROL];
	int n = info ? (*env)->GetArrayLength(env, info) : 0;
	if (n < 1) {
		return JNI_FALSE;
	}
	control(0, v);
	(*env)->GetFloatArrayRegion(env, info, 0, n < CONTROL ? n : CONTROL, v);
	int plane = (int)v[0];
	if (plane < 1 || plane >= PLANES) {
		return JNI_FALSE;
	}
	pthread_mutex_lock(&g_lock);
	memcpy(s_control[plane], v, sizeof v);
	s_controlled[plane] = 1;
	pthread_mutex_unlock(&g_lock);
	return JNI_TRUE;
}

PLANE_FN(jfloatArray, pGetPlaneControl)(JNIEnv *env, jclass cls, jlong ctx, jint plane)
{
	float v[CONTROL];
	pthread_mutex_lock(&g_lock);
	control(plane, v);
	pthread_mutex_unlock(&g_lock);
	jfloatArray arr = (*env)->NewFloatArray(env, CONTROL);
	(*env)->SetFloatArrayRegion(env, arr, 0, CONTROL, v);
	return arr;
}

/*
 * {x, y, w, h} in screen pixels: the destination of an AWTVideoSize when one is stored, else the
 * (clip or screen) size times the scale, at the normalised position.
 */
PLANE_FN(jintArray, pGetCurDisplayPos)(JNIEnv *env, jclass cls, jlong ctx, jint plane)
{
	float c[CONTROL];
	int sw, sh;
	jint v[4];
	pthread_mutex_lock(&g_lock);
	control(plane, c);
	screen_size(&sw, &sh);
	pthread_mutex_unlock(&g_lock);
	if (c[9] != UNSET && c[10] != UNSET) {
		v[0] = c[11] != UNSET ? (jint)c[11] : 0;
		v[1] = c[12] != UNSET ? (jint)c[12] : 0;
		v[2] = (jint)c[9];
		v[3] = (jint)c[10];
	} else {
		float w = c[3] != UNSET ? c[3] : sw, h = c[4] != UNSET ? c[4] : sh;
		v[0] = c[7] != UNSET ? (jint)(c[7] * sw + 0.5f) : 0;
		v[1] = c[8] != UNSET ? (jint)(c[8] * sh + 0.5f) : 0;
		v[2] = (jint)(w * (c[5] != UNSET ? c[5] : 1.0f) + 0.5f);
		v[3] = (jint)(h * (c[6] != UNSET ? c[6] : 1.0f) + 0.5f);
	}
	return int_array(env, v, 4);
}

/* The launcher's resolution command: the player takes the new screen size, then tells the runtime. */
JNIEXPORT void JNICALL Java_player_HostLauncher_changeResolution(JNIEnv *env, jclass cls, jint w, jint h, jint arW, jint arH)
{
	if (w > 0 && h > 0) {
		pthread_mutex_lock(&g_lock);
		s_width = w;
		s_height = h;
		pthread_mutex_unlock(&g_lock);
	}
	stub_facade("notifyResolutionChange", "(IIII)V", w, h, arW, arH);
}

/* The ARGB pixels of an image handed over, or NULL for an unknown handle. Call it under g_lock. */
const jint *stub_image(int handle, int *w, int *h)
{
	for (int i = 0; i < IMAGES; i++) {
		if (handle > 0 && s_images[i].handle == handle) {
			*w = s_images[i].w;
			*h = s_images[i].h;
			return s_images[i].argb;
		}
	}
	return NULL;
}

/* The player keeps a copy of the image and answers {handle, width, height}; handle 0 if none was kept. */
JNIEXPORT jintArray JNICALL Java_com_cl_bdj_helper_GraphicsPlaneImp_pGetImageDesc(JNIEnv *env, jclass cls,
		jlong ctx, jintArray argb, jint w, jint h)
{
	jint v[3] = {0, w, h};
	jint *copy = NULL;
	if (argb && w > 0 && h > 0 && (*env)->GetArrayLength(env, argb) >= (jlong)w * h) {
		copy = malloc(sizeof(jint) * w * h);
	}
	if (copy) {
		(*env)->GetIntArrayRegion(env, argb, 0, w * h, copy);
		pthread_mutex_lock(&g_lock);
		int slot = s_next_image % IMAGES;
		free(s_images[slot].argb);
		s_images[slot].handle = v[0] = s_next_image++;
		s_images[slot].w = w;
		s_images[slot].h = h;
		s_images[slot].argb = copy;
		pthread_mutex_unlock(&g_lock);
	}
	return int_array(env, v, 3);
}
