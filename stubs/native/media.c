/*
 * Stand-in for the native Blu-ray player (not the real player): the media part, the natives of
 * com.cl.bdj.helper.BDJMediaControlHelper. A playback clock runs over the playlists of disc.conf;
 * one worker thread (10 ms tick) posts the playback statuses through
 * BDJCFacade.updatePlaybackStatus, never from inside a native. Times are in nanoseconds.
 * Registers: PSR1 primary audio, PSR2 PG/text subtitle (bit 31: shown), PSR3 angle, PSR6 playlist,
 * PSR7 play item, PSR14 secondary audio (bits 0-7) and secondary video (bits 8-15).
 */
#include "player.h"
#include "com_cl_bdj_helper_BDJMediaControlHelper.h"
#include "player_HostLauncher.h"
#include <stdio.h>
#include <time.h>
#include <unistd.h>

#define MS 1000000LL
#define MAX_CLIPS 8
#define MAX_ALARMS 64
#define MAX_EVENTS 256
#define UO_MASK_SIZE 64
#define CLIP_MS 1000
#define ST_SHOWN 0x80000000u

enum { IDLE, PLAYING, HELD };

typedef struct {
	int status;
	long long arg, pl;
} media_event;

/* The playlist clock. HELD: stopped by itself at the end or at the stop time, until pStop. */
static struct {
	int state;
	int pl;
	int checked;
	long long base_ns;
	long long base_at;
	float rate;
	int paused, still;
	long long stop_ns;
	int next_mark;
} s_clock = { IDLE, -1, -1, 0, 0, 1.0f, 0, 0, -1, 0 };

static struct {
	long long ns;
	int id;
	int fired;
} s_alarms[MAX_ALARMS];
static int s_nalarms;

/* Interactive audio slots */
static struct {
	int playing;
	long long start_ns, end_ns, started_at, pos_ns;
	float gain, pan_x, pan_y;
} s_clips[MAX_CLIPS];

static struct {
	int r, g, b;
	int psd, pixels;
	int x, y, w, h;
} s_background;

static float s_ps_gain[4];
static int s_mute[2][32];
static float s_sec_pan_x, s_sec_pan_y;
static int s_pip_display, s_pip_full_screen, s_pip_st_valid, s_metadata_on, s_user_style;
static long long s_drip_bytes;
static char *s_audio_langs[] = { "eng" };

static media_event s_events[MAX_EVENTS];
static int s_head, s_count;
static pthread_cond_t s_wake = PTHREAD_COND_INITIALIZER;
static pthread_once_t s_once = PTHREAD_ONCE_INIT;
static __thread int s_result;

#define MEDIA_FN(ret, name) JNIEXPORT ret JNICALL Java_com_cl_bdj_helper_BDJMediaControlHelper_##name

__attribute__((constructor)) static void media_defaults(void)
{
	g_player.psr[1] = 1;
	g_player.psr[2] = 4095;
	g_player.psr[3] = 1;
	g_player.psr[14] = 0xFFFF;
	for (int i = 0; i < 4; i++) {
		s_ps_gain[i] = 1.0f;
	}
	for (int i = 0; i < MAX_CLIPS; i++) {
		s_clips[i].gain = 1.0f;
	}
}

static int result(int r)
{
	s_result = r;
	return r;
}

static long long now_ns(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000000000LL + ts.tv_nsec;
}

static long long duration_ns(int pl)
{
	stub_playlist *p = stub_find_playlist(pl);
	return p ? p->duration_ms * MS : 0;
}

static int running(void)
{
	return s_clock.state == PLAYING && !s_clock.paused && !s_clock.still;
}

static long long position(void)
{
	long long pos = s_clock.base_ns, dur = duration_ns(s_clock.pl);
	if (running()) {
		pos += (long long)((now_ns() - s_clock.base_at) * (double)s_clock.rate);
	}
	return pos < 0 ? 0 : pos > dur ? dur : pos;
}

static void rebase(long long pos)
{
	s_clock.base_ns = pos;
	s_clock.base_at = now_ns();
}

/* Moves the clock: the marks and alarms from there on are still to come. */
static void seek(long long pos)
{
	stub_playlist *p = stub_find_playlist(s_clock.pl);
	rebase(pos);
	s_clock.next_mark = 0;
	while (p && s_clock.next_mark < p->nmarks && p->marks_ms[s_clock.next_mark] * MS < pos) {
		s_clock.next_mark++;
	}
	for (int i = 0; i < s_nalarms; i++) {
		s_alarms[i].fired = s_alarms[i].ns < pos;
	}
}

static void *worker(void *arg);

/* Queues a status for the worker; called with g_lock held. */
static void post(int status, long long arg, long long pl)
{
	if (s_count == MAX_EVENTS) {
		fprintf(stderr, "player: status queue full, status %d dropped\n", status);
		return;
	}
	s_events[(s_head + s_count++) % MAX_EVENTS] = (media_event){ status, arg, pl };
	pthread_cond_signal(&s_wake);
}

static void start_worker(void)
{
	pthread_t t;
	pthread_create(&t, NULL, worker, NULL);
	pthread_detach(t);
}

