/*
 * Stand-in for the native Blu-ray player that hosts the BD-J runtime (not the real player).
 * It answers the runtime's natives from a disc folder (its disc.conf description) and from what
 * earlier calls stored, and calls the runtime back through com.cl.bdj.main.BDJCFacade.
 */
#define _GNU_SOURCE
#ifndef BDJ_PLAYER_H
#define BDJ_PLAYER_H

#include <jni.h>
#include <pthread.h>

#define MAX_TITLES 64
#define MAX_APPS 64
#define MAX_PLAYLISTS 64
#define MAX_MARKS 16
#define MAX_PARAMS 8
#define MAX_SOUNDS 64

typedef struct {
	int title;
	int oid, aid, control, binding;
	char jar[16];
	char cls[256];
	char *params[MAX_PARAMS];
	int nparams;
} stub_app;

typedef struct {
	int id;
	int bdj;
	int playlists[MAX_PLAYLISTS];
	int nplaylists;
} stub_title;

typedef struct {
	int id;
	long long duration_ms;
	long long marks_ms[MAX_MARKS];
	int nmarks;
} stub_playlist;

typedef struct {
	int id;
	long long duration_ms;
} stub_sound;

typedef struct {
	char disc[1024];
	char storage[1024];
	char disc_id[64];
	char font[16];
	int havi_config;
	int frame_rate;
	stub_title titles[MAX_TITLES];
	int ntitles;
	stub_app apps[MAX_APPS];
	int napps;
	stub_playlist playlists[MAX_PLAYLISTS];
	int nplaylists;
	stub_sound sounds[MAX_SOUNDS];
	int nsounds;
	int current_title;
	int gpr[4096];
	int psr[128];
} stub_player;

extern stub_player g_player;
extern pthread_mutex_t g_lock;
extern JavaVM *g_vm;
extern jclass g_facade;

JNIEnv *stub_attach(void);
jstring stub_str(JNIEnv *env, const char *s);
jobjectArray stub_str_array(JNIEnv *env, char **items, int n);
stub_title *stub_find_title(int id);
stub_playlist *stub_find_playlist(int id);
jbyteArray stub_read_file(JNIEnv *env, const char *path);
void stub_facade(const char *name, const char *sig, ...);
void stub_change_title(int title);
const jint *stub_image(int handle, int *w, int *h);

#endif
