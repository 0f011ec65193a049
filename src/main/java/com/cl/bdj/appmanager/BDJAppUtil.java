package com.cl.bdj.appmanager;

import com.cl.bdj.util.BDJTrace;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.tv.xlet.Xlet;

/**
 * Class path and class loading helpers of the app manager.
 */
final class BDJAppUtil
{
    private BDJAppUtil()
    {
    }

    /**
     * One entry per jar path: the base directory, then each ';'-separated class path extension.
     * A jar path is "NNNNN" or "NNNNN/dir" and becomes "jar:file:/" + base + "NNNNN.jar!/" (+ "dir/"),
     * so base must start with '/'.
     */
    public static String[] getAppClasspath(String base, String baseDir, String classpathExt)
    {
        List classpath = new ArrayList();
        addJarPath(classpath, base, baseDir);
        if (classpathExt != null) {
            String[] ext = classpathExt.split(";");
            for (int i = 0; i < ext.length; i++) {
                addJarPath(classpath, base, ext[i]);
            }
        }
        return (String[]) classpath.toArray(new String[0]);
    }

    private static void addJarPath(List classpath, String base, String jarPath)
    {
        if (jarPath == null) {
            return;
        }
        jarPath = jarPath.trim().replace('\\', '/');
        while (jarPath.startsWith("/")) {
            jarPath = jarPath.substring(1);
        }
        if (jarPath.length() == 0) {
            return;
        }
        String jarName = jarPath;
        String dir = "";
        int slash = jarPath.indexOf('/');
        if (slash >= 0) {
            jarName = jarPath.substring(0, slash);
            dir = jarPath.substring(slash + 1);
            if (dir.length() > 0 && !dir.endsWith("/")) {
                dir = dir + "/";
            }
        }
        classpath.add("jar:file:/" + base + (base.endsWith("/") ? "" : "/") + jarName + ".jar!/" + dir);
    }

    public static ClassLoader createClassLoader(String[] classRoot, MainXletContext context)
    {
        List urls = new ArrayList();
        for (int i = 0; i < classRoot.length; i++) {
            try {
                urls.add(new URL(classRoot[i]));
            } catch (MalformedURLException e) {
                BDJTrace.error("bad class path entry: " + classRoot[i] + ", " + e);
            }
        }
        return new BDJClassLoader((URL[]) urls.toArray(new URL[0]), context);
    }

    /**
     * Returns null when the class cannot be loaded or instantiated, or is not an Xlet.
     */
    public static Object createXletInstance(ClassLoader loader, String className)
    {
        try {
            Object instance = loader.loadClass(className).getDeclaredConstructor().newInstance();
            if (instance instanceof Xlet) {
                return instance;
            }
            BDJTrace.error("not an xlet: " + className);
        } catch (Throwable t) {
            BDJTrace.error("can't create the xlet " + className + ": " + t);
            t.printStackTrace();
        }
        return null;
    }
}
