package com.cl.bdj.media;

import com.cl.bdj.util.BDJTrace;

/**
 * Reads the result codes of the media helper: 0 is success, any other value (-2 and so on) a
 * failure.
 */
public class MediaErrorHandler {

	private MediaErrorHandler() {
	}

	public static boolean isSucceeded(int nResult) {
		return nResult == 0;
	}

	/**
	 * Logs the code only when it is a failure.
	 */
	public static void errorTrace(int nResult) {
		if (!isSucceeded(nResult)) {
			BDJTrace.error("media helper failed: " + nResult);
		}
	}

	public static void trace(String msg) {
		BDJTrace.trace(msg);
	}
}
