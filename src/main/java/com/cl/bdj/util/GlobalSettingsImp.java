package com.cl.bdj.util;

/**
 * Holds the java root path that the host sets; it ends with a separator.
 */
public class GlobalSettingsImp extends GlobalSettings {
	private static String s_javaRootPath = null;

	public static void setJavaRootPath(String path) {
		s_javaRootPath = path;
	}

	public String getJavaRootPath() {
		return s_javaRootPath;
	}
}