/* Checks the clock and the clips; called with g_lock held. */
static void tick(void)
{
	if (s_clock.state == PLAYING) {
		stub_playlist *p = stub_find_playlist(s_clock.pl);
		long long end = duration_ns(s_clock.pl);
		long long limit = s_clock.stop_ns >= 0 && s_clock.stop_ns < end ? s_clock.stop_ns : end;
		long long pos = position();
		if (pos > limit) {
			pos = limit;
		}
		while (p && s_clock.next_mark < p->nmarks && p->marks_ms[s_clock.next_mark] * MS <= pos) {
			post(22, s_clock.next_mark++, s_clock.pl);
		}
		for (int i = 0; i < s_nalarms; i++) {
			if (!s_alarms[i].fired && s_alarms[i].ns <= pos) {
				s_alarms[i].fired = 1;
				post(17, s_alarms[i].ns, s_clock.pl);
			}
		}
		if (s_clock.stop_ns >= 0 && pos >= s_clock.stop_ns) {
			rebase(pos);
			s_clock.state = HELD;
			post(30, s_clock.stop_ns, s_clock.pl);
			s_clock.stop_ns = -1;
		} else if (s_clock.rate > 0 && pos >= end) {
			rebase(end);
			s_clock.state = HELD;
			post(1, end, s_clock.pl);
		}
	}
	for (int i = 0; i < MAX_CLIPS; i++) {
		if (s_clips[i].playing) {
			s_clips[i].pos_ns = s_clips[i].start_ns + now_ns() - s_clips[i].started_at;
			if (s_clips[i].pos_ns >= s_clips[i].end_ns) {
				s_clips[i].pos_ns = s_clips[i].end_ns;
				s_clips[i].playing = 0;
				post(20, i, 0);
			}
		}
	}
}

/* The stand-in's own thread: every 10 ms, or when woken, it checks the clock and posts what is queued. */
static void *worker(void *arg)
{
	pthread_mutex_lock(&g_lock);
	for (;;) {
		tick();
		if (s_count > 0) {
			media_event e = s_events[s_head];
			s_head = (s_head + 1) % MAX_EVENTS;
			s_count--;
			pthread_mutex_unlock(&g_lock);
			stub_facade("updatePlaybackStatus", "(IJJ)V", (jint)e.status, (jlong)e.arg, (jlong)e.pl);
			pthread_mutex_lock(&g_lock);
			continue;
		}
		struct timespec ts;
		clock_gettime(CLOCK_REALTIME, &ts);
		ts.tv_nsec += 10 * MS;
		if (ts.tv_nsec >= 1000000000L) {
			ts.tv_sec++;
			ts.tv_nsec -= 1000000000L;
		}
		pthread_cond_timedwait(&s_wake, &g_lock, &ts);
	}
	return NULL;
}

/* Starts a playlist at a time: 6, 24 and 23 now, the marks, alarms and the end from the clock. */
static int play(int pl, int item, long long start_ns, int audio, int sec_video, int sec_audio, int pg)
{
	pthread_once(&s_once, start_worker);
	s_clock.state = PLAYING;
	s_clock.pl = pl;
	s_clock.rate = 1.0f;
	s_clock.paused = s_clock.still = 0;
	s_clock.stop_ns = -1;
	seek(start_ns);
	item = item < 0 ? 0 : item;
	g_player.psr[6] = pl;
	g_player.psr[7] = item;
	if (audio >= 0) {
		g_player.psr[1] = audio;
	}
	if (pg >= 0) {
		g_player.psr[2] = (int)(((unsigned)g_player.psr[2] & ST_SHOWN) | (unsigned)pg);
	}
	if (sec_audio >= 0) {
		g_player.psr[14] = (g_player.psr[14] & ~0xFF) | (sec_audio & 0xFF);
	}
	if (sec_video >= 0) {
		g_player.psr[14] = (g_player.psr[14] & ~0xFF00) | ((sec_video & 0xFF) << 8);
	}
	post(6, 0, pl);
	post(24, item, pl);
	post(23, item, pl);
	return 0;
}

MEDIA_FN(jint, pPlayPlayList)(JNIEnv *env, jobject obj, jlong ctx, jint pl, jint mark, jint item,
		jint video, jint audio, jint sec_video, jint sec_audio, jint pg)
{
	int r = -2;
	pthread_mutex_lock(&g_lock);
	stub_playlist *p = stub_find_playlist(pl);
	if (p && mark < p->nmarks) {
		r = play(pl, item, mark >= 0 ? p->marks_ms[mark] * MS : 0, audio, sec_video, sec_audio, pg);
	}
	pthread_mutex_unlock(&g_lock);
	return result(r);
}

MEDIA_FN(jint, pPlayPlayListAtTime)(JNIEnv *env, jobject obj, jlong ctx, jint pl, jint video, jint audio,
		jint sec_video, jint sec_audio, jint pg, jlong start_ns)
{
	int r = -2;
	pthread_mutex_lock(&g_lock);
	if (stub_find_playlist(pl) && start_ns >= 0 && start_ns <= duration_ns(pl)) {
		r = play(pl, 0, start_ns, audio, sec_video, sec_audio, pg);
	}
	pthread_mutex_unlock(&g_lock);
	return result(r);
}

