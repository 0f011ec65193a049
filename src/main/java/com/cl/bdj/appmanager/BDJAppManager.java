package com.cl.bdj.appmanager;

import com.cl.bdj.event.BDJEventQueue;
import com.cl.bdj.event.BDJUserEventObject;
import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.jar.BDJSecurityManager;
import com.cl.bdj.jar.JarAuthenication;
import com.cl.bdj.main.SystemContext;
import com.cl.bdj.util.BDJTrace;

import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppStateChangeEventListener;

/**
 * The application manager: one BDJAppProxy per (organisation id, application id), kept across
 * titles, and the apps' life across title and disc changes. It also holds the title context's
 * selection state. Proxy commands are made outside the manager's own lock.
 */
public final class BDJAppManager
{
    // TitleContext states (see TitleSelectionImp)
    private static final int NOT_PRESENTING = 1;
    private static final int PRESENTATION_PENDING = 2;
    private static final int PRESENTING = 3;

    // What an exit ends
    private static final int EXIT_TITLE = 0;
    private static final int EXIT_DISC = 1;
    private static final int EXIT_ALL = 2;

    private static BDJAppManager s_instance = null;
    private static volatile long s_currentNativeContextID = 0;

    /** (oid, aid) -> AppEntry, in the order the apps became known. */
    private final Map m_apps = new LinkedHashMap();

    private volatile boolean m_appsSuspended = false;

    private final Object m_titleStateLock = new Object();
    private int m_titleSelectState = NOT_PRESENTING;
    private int m_exitCount = 0;
    private volatile int m_nextAutoplayPlaylist = -1;

    /**
     * One known app and its binding as the apps database gave it when the app was last signalled.
     */
    private static final class AppEntry
    {
        final BDJAppProxy proxy;
        boolean titleBound;
        boolean discBound;

        AppEntry(BDJAppProxy proxy)
        {
            this.proxy = proxy;
            readBinding();
        }

        void readBinding()
        {
            titleBound = AppsDatabaseHelper.getIsTitleBound(proxy.getOID(), proxy.getAID());
            discBound = AppsDatabaseHelper.getIsDiscBound(proxy.getOID(), proxy.getAID());
        }
    }

    /**
     * The global start-up. The registry comes first, because some classes read it when they load.
     */
    private BDJAppManager()
    {
        RegistryHelper.initRegistry();
        SystemContext.initSystemContext();
        BDJSecurityManager.initialStorageRoots();
        // Discs sign their jars with SHA-1, which Java 17 takes for unsigned; jars are verified
        // with SHA-1 as the player's JVM did, and every other rule stays
        Security.setProperty("jdk.jar.disabledAlgorithms",
                Security.getProperty("jdk.jar.disabledAlgorithms").replaceAll(",\\s*SHA1[^,]*", ""));
        try {
            // From Java 18 on this needs -Djava.security.manager=allow
            System.setSecurityManager(BDJSecurityManager.getInstance());
        } catch (UnsupportedOperationException e) {
            BDJTrace.error("can't install the security manager: " + e);
        } catch (SecurityException e) {
            BDJTrace.error("can't install the security manager: " + e);
        }
    }

    public static synchronized BDJAppManager getAppManager()
    {
        if (s_instance == null) {
            s_instance = new BDJAppManager();
        }
        return s_instance;
    }

    public static long getCurrentNativeContextID()
    {
        return s_currentNativeContextID;
    }

    public static void setCurrentNativeContextID(int contextID)
    {
        s_currentNativeContextID = contextID;
    }

    private static Long key(int oid, int aid)
    {
        return Long.valueOf(((long) oid << 32) | (aid & 0xFFFFFFFFL));
    }

    /**
     * With create, an app the apps database knows gets its proxy on first use; null otherwise.
     */
    private AppEntry getEntry(int oid, int aid, boolean create)
    {
        synchronized (m_apps) {
            AppEntry entry = (AppEntry) m_apps.get(key(oid, aid));
            if (entry == null && create) {
                if (!AppsDatabaseHelper.hasApp(oid, aid)) {
                    BDJTrace.error("no such app in the apps database: " + oid + ", " + aid);
                    return null;
                }
                entry = new AppEntry(new BDJAppProxy(oid, aid));
                m_apps.put(key(oid, aid), entry);
            }
            return entry;
        }
    }

    private BDJAppProxy getProxy(int oid, int aid, boolean create)
    {
        AppEntry entry = getEntry(oid, aid, create);
        if (entry == null) {
            BDJTrace.error("no proxy for app: " + oid + ", " + aid);
            return null;
        }
        return entry.proxy;
    }

    private static boolean isActive(BDJAppProxy proxy)
    {
        int state = proxy.getState();
        return state == AppProxy.STARTED || state == AppProxy.PAUSED
                || state == LoadXletCommand.LOADED;
    }

    private List getActiveProxies()
    {
        List list = new ArrayList();
        synchronized (m_apps) {
            for (Iterator itr = m_apps.values().iterator(); itr.hasNext();) {
                AppEntry entry = (AppEntry) itr.next();
                if (isActive(entry.proxy)) {
                    list.add(entry.proxy);
                }
            }
        }
        return list;
    }

