package com.cl.bdj.util;

import com.cl.bdj.helper.RegistryHelper;

import java.io.PrintStream;

/**
 * Runtime log: info, trace and warning go to System.out, error to System.err. Never throws.
 */
public final class BDJTrace {
	private BDJTrace() {
	}

	public static void error(String msg) {
		print(System.err, "[BDJ E] ", msg);
	}

	public static void info(String msg) {
		print(System.out, "[BDJ I] ", msg);
	}

	public static void trace(String msg) {
		print(System.out, "[BDJ T] ", msg);
	}

	/**
	 * Logged only when level reaches the registry's LogThreshold.
	 */
	public static void trace(int level, String msg) {
		if (level >= RegistryHelper.getLogThreshold()) {
			trace(msg);
		}
	}

	public static void warning(String msg) {
		print(System.out, "[BDJ W] ", msg);
	}

	private static void print(PrintStream out, String prefix, String msg) {
		try {
			if (RegistryHelper.isLogShowTime()) {
				prefix = prefix + System.currentTimeMillis() + " ";
			}
			out.println(prefix + msg);
		} catch (Throwable t) {
			// logging must never disturb the caller
		}
	}
}