MEDIA_FN(jint, pStop)(JNIEnv *env, jobject obj, jlong ctx)
{
	pthread_mutex_lock(&g_lock);
	pthread_once(&s_once, start_worker);
	rebase(position());
	s_clock.state = IDLE;
	post(7, s_clock.base_ns, s_clock.pl);
	pthread_mutex_unlock(&g_lock);
	return result(0);
}

MEDIA_FN(jint, pCheckPlayList)(JNIEnv *env, jobject obj, jlong ctx, jint pl)
{
	int r = -2;
	pthread_mutex_lock(&g_lock);
	if (stub_find_playlist(pl)) {
		s_clock.checked = pl;
		r = 0;
	}
	pthread_mutex_unlock(&g_lock);
	return result(r);
}

/* Pause and still hold the clock where it is; 8 and 9 tell the player. */
static int hold(int *flag, int on, int status)
{
	int r = -2;
	pthread_mutex_lock(&g_lock);
	if (s_clock.state != IDLE) {
		rebase(position());
		*flag = on;
		post(status, on, s_clock.pl);
		r = 0;
	}
	pthread_mutex_unlock(&g_lock);
	return result(r);
}

MEDIA_FN(jint, pPause)(JNIEnv *env, jobject obj, jlong ctx, jboolean on)
{
	return hold(&s_clock.paused, on, 8);
}

MEDIA_FN(jint, pStill)(JNIEnv *env, jobject obj, jlong ctx, jboolean on)
{
	return hold(&s_clock.still, on, 9);
}

MEDIA_FN(jint, pSetRate)(JNIEnv *env, jobject obj, jlong ctx, jfloat rate)
{
	pthread_mutex_lock(&g_lock);
	pthread_once(&s_once, start_worker);
	rebase(position());
	s_clock.rate = rate;
	post(25, (long long)(rate * 1000.0f + (rate < 0 ? -0.5f : 0.5f)), s_clock.pl);
	pthread_mutex_unlock(&g_lock);
	return result(0);
}

MEDIA_FN(jint, pSetPlayListStopTime)(JNIEnv *env, jobject obj, jlong ctx, jlong ns)
{
	pthread_mutex_lock(&g_lock);
	s_clock.stop_ns = ns < 0 ? -1 : ns;
	pthread_mutex_unlock(&g_lock);
	return result(0);
}

MEDIA_FN(jint, pSetMediaTimeAlarm)(JNIEnv *env, jobject obj, jlong ctx, jlong ns, jint id)
{
	int i = 0, r = 0;
	pthread_mutex_lock(&g_lock);
	while (i < s_nalarms && s_alarms[i].ns != ns) {
		i++;
	}
	if (i == MAX_ALARMS) {
		r = -2;
	} else {
		if (i == s_nalarms) {
			s_nalarms++;
		}
		s_alarms[i].ns = ns;
		s_alarms[i].id = id;
		s_alarms[i].fired = s_clock.state != IDLE && ns < position();
	}
	pthread_mutex_unlock(&g_lock);
	return result(r);
}

/* Moves the clock to a mark of the playing playlist and posts 22 for it. */
static int skip_to_mark(int mark)
{
	stub_playlist *p = stub_find_playlist(s_clock.pl);
	if (s_clock.state == IDLE || !p || mark < 0 || mark >= p->nmarks) {
		return -2;
	}
	if (s_clock.state == HELD) {
		s_clock.state = PLAYING;
	}
	seek(p->marks_ms[mark] * MS);
	s_clock.next_mark = mark + 1;
	post(22, mark, s_clock.pl);
	return 0;
}

static int next_mark(void)
{
	stub_playlist *p = stub_find_playlist(s_clock.pl);
	long long pos = position();
	for (int i = 0; p && i < p->nmarks; i++) {
		if (p->marks_ms[i] * MS > pos) {
			return i;
		}
	}
	return -1;
}

/* The mark before the last one passed, so that it does not depend on how far the clock ran since. */
static int previous_mark(void)
{
	stub_playlist *p = stub_find_playlist(s_clock.pl);
	long long pos = position();
	int i = p ? p->nmarks - 1 : -1;
	while (i >= 0 && p->marks_ms[i] * MS > pos) {
		i--;
	}
	return i < 0 ? -1 : i - 1;
}

MEDIA_FN(jint, pSkipToMark)(JNIEnv *env, jobject obj, jlong ctx, jint mark)
{
	pthread_mutex_lock(&g_lock);
	int r = skip_to_mark(mark);
	pthread_mutex_unlock(&g_lock);
	return result(r);
}

MEDIA_FN(jint, pJumpToNextChapter)(JNIEnv *env, jobject obj, jlong ctx)
{
	pthread_mutex_lock(&g_lock);
	int r = skip_to_mark(next_mark());
	pthread_mutex_unlock(&g_lock);
	return result(r);
}

