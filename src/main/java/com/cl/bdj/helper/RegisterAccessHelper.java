/*
 * Reads and writes the player's GPR and PSR registers by number. Each call reads the native
 * context id, then invokes its native while holding MainXletContext's native lock.
 */
package com.cl.bdj.helper;

import com.cl.bdj.appmanager.MainXletContext;

/**
 * Static facade over the player's general purpose registers (GPR) and player status registers
 * (PSR). Register numbers are checked by the callers.
 */
public final class RegisterAccessHelper {
	private RegisterAccessHelper(){};

	public static int getGPR(int reg){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetGPR(contextId, reg);
		}
	}
	public static int getPSR(int reg){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetPSR(contextId, reg);
		}
	}
	public static void setGPR(int reg, int value){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			pSetGPR(contextId, reg, value);
		}
	}
	public static void setPSR(int reg, int value){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			pSetPSR(contextId, reg, value);
		}
	}

	/**
	 * Each native takes the context id first; the wrappers above are the only callers, and each
	 * holds the native lock around the call.
	 */
	private static native int pGetGPR(long contextId, int reg);
	private static native int pGetPSR(long contextId, int reg);
	private static native void pSetGPR(long contextId, int reg, int value);
	private static native void pSetPSR(long contextId, int reg, int value);
}
