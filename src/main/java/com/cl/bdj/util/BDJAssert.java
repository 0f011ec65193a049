package com.cl.bdj.util;

/**
 * Runtime assertion: a failed check is logged with the caller's stack; it never throws, so callers
 * carry on after it.
 */
public final class BDJAssert {
	private BDJAssert() {
	}

	public static void doAssert(boolean condition) {
		doAssert(condition, null);
	}

	public static void doAssert(boolean condition, String msg) {
		if (condition) {
			return;
		}
		StringBuffer sb = new StringBuffer("assertion failed");
		if (null != msg) {
			sb.append(": ").append(msg);
		}
		StackTraceElement[] stack = new Throwable().getStackTrace();
		for (int i = 0; i < stack.length; i++) {
			if (BDJAssert.class.getName().equals(stack[i].getClassName())) {
				continue;
			}
			sb.append("\n\tat ").append(stack[i]);
		}
		BDJTrace.error(sb.toString());
	}
}