MEDIA_FN(jint, pJumpToPrevChapter)(JNIEnv *env, jobject obj, jlong ctx)
{
	pthread_mutex_lock(&g_lock);
	int r = skip_to_mark(previous_mark());
	pthread_mutex_unlock(&g_lock);
	return result(r);
}

MEDIA_FN(jint, pGetNextMarkId)(JNIEnv *env, jobject obj, jlong ctx, jint type)
{
	pthread_mutex_lock(&g_lock);
	int r = s_clock.state != IDLE ? next_mark() : -1;
	pthread_mutex_unlock(&g_lock);
	s_result = 0;
	return r;
}

MEDIA_FN(jint, pGetPreviousMarkId)(JNIEnv *env, jobject obj, jlong ctx, jint type)
{
	pthread_mutex_lock(&g_lock);
	int r = s_clock.state != IDLE ? previous_mark() : -1;
	pthread_mutex_unlock(&g_lock);
	s_result = 0;
	return r;
}

MEDIA_FN(jint, pLinkPlayItemInPlayList)(JNIEnv *env, jobject obj, jlong ctx, jint item)
{
	int r = -2;
	pthread_mutex_lock(&g_lock);
	if (s_clock.state != IDLE && item >= 0) {
		g_player.psr[7] = item;
		post(23, item, s_clock.pl);
		r = 0;
	}
	pthread_mutex_unlock(&g_lock);
	return result(r);
}

MEDIA_FN(jint, pSelectAngle)(JNIEnv *env, jobject obj, jlong ctx, jint angle)
{
	if (angle < 0) {
		return result(-2);
	}
	pthread_mutex_lock(&g_lock);
	pthread_once(&s_once, start_worker);
	g_player.psr[3] = angle;
	post(10, angle, s_clock.pl);
	pthread_mutex_unlock(&g_lock);
	return result(0);
}

MEDIA_FN(jlong, pGetCurrentMediaNanosecond)(JNIEnv *env, jobject obj, jlong ctx)
{
	pthread_mutex_lock(&g_lock);
	long long pos = position();
	pthread_mutex_unlock(&g_lock);
	s_result = 0;
	return pos;
}

/* The playing playlist, else the one last checked. */
MEDIA_FN(jlong, pGetPlayListDuration)(JNIEnv *env, jobject obj, jlong ctx)
{
	pthread_mutex_lock(&g_lock);
	int pl = s_clock.state != IDLE ? s_clock.pl : s_clock.checked;
	long long dur = duration_ns(pl);
	s_result = stub_find_playlist(pl) ? 0 : -2;
	pthread_mutex_unlock(&g_lock);
	return dur;
}

MEDIA_FN(jint, pGetCurrentPlayListId)(JNIEnv *env, jobject obj, jlong ctx)
{
	pthread_mutex_lock(&g_lock);
	int pl = s_clock.state != IDLE ? s_clock.pl : -1;
	pthread_mutex_unlock(&g_lock);
	s_result = 0;
	return pl;
}

MEDIA_FN(jfloat, pGetCurrentSpeed)(JNIEnv *env, jobject obj, jlong ctx)
{
	pthread_mutex_lock(&g_lock);
	float rate = s_clock.paused || s_clock.still ? 0.0f : s_clock.rate;
	pthread_mutex_unlock(&g_lock);
	s_result = 0;
	return rate;
}

/* 2 = infinite still, while pStill holds the clock. */
MEDIA_FN(jint, pGetStillMode)(JNIEnv *env, jobject obj, jlong ctx, jint type, jint param)
{
	s_result = 0;
	return s_clock.still ? 2 : 0;
}

MEDIA_FN(jint, pGetResult)(JNIEnv *env, jobject obj, jlong ctx)
{
	return s_result;
}

MEDIA_FN(jbooleanArray, pGetUOMaskTable)(JNIEnv *env, jobject obj, jlong ctx)
{
	s_result = 0;
	return (*env)->NewBooleanArray(env, UO_MASK_SIZE);
}

MEDIA_FN(jboolean, pIsPlayListWithPiP)(JNIEnv *env, jobject obj, jlong ctx, jint pl, jint item)
{
	s_result = 0;
	return JNI_FALSE;
}

/* ---- streams, answered from the registers ---- */

static int select_psr(int reg, int mask, int shift, int stream)
{
	pthread_mutex_lock(&g_lock);
	g_player.psr[reg] = (int)(((unsigned)g_player.psr[reg] & ~((unsigned)mask << shift)) | (((unsigned)stream & mask) << shift));
	pthread_mutex_unlock(&g_lock);
	return result(0);
}

/* An audio stream number runs from 1 to the count of the disc's streams. */
static int select_audio(int count, int reg, int shift, int stream)
{
	return stream >= 1 && stream <= count ? select_psr(reg, 0xFF, shift, stream) : result(-2);
}

static int read_psr(int reg, int mask, int shift)
{
	pthread_mutex_lock(&g_lock);
	int v = (int)(((unsigned)g_player.psr[reg] >> shift) & mask);
	pthread_mutex_unlock(&g_lock);
	s_result = 0;
	return v;
}

