package com.cl.bdj.jar;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.StringUtil;

import java.io.File;

import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;

/**
 * Maps the locator of a file inside a disc JAR ("bd://JAR:1/path") to that file as extracted
 * under the calling application's JAR cache.
 */
public class JARLoader {

	private JARLoader() {
	}

	/**
	 * @return the path of the extracted file, or null when no application is current
	 */
	public static String getJarFileName(BDLocator locator) throws InvalidLocatorException {
		String form = locator.toExternalForm();
		String path = locator.getPathSegments();
		int pos = form.indexOf("JAR:");
		if (!locator.isJarFileItem() || pos == -1 || path.length() == 0) {
			throw new InvalidLocatorException();
		}
		int end = form.indexOf('/', pos);
		int jarId = Integer.parseInt(form.substring(pos + 4, end));
		MainXletContext context = MainXletContext.getCurrentContext();
		if (context == null) {
			BDJTrace.error("JARLoader: no current xlet context for " + form);
			return null;
		}
		// each jar is extracted into a folder named by its 5-digit id
		return context.getAppJarRoot() + StringUtil.toZeroPadString(jarId, 5) + File.separator + path;
	}
}
