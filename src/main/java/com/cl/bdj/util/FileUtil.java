package com.cl.bdj.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File helpers.
 */
public final class FileUtil {
	private FileUtil() {
	}

	/**
	 * True when f is dir itself or lies below it, compared by canonical path.
	 */
	public static boolean isSubFileorDirectory(File dir, File f) {
		try {
			String dirPath = dir.getCanonicalPath();
			String path = f.getCanonicalPath();
			return path.equals(dirPath) || path.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Deletes the directory and everything below it.
	 */
	public static void deleteDirectory(String path) {
		deleteFile(new File(path));
	}

	private static void deleteFile(File f) {
		// a link is removed itself, never followed
		File[] children = Files.isSymbolicLink(f.toPath()) ? null : f.listFiles();
		if (null != children) {
			for (int i = 0; i < children.length; i++) {
				deleteFile(children[i]);
			}
		}
		if (f.exists() && !f.delete()) {
			BDJTrace.error("FileUtil: cannot delete " + f);
		}
	}
}