MEDIA_FN(jint, pSelectAudioStream)(JNIEnv *env, jobject obj, jlong ctx, jint stream)
{
	return select_audio(Java_com_cl_bdj_helper_BDJMediaControlHelper_pGetNumberOfAudioStreams(env, obj, ctx), 1, 0, stream);
}

MEDIA_FN(jint, pSelectPGtextSTStream)(JNIEnv *env, jobject obj, jlong ctx, jint stream)
{
	return select_psr(2, 0xFFF, 0, stream);
}

MEDIA_FN(jint, pSelectSecondaryAudioStream)(JNIEnv *env, jobject obj, jlong ctx, jint stream)
{
	return select_audio(Java_com_cl_bdj_helper_BDJMediaControlHelper_pGetNumberOfSecondaryAudioStreams(env, obj, ctx),
			14, 0, stream);
}

MEDIA_FN(jint, pSelectSecondaryVideoStream)(JNIEnv *env, jobject obj, jlong ctx, jint stream)
{
	return select_psr(14, 0xFF, 8, stream);
}

MEDIA_FN(jint, pSetPGtextSTStreamState)(JNIEnv *env, jobject obj, jlong ctx, jboolean on)
{
	return select_psr(2, 1, 31, on);
}

MEDIA_FN(jint, pGetCurrentAudioStreamNum)(JNIEnv *env, jobject obj, jlong ctx)
{
	return read_psr(1, 0xFF, 0);
}

MEDIA_FN(jint, pGetCurrentSTStreamNum)(JNIEnv *env, jobject obj, jlong ctx)
{
	return read_psr(2, 0xFFF, 0);
}

MEDIA_FN(jint, pGetCurrentSecondaryAudioStreamNum)(JNIEnv *env, jobject obj, jlong ctx)
{
	return read_psr(14, 0xFF, 0);
}

MEDIA_FN(jint, pGetSecondaryVideoStreamNum)(JNIEnv *env, jobject obj, jlong ctx)
{
	return read_psr(14, 0xFF, 8);
}

MEDIA_FN(jint, pGetCurrentAngleNum)(JNIEnv *env, jobject obj, jlong ctx)
{
	return read_psr(3, 0xFF, 0);
}

MEDIA_FN(jboolean, pGetSTStreamState)(JNIEnv *env, jobject obj, jlong ctx)
{
	return read_psr(2, 1, 31) != 0;
}

/* 1 = PG while a subtitle stream is selected, else none. */
MEDIA_FN(jint, pGetCurrentSTStreamType)(JNIEnv *env, jobject obj, jlong ctx)
{
	int stream = read_psr(2, 0xFFF, 0);
	return stream > 0 && stream < 4095 ? 1 : 0;
}

/* The disc's streams: one primary audio stream, no secondary audio, no subtitles, one angle. */
MEDIA_FN(jint, pGetNumberOfAudioStreams)(JNIEnv *env, jobject obj, jlong ctx)
{
	s_result = 0;
	return 1;
}

MEDIA_FN(jint, pGetNumberOfSecondaryAudioStreams)(JNIEnv *env, jobject obj, jlong ctx)
{
	s_result = 0;
	return 0;
}

MEDIA_FN(jint, pGetNumberOfSTStreams)(JNIEnv *env, jobject obj, jlong ctx)
{
	s_result = 0;
	return 0;
}

MEDIA_FN(jint, pGetNumberOfAngles)(JNIEnv *env, jobject obj, jlong ctx)
{
	s_result = 0;
	return 1;
}

MEDIA_FN(jstring, pGetAudioLanguage__JI)(JNIEnv *env, jobject obj, jlong ctx, jint stream)
{
	if (stream != 1) {
		s_result = -2;
		return NULL;
	}
	s_result = 0;
	return stub_str(env, s_audio_langs[0]);
}

MEDIA_FN(jobjectArray, pGetAudioLanguage__J)(JNIEnv *env, jobject obj, jlong ctx)
{
	s_result = 0;
	return stub_str_array(env, s_audio_langs, 1);
}

MEDIA_FN(jstring, pGetSecondaryAudioLanguage__JI)(JNIEnv *env, jobject obj, jlong ctx, jint stream)
{
	s_result = -2;
	return NULL;
}

MEDIA_FN(jobjectArray, pGetSecondaryAudioLanguage__J)(JNIEnv *env, jobject obj, jlong ctx)
{
	s_result = 0;
	return stub_str_array(env, NULL, 0);
}

MEDIA_FN(jstring, pGetSTStreamLanguage__JI)(JNIEnv *env, jobject obj, jlong ctx, jint stream)
{
	s_result = -2;
	return NULL;
}

MEDIA_FN(jobjectArray, pGetSTStreamLanguage__J)(JNIEnv *env, jobject obj, jlong ctx)
{
	s_result = 0;
	return stub_str_array(env, NULL, 0);
}

MEDIA_FN(jint, pSelectUserStyle)(JNIEnv *env, jobject obj, jlong ctx, jint style)
{
	s_user_style = style;
	return result(0);
}

MEDIA_FN(jint, pGetCurrenrUserStyle)(JNIEnv *env, jobject obj, jlong ctx)
{
	s_result = 0;
	return s_user_style;
}

