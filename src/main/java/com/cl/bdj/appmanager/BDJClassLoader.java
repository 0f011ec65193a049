/*
 * Loads an application's classes and resources from its URL list. For a signed application, it
 * refuses any class or resource whose file, as found in this loader's own URLs, the security
 * manager marks as unsigned. Each lookup runs between enterMiddleWare and leaveMiddleWare, and the
 * leave call sits in a finally block so it also runs when the lookup throws.
 */
package com.cl.bdj.appmanager;

import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.jar.BDJSecurityManager;
import com.cl.bdj.util.BDJTrace;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

class BDJClassLoader extends URLClassLoader
{
    private final MainXletContext m_context;
    private final URL[] m_classPath;
    private static final BDJSecurityManager SecurityManager =
        BDJSecurityManager.getInstance();

    public BDJClassLoader(URL[] urls, MainXletContext context)
    {
        super(urls);
        m_context = context;
        // This copy is used only for the debug dump of the class path when a class is not found.
        m_classPath = urls;
    }

    public MainXletContext getXletContext()
    {
        return m_context;
    }

    protected Class findClass(String name) throws ClassNotFoundException
    {
        // A missing or disposed context makes every class lookup fail, so a disposed application
        // can load no further classes.
        if (m_context == null || m_context.isDisposed()) {
            throw new ClassNotFoundException("The xlet context has been disposed: " + m_context);
        }

        Class classFound = null;
        SecurityManager.enterMiddleWare();
        try {
            if (m_context.isAppSigned()) {
                // The checked path is that of the class file this loader would read.
                if (isUnsignedFile(name.replace('.', '/') + ".class")) {
                    throw new ClassNotFoundException("[BD Guideline] Signed application can't load unsigned data via its class loader");
                }
            }
            try {
                classFound = super.findClass(name);
            } catch (ClassNotFoundException e) {
                // dump the class path to help tracing the missing class
                if (RegistryHelper.isDebugLogEnabled()) {
                    BDJTrace.info("Can't find class:" + name
                                  + ", start printing class path ...");
                    for (int i = 0; i < m_classPath.length; i ++) {
                        BDJTrace.info("ClassPath<" + i + ">:" + m_classPath[i]);
                    }
                }
                // The same exception is rethrown, so callers see the original failure after the
                // dump.
                throw e;
            }
        } finally {
            SecurityManager.leaveMiddleWare();
        }
        return classFound;
    }

    public URL getResource(String name)
    {
        URL res = null;

        SecurityManager.enterMiddleWare();
        try {
            if (m_context.isAppSigned()) {
                if (isUnsignedFile(name)) {
                    BDJTrace.info("[BD Guideline] Signed application can't load unsigned data via its class loader");
                    // Unlike findClass, a refused resource is reported as null rather than by an
                    // exception, and the finally block still leaves middleware mode.
                    return null;
                }
            }

            res = super.getResource(name);
        } finally {
            SecurityManager.leaveMiddleWare();
        }

        return res;
    }

    /** Whether the security manager marks the file this loader finds for the resource name as unsigned. */
    private boolean isUnsignedFile(String name)
    {
        // findResource searches only this loader's URLs and not its parent. A name it cannot find
        // gives false, so that name is not treated as unsigned.
        URL url = findResource(name);
        return null != url && SecurityManager.isUnsignedFile(new File(url.getPath()).getAbsolutePath());
    }
}
