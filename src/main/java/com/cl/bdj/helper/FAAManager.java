/*
 * Routes each frame accurate animation request to the player's native renderer through one shared
 * instance. Each method reads the native context id from MainXletContext, then calls its native
 * while holding MainXletContext's native lock, the same lock the other helpers take. An id from
 * createFAA is the handle that every later call takes, from bounds and start/stop times to
 * starting, stopping and destroying the animation.
 */
package com.cl.bdj.helper;

import com.cl.bdj.appmanager.MainXletContext;

/**
 * Front for the player's frame accurate animation (FAA) renderer. Animations are named by the id
 * the player gave them; -1 means none, and calls for it do nothing.
 */
public final class FAAManager {

	/**
	 * Made when the class is initialized; with the constructor private, getInstance is the only
	 * way to reach it.
	 */
	private static final FAAManager s_instance = new FAAManager();

	private FAAManager(){};

	/**
	 * Returns the same object on every call; it holds no fields, so all animation state lives on
	 * the native side.
	 */
	public static FAAManager getInstance(){
		return s_instance;
	}

	/**
	 * A new animation in the player; returns its id, or -1 when the player has no room.
	 */
	public int createFAA(){
		// The context id is read before the lock is taken, so the lock covers only the native
		// call; every method below keeps this order.
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pCreateFAA(contextId);
		}
	}
	public void destroyFAA(int id){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			pDestroyFAA(contextId, id);
		}
	}
	public float getDefaultFrameRate(){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetDefaultFrameRate(contextId);
		}
	}
	public boolean setDefaultFrameRate(float frameRate){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pSetDefaultFrameRate(contextId, frameRate);
		}
	}
	public long getCompletedFrameCount(int id){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetCompletedFrameCount(contextId, id);
		}
	}
	public boolean isAnimated(int id){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pIsAnimated(contextId, id);
		}
	}
	/**
	 * Times are media times in nanoseconds; 0 and 0 clear the window.
	 */
	public boolean setStartStopTime(int id, long startNs, long stopNs){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pSetStartStopTime(contextId, id, startNs, stopNs);
		}
	}
	public void setFAABounds(int id, int x, int y, int width, int height){
		// With -1 the method returns before reading the context id or taking the native lock, so
		// no native call is made.
		if (id == -1) {
			return;
		}
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			pSetFAABounds(contextId, id, x, y, width, height);
		}
	}
	public void setFAAPosition(int id, int x, int y){
		// Same early return for -1 as setFAABounds, again before any lock is taken.
		if (id == -1) {
			return;
		}
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			pSetFAAPosition(contextId, id, x, y);
		}
	}
	public boolean startFAA(int id){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pStartFAA(contextId, id);
		}
	}
	public boolean stopFAA(int id){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pStopFAA(contextId, id);
		}
	}

	/**
	 * Each native takes the context id first and is reached only through the wrappers above, which
	 * hold MainXletContext's native lock around the call.
	 */
	private static native int pCreateFAA(long contextId);
	private static native void pDestroyFAA(long contextId, int id);
	private static native float pGetDefaultFrameRate(long contextId);
	private static native boolean pSetDefaultFrameRate(long contextId, float frameRate);
	private static native long pGetCompletedFrameCount(long contextId, int id);
	private static native boolean pIsAnimated(long contextId, int id);
	private static native boolean pSetStartStopTime(long contextId, int id, long startNs, long stopNs);
	private static native void pSetFAABounds(long contextId, int id, int x, int y, int width, int height);
	private static native void pSetFAAPosition(long contextId, int id, int x, int y);
	private static native boolean pStartFAA(long contextId, int id);
	private static native boolean pStopFAA(long contextId, int id);
}