MEDIA_FN(jint, pGetNumberOfUserStyles)(JNIEnv *env, jobject obj, jlong ctx)
{
	s_result = 0;
	return 0;
}

/* ---- interactive audio: slots 0..7, each clip plays for its duration, then 20(slot, 0) ---- */

/* A sound of disc.conf; -1 for an unknown id. */
static long long sound_ns(int id)
{
	for (int i = 0; i < g_player.nsounds; i++) {
		if (g_player.sounds[i].id == id) {
			return g_player.sounds[i].duration_ms * MS;
		}
	}
	return -1;
}

static int play_clip(int slot, long long dur, long long start_ns, long long stop_ns)
{
	if (slot < 0 || slot >= MAX_CLIPS || dur < 0) {
		return result(-2);
	}
	pthread_mutex_lock(&g_lock);
	pthread_once(&s_once, start_worker);
	s_clips[slot].start_ns = start_ns < 0 ? 0 : start_ns > dur ? dur : start_ns;
	s_clips[slot].end_ns = stop_ns > s_clips[slot].start_ns && stop_ns < dur ? stop_ns : dur;
	s_clips[slot].pos_ns = s_clips[slot].start_ns;
	s_clips[slot].started_at = now_ns();
	s_clips[slot].playing = 1;
	pthread_cond_signal(&s_wake);
	pthread_mutex_unlock(&g_lock);
	return result(0);
}

MEDIA_FN(jlong, pGetInteractiveAudioDuration__JI)(JNIEnv *env, jobject obj, jlong ctx, jint id)
{
	long long dur = sound_ns(id);
	s_result = dur >= 0 ? 0 : -2;
	return dur >= 0 ? dur : 0;
}

/* A clip file must be there to be read: 0, else -4 (open failed). */
static int clip_file(JNIEnv *env, jstring path)
{
	const char *p = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
	int r = p && access(p, R_OK) == 0 ? 0 : -4;
	if (p) {
		(*env)->ReleaseStringUTFChars(env, path, p);
	}
	return r;
}

MEDIA_FN(jlong, pGetInteractiveAudioDuration__JLjava_lang_String_2)(JNIEnv *env, jobject obj, jlong ctx, jstring path)
{
	s_result = clip_file(env, path);
	return s_result == 0 ? CLIP_MS * MS : 0;
}

MEDIA_FN(jlong, pGetInteractiveAudioDuration__J_3B)(JNIEnv *env, jobject obj, jlong ctx, jbyteArray data)
{
	s_result = data ? 0 : -2;
	return data ? CLIP_MS * MS : 0;
}

MEDIA_FN(jint, pLoadAudioFileToBuffer)(JNIEnv *env, jobject obj, jlong ctx, jstring path)
{
	return result(path ? clip_file(env, path) : -1);
}

MEDIA_FN(jint, pPlayInteractiveAudio__JII)(JNIEnv *env, jobject obj, jlong ctx, jint slot, jint id)
{
	return play_clip(slot, sound_ns(id), 0, -1);
}

MEDIA_FN(jint, pPlayInteractiveAudio__JILjava_lang_String_2)(JNIEnv *env, jobject obj, jlong ctx, jint slot, jstring path)
{
	return path ? play_clip(slot, CLIP_MS * MS, 0, -1) : result(-1);
}

MEDIA_FN(jint, pPlayInteractiveAudio__JI_3B)(JNIEnv *env, jobject obj, jlong ctx, jint slot, jbyteArray data)
{
	return data ? play_clip(slot, CLIP_MS * MS, 0, -1) : result(-2);
}

MEDIA_FN(jint, pPlayInteractiveAudioAtTime__JIIJJ)(JNIEnv *env, jobject obj, jlong ctx, jint slot, jint id,
		jlong start_ns, jlong stop_ns)
{
	return play_clip(slot, sound_ns(id), start_ns, stop_ns);
}

MEDIA_FN(jint, pPlayInteractiveAudioAtTime__JILjava_lang_String_2JJ)(JNIEnv *env, jobject obj, jlong ctx, jint slot,
		jstring path, jlong start_ns, jlong stop_ns)
{
	return path ? play_clip(slot, CLIP_MS * MS, start_ns, stop_ns) : result(-1);
}

MEDIA_FN(jint, pPlayInteractiveAudioAtTime__JI_3BJJ)(JNIEnv *env, jobject obj, jlong ctx, jint slot,
		jbyteArray data, jlong start_ns, jlong stop_ns)
{
	return data ? play_clip(slot, CLIP_MS * MS, start_ns, stop_ns) : result(-2);
}

MEDIA_FN(jint, pStopInteractiveAudio)(JNIEnv *env, jobject obj, jlong ctx, jint slot)
{
	if (slot < 0 || slot >= MAX_CLIPS) {
		return result(-2);
	}
	pthread_mutex_lock(&g_lock);
	tick();
	s_clips[slot].playing = 0;
	pthread_mutex_unlock(&g_lock);
	return result(0);
}

MEDIA_FN(jint, pGetInteractiveAudioPBState)(JNIEnv *env, jobject obj, jlong ctx, jint slot)
{
	s_result = slot >= 0 && slot < MAX_CLIPS ? 0 : -2;
	return s_result == 0 && s_clips[slot].playing;
}

