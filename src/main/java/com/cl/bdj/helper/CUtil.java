package com.cl.bdj.helper;

import com.cl.bdj.appmanager.MainXletContext;

import java.security.AccessControlContext;
import java.util.Iterator;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Host utilities: debug output, registry settings and the VM JIT switch, each passed to the
 * native side with the native context id under MainXletContext's native lock.
 */
public final class CUtil {
	// Made before the security manager is installed: getting a walker that keeps class
	// references is itself a permission check.
	private static final StackWalker s_walker = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);
	private static final Module s_runtimeModule = CUtil.class.getModule();
	private static final PrivilegedFrameWalk s_frameWalk = new PrivilegedFrameWalk();

	static {
		// Loads what a walk needs now: a class loaded during a permission check would check again.
		isPrivileged(null);
	}

	private CUtil(){};

	public static void outputDebugString(String msg){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			pOutputDebugString(contextId, msg);
		}
	}
	public static int getRegistryInt(String key, int defaultValue){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetRegistryInt(contextId, key, defaultValue);
		}
	}
	public static void setJITOffSwitch(boolean off){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			pSetJITOffSwitch(contextId, off);
		}
	}

	/**
	 * True when the calling thread runs inside AccessController.doPrivileged and no xlet code is
	 * on the stack above it (the caller of doPrivileged included). acc must be the calling
	 * thread's current context. Xlet code is any class outside the JDK's named modules and this
	 * runtime's own module.
	 */
	public static boolean isPrivileged(AccessControlContext acc){
		if (s_frameWalk == null) {
			return false;
		}
		return ((Boolean) s_walker.walk(s_frameWalk)).booleanValue();
	}

	private static final class PrivilegedFrameWalk implements Function {
		public Object apply(Object frames) {
			boolean privilegedFrameSeen = false;
			Iterator itr = ((Stream) frames).iterator();
			while (itr.hasNext()) {
				StackWalker.StackFrame frame = (StackWalker.StackFrame) itr.next();
				Class cls = frame.getDeclaringClass();
				if (cls == java.security.AccessController.class) {
					String name = frame.getMethodName();
					if (name.startsWith("doPrivileged") || name.equals("executePrivileged")) {
						privilegedFrameSeen = true;
					}
					continue;
				}
				Module module = cls.getModule();
				if (!module.isNamed() && module != s_runtimeModule) {
					return Boolean.FALSE;
				}
				if (privilegedFrameSeen) {
					// the caller of doPrivileged was the last frame to check
					return Boolean.TRUE;
				}
			}
			return Boolean.FALSE;
		}
	}

	/**
	 * Every native takes the context id first. Callers must already hold
	 * MainXletContext.getNativeLock().
	 */
	private static native void pOutputDebugString(long contextId, String msg);
	private static native int pGetRegistryInt(long contextId, String key, int defaultValue);
	private static native void pSetJITOffSwitch(long contextId, boolean off);
}