    private List getAllProxies()
    {
        List list = new ArrayList();
        synchronized (m_apps) {
            for (Iterator itr = m_apps.values().iterator(); itr.hasNext();) {
                list.add(((AppEntry) itr.next()).proxy);
            }
        }
        return list;
    }

    /**
     * Makes the apps of the new title known and starts the auto-start ones that are not running
     * (apps that survived the last title change keep running).
     */
    public void initTitle(boolean type)
    {
        BDJTrace.info("initTitle( " + type + " )");
        AppID[] ids = AppsDatabaseHelper.getAvailableAppIDs();
        List autoStart = new ArrayList();
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                AppEntry entry = getEntry(ids[i].getOID(), ids[i].getAID(), true);
                if (entry == null) {
                    continue;
                }
                entry.readBinding();
                if (entry.proxy.isAutoStart()) {
                    autoStart.add(entry.proxy);
                }
            }
        }

        // Before the apps start, so that they can use the title context at once
        setTitleSelectState(PRESENTING);

        // A title selection's playlist is the new title's autoplay playlist; it is used once
        int playlist = m_nextAutoplayPlaylist;
        m_nextAutoplayPlaylist = -1;
        if (playlist >= 0) {
            BDJMediaControlHelper.getInstance().playPlayList(playlist, -1, -1, -1, -1, -1, -1, -1);
        }

        for (Iterator itr = autoStart.iterator(); itr.hasNext();) {
            BDJAppProxy proxy = (BDJAppProxy) itr.next();
            if (proxy.getState() == AppProxy.NOT_LOADED) {
                try {
                    proxy.startBDJApp(null);
                } catch (RuntimeException e) {
                    // The app is refused; the title's other apps still start
                    BDJTrace.error("can't start " + proxy + ": " + e);
                }
            }
        }
    }

    public void exitTitle()
    {
        exitApps(EXIT_TITLE);
    }

    public void exitDisc()
    {
        exitApps(EXIT_DISC);
    }

    public void exitAll()
    {
        exitApps(EXIT_ALL);
    }

    /**
     * Ends the title (waking a title selection that waits for it), then destroys and releases the
     * apps this exit ends: title-bound apps for a title, disc-bound ones too for a disc, all apps
     * for all. Apps of a finished disc are forgotten.
     */
    private void exitApps(int scope)
    {
        synchronized (m_titleStateLock) {
            m_titleSelectState = NOT_PRESENTING;
            m_exitCount++;
            m_titleStateLock.notifyAll();
        }

        List ended = new ArrayList();
        synchronized (m_apps) {
            for (Iterator itr = m_apps.values().iterator(); itr.hasNext();) {
                AppEntry entry = (AppEntry) itr.next();
                if (scope == EXIT_ALL || entry.titleBound
                        || (scope == EXIT_DISC && entry.discBound)) {
                    ended.add(entry.proxy);
                    if (scope != EXIT_TITLE) {
                        itr.remove();
                    }
                }
            }
        }

        for (Iterator itr = ended.iterator(); itr.hasNext();) {
            BDJAppProxy proxy = (BDJAppProxy) itr.next();
            // A proxy with a runtime state may still be loading while its state reads NOT_LOADED
            if (proxy.getXletContext() != null && proxy.getState() != AppProxy.DESTROYED) {
                proxy.destroyBDJApp(true);
            }
            proxy.release();
        }
    }

    public boolean hasDiscUnboundApp()
    {
        synchronized (m_apps) {
            for (Iterator itr = m_apps.values().iterator(); itr.hasNext();) {
                AppEntry entry = (AppEntry) itr.next();
                if (!entry.titleBound && !entry.discBound && isActive(entry.proxy)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Apps that are loaded, paused or started.
     */
    public int getActiveAppCount()
    {
        int count = 0;
        synchronized (m_apps) {
            for (Iterator itr = m_apps.values().iterator(); itr.hasNext();) {
                if (isActive(((AppEntry) itr.next()).proxy)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The same event object goes to the event queue of every active app.
     */
    public void postEventToActiveApps(BDJUserEventObject event)
    {
        for (Iterator itr = getActiveProxies().iterator(); itr.hasNext();) {
            MainXletContext context = ((BDJAppProxy) itr.next()).getXletContext();
            if (context == null) {
                continue;
            }
            BDJEventQueue queue = context.getEventQueue();
            if (queue != null) {
                queue.postEvent(event);
            }
        }
    }

    public void suspendApps()
    {
        m_appsSuspended = true;
        for (Iterator itr = getAllProxies().iterator(); itr.hasNext();) {
            ((BDJAppProxy) itr.next()).vmSuspendApp();
        }
    }

    public void resumeApps()
    {
        for (Iterator itr = getAllProxies().iterator(); itr.hasNext();) {
            ((BDJAppProxy) itr.next()).vmResumeApp();
        }
        m_appsSuspended = false;
    }

    public boolean isAppsSuspended()
    {
        return m_appsSuspended;
    }

    /**
     * The players get the same status from BDJCFacade; the app manager does not act on it.
     */
    public void updatePlaybackStatus(int status, long param1, long param2)
    {
    }

    // App control, from AppProxyEventObj on the system event queue

    public void startBDJApp(int oid, int aid, String[] args)
    {
        BDJAppProxy proxy = getProxy(oid, aid, true);
        if (proxy != null) {
            proxy.startBDJApp(args);
        }
    }

    /**
     * A forced destroy is released here at once; a non-forced one is released when the xlet has
     * agreed (see BDJAppNotifyInfo).
     */
    public void destroyBDJApp(int oid, int aid, boolean forced)
    {
        BDJAppProxy proxy = getProxy(oid, aid, true);
        if (proxy == null) {
            return;
        }
        proxy.destroyBDJApp(forced);
        if (forced && proxy.getState() == AppProxy.DESTROYED) {
            proxy.release();
        }
    }

    public void pauseBDJApp(int oid, int aid)
    {
        BDJAppProxy proxy = getProxy(oid, aid, true);
        if (proxy != null) {
            proxy.pauseBDJApp();
        }
    }

    public void resumeBDJApp(int oid, int aid)
    {
        BDJAppProxy proxy = getProxy(oid, aid, true);
        if (proxy != null) {
            proxy.resumeBDJApp();
        }
    }

    public void loadBDJApp(int oid, int aid)
    {
        BDJAppProxy proxy = getProxy(oid, aid, true);
        if (proxy != null) {
            proxy.loadBDJApp();
        }
    }

    public void initBDJApp(int oid, int aid)
    {
        BDJAppProxy proxy = getProxy(oid, aid, true);
        if (proxy != null) {
            proxy.initBDJApp();
        }
    }

    /**
     * NOT_LOADED for an app that has no proxy.
     */
    public int getAppState(int oid, int aid)
    {
        AppEntry entry = getEntry(oid, aid, false);
        return entry == null ? AppProxy.NOT_LOADED : entry.proxy.getState();
    }

    public void addAppStateChangeEventListener(int oid, int aid, AppStateChangeEventListener listener)
    {
        BDJAppProxy proxy = getProxy(oid, aid, true);
        if (proxy != null) {
            proxy.addAppStateChangeEventListener(listener);
        }
    }

    public void removeAppStateChangeEventListener(int oid, int aid, AppStateChangeEventListener listener)
    {
        AppEntry entry = getEntry(oid, aid, false);
        if (entry != null) {
            entry.proxy.removeAppStateChangeEventListener(listener);
        }
    }

    // Xlet requests, from MainXletContext on the system event queue

    public void notifyDestroyed(int oid, int aid)
    {
        BDJAppProxy proxy = getProxy(oid, aid, false);
        if (proxy != null) {
            proxy.notifyDestroyed();
        }
    }

    public void notifyPaused(int oid, int aid)
    {
        BDJAppProxy proxy = getProxy(oid, aid, false);
        if (proxy != null) {
            proxy.notifyPaused();
        }
    }

    public void resumeRequest(int oid, int aid)
    {
        BDJAppProxy proxy = getProxy(oid, aid, false);
        if (proxy != null) {
            proxy.resumeRequest();
        }
    }

    // Disc root certificate

    /**
     * Null when the disc has no root certificate.
     */
    public X509Certificate getCurrentRootCert()
    {
        byte[] cert = AppsDatabaseHelper.getCurrentRootCert();
        if (cert == null) {
            return null;
        }
        return JarAuthenication.byteArrayToX509Cert(cert);
    }

    /**
     * Base64 of the SHA-1 of the disc root certificate; null when there is none.
     */
    public String getCurrentBase64RootCert()
    {
        return JarAuthenication.computeBASE64RootCertSHA1(AppsDatabaseHelper.getCurrentRootCert());
    }

    // Title context state

    public int getTitleSelectState()
    {
        synchronized (m_titleStateLock) {
            return m_titleSelectState;
        }
    }

    public void setTitleSelectState(int state)
    {
        synchronized (m_titleStateLock) {
            m_titleSelectState = state;
            m_titleStateLock.notifyAll();
        }
    }

    /**
     * Blocks while a title selection is pending, until the title exits or the selection is given
     * up (the state leaves PRESENTATION_PENDING).
     */
    public void waitForExitEvent()
    {
        synchronized (m_titleStateLock) {
            int exitCount = m_exitCount;
            while (m_titleSelectState == PRESENTATION_PENDING && exitCount == m_exitCount) {
                try {
                    m_titleStateLock.wait();
                } catch (InterruptedException e) {
                    BDJTrace.trace("waitForExitEvent interrupted");
                    return;
                }
            }
        }
    }

    /**
     * The playlist the next selected title starts with; negative for the title's default.
     */
    public void setNextAutoplayPlaylist(int playlistId)
    {
        m_nextAutoplayPlaylist = playlistId;
    }
}