MEDIA_FN(jlong, pGetIACurrentNanosecondTime)(JNIEnv *env, jobject obj, jlong ctx, jint slot)
{
	if (slot < 0 || slot >= MAX_CLIPS) {
		s_result = -2;
		return 0;
	}
	pthread_mutex_lock(&g_lock);
	tick();
	long long pos = s_clips[slot].pos_ns;
	pthread_mutex_unlock(&g_lock);
	s_result = 0;
	return pos;
}

MEDIA_FN(jint, pSetInteractiveGainLevel)(JNIEnv *env, jobject obj, jlong ctx, jint slot, jfloat level)
{
	if (slot < 0 || slot >= MAX_CLIPS) {
		return result(-2);
	}
	s_clips[slot].gain = level;
	return result(0);
}

MEDIA_FN(jfloat, pGetInteractiveGainLevel)(JNIEnv *env, jobject obj, jlong ctx, jint slot)
{
	s_result = slot >= 0 && slot < MAX_CLIPS ? 0 : -2;
	return s_result == 0 ? s_clips[slot].gain : 0.0f;
}

MEDIA_FN(jint, pSetInteractivePanningControl)(JNIEnv *env, jobject obj, jlong ctx, jint slot, jfloat x, jfloat y)
{
	if (slot < 0 || slot >= MAX_CLIPS) {
		return result(-2);
	}
	s_clips[slot].pan_x = x;
	s_clips[slot].pan_y = y;
	return result(0);
}

MEDIA_FN(jfloat, pGetInteractivePanningX)(JNIEnv *env, jobject obj, jlong ctx, jint slot)
{
	s_result = slot >= 0 && slot < MAX_CLIPS ? 0 : -2;
	return s_result == 0 ? s_clips[slot].pan_x : 0.0f;
}

MEDIA_FN(jfloat, pGetInteractivePanningY)(JNIEnv *env, jobject obj, jlong ctx, jint slot)
{
	s_result = slot >= 0 && slot < MAX_CLIPS ? 0 : -2;
	return s_result == 0 ? s_clips[slot].pan_y : 0.0f;
}

/* ---- gain, mute and panning of the playout ---- */

/* type 0 overall, 1 primary, 2 secondary, 3 interactive audio */
MEDIA_FN(jint, pSetPSAudioGain)(JNIEnv *env, jobject obj, jlong ctx, jint type, jfloat level)
{
	if (type < 0 || type > 3) {
		return result(-2);
	}
	s_ps_gain[type] = level;
	return result(0);
}

MEDIA_FN(jfloat, pGetPSAudioGain)(JNIEnv *env, jobject obj, jlong ctx, jint type)
{
	s_result = type >= 0 && type <= 3 ? 0 : -2;
	return s_result == 0 ? s_ps_gain[type] : 0.0f;
}

/* type 0 sound effects (ids 0..31), 1 audio samples (slots 0..7) */
static int mute_ok(int type, int id)
{
	return (type == 0 && id >= 0 && id < 32) || (type == 1 && id >= 0 && id < MAX_CLIPS);
}

MEDIA_FN(jint, pSetMute)(JNIEnv *env, jobject obj, jlong ctx, jint type, jint id, jboolean mute)
{
	if (!mute_ok(type, id)) {
		return result(-1);
	}
	s_mute[type][id] = mute;
	return result(0);
}

MEDIA_FN(jboolean, pGetMute)(JNIEnv *env, jobject obj, jlong ctx, jint type, jint id)
{
	s_result = mute_ok(type, id) ? 0 : -1;
	return s_result == 0 && s_mute[type][id];
}

MEDIA_FN(jint, pSetSecondaryAudioPanning)(JNIEnv *env, jobject obj, jlong ctx, jfloat x, jfloat y)
{
	s_sec_pan_x = x;
	s_sec_pan_y = y;
	return result(0);
}

MEDIA_FN(jfloat, pGetSecondaryAudioPanningX)(JNIEnv *env, jobject obj, jlong ctx)
{
	s_result = 0;
	return s_sec_pan_x;
}

MEDIA_FN(jfloat, pGetSecondaryAudioPanningY)(JNIEnv *env, jobject obj, jlong ctx)
{
	s_result = 0;
	return s_sec_pan_y;
}

/* ---- PiP and metadata ---- */

MEDIA_FN(jint, pSetPiPDisplay)(JNIEnv *env, jobject obj, jlong ctx, jboolean on)
{
	s_pip_display = on;
	return result(0);
}

MEDIA_FN(jboolean, pGetPiPDisplay)(JNIEnv *env, jobject obj, jlong ctx)
{
	s_result = 0;
	return (jboolean)s_pip_display;
}

MEDIA_FN(jint, pSetPiPFullScreen)(JNIEnv *env, jobject obj, jlong ctx, jboolean on)
{
	s_pip_full_screen = on;
	return result(0);
}

MEDIA_FN(jboolean, pGetPiPFullScreen)(JNIEnv *env, jobject obj, jlong ctx)
{
	s_result = 0;
	return (jboolean)s_pip_full_screen;
}

MEDIA_FN(jint, pSetPiPPGtextSTStreamValid)(JNIEnv *env, jobject obj, jlong ctx, jboolean on)
{
	s_pip_st_valid = on;
	return result(0);
}

MEDIA_FN(jboolean, pGetPiPPGtextSTStreamValid)(JNIEnv *env, jobject obj, jlong ctx)
{
	s_result = 0;
	return (jboolean)s_pip_st_valid;
}

MEDIA_FN(jboolean, pGetPiPSyncedDuringTrickPlay)(JNIEnv *env, jobject obj, jlong ctx)
{
	s_result = 0;
	return JNI_FALSE;
}

MEDIA_FN(jint, pStartAsynchronousPiP)(JNIEnv *env, jobject obj, jlong ctx)
{
	return result(0);
}

MEDIA_FN(jint, pStopAsynchronousPiP)(JNIEnv *env, jobject obj, jlong ctx)
{
	return result(0);
}

MEDIA_FN(jint, pPauseAsynchronousPiP)(JNIEnv *env, jobject obj, jlong ctx, jboolean on)
{
	return result(0);
}

MEDIA_FN(jlong, pGetPiPCurrentTime)(JNIEnv *env, jobject obj, jlong ctx)
{
	s_result = 0;
	return 0;
}

MEDIA_FN(jint, pSetBDJMetadataOn)(JNIEnv *env, jobject obj, jlong ctx, jboolean on)
{
	s_metadata_on = on;
	return result(0);
}

MEDIA_FN(jboolean, pGetBDJMetadataOn)(JNIEnv *env, jobject obj, jlong ctx)
{
	s_result = 0;
	return (jboolean)s_metadata_on;
}

/* ---- video planes, drip feed and background ---- */

MEDIA_FN(jint, pActivateVideo)(JNIEnv *env, jobject obj, jlong ctx, jboolean primary, jboolean secondary)
{
	return result(0);
}

MEDIA_FN(jint, pDisplayVideo)(JNIEnv *env, jobject obj, jlong ctx, jboolean primary, jboolean secondary)
{
	return result(0);
}

MEDIA_FN(jint, pDispalyVideoDripPlane)(JNIEnv *env, jobject obj, jlong ctx, jboolean show)
{
	return result(0);
}

MEDIA_FN(jint, pDripFeedData)(JNIEnv *env, jobject obj, jlong ctx, jbyteArray data)
{
	if (!data) {
		return result(-2);
	}
	pthread_mutex_lock(&g_lock);
	s_drip_bytes += (*env)->GetArrayLength(env, data);
	pthread_mutex_unlock(&g_lock);
	return result(0);
}

/* What tests read: the bytes fed to the drip plane so far. */
JNIEXPORT jlong JNICALL Java_player_HostLauncher_getDripBytes(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&g_lock);
	long long n = s_drip_bytes;
	pthread_mutex_unlock(&g_lock);
	return n;
}

static void background_rect(int x, int y, int w, int h)
{
	s_background.x = x;
	s_background.y = y;
	s_background.w = w;
	s_background.h = h;
}

MEDIA_FN(jint, pSetBackgroundColor)(JNIEnv *env, jobject obj, jlong ctx, jint r, jint g, jint b)
{
	pthread_mutex_lock(&g_lock);
	s_background.r = r;
	s_background.g = g;
	s_background.b = b;
	pthread_mutex_unlock(&g_lock);
	return result(0);
}

/* What the background shows: {r, g, b, image handle, x, y, w, h}. */
JNIEXPORT jintArray JNICALL Java_player_HostLauncher_getBackground(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&g_lock);
	jint v[8] = {s_background.r, s_background.g, s_background.b, s_background.psd,
		s_background.x, s_background.y, s_background.w, s_background.h};
	pthread_mutex_unlock(&g_lock);
	jintArray arr = (*env)->NewIntArray(env, 8);
	(*env)->SetIntArrayRegion(env, arr, 0, 8, v);
	return arr;
}

MEDIA_FN(jint, pDrawBackgroundImage)(JNIEnv *env, jobject obj, jlong ctx, jintArray data, jint x, jint y, jint w, jint h)
{
	if (!data) {
		return result(-2);
	}
	pthread_mutex_lock(&g_lock);
	s_background.psd = 0;
	s_background.pixels = (*env)->GetArrayLength(env, data);
	background_rect(x, y, w, h);
	pthread_mutex_unlock(&g_lock);
	return result(0);
}

MEDIA_FN(jint, pDrawBackgroundImagePointer)(JNIEnv *env, jobject obj, jlong ctx, jint psd, jint x, jint y, jint w, jint h)
{
	int iw, ih;
	pthread_mutex_lock(&g_lock);
	if (!stub_image(psd, &iw, &ih)) {
		pthread_mutex_unlock(&g_lock);
		return result(-2);
	}
	s_background.psd = psd;
	s_background.pixels = iw * ih;
	background_rect(x, y, w, h);
	pthread_mutex_unlock(&g_lock);
	return result(0);
}
