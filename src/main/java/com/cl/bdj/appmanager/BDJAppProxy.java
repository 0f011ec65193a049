/*
 * Runs the life cycle of one BD-J xlet, named by an organisation ID and an application ID, on
 * behalf of the application manager. Each lifecycle command (load, init, start, pause, resume,
 * destroy) is synchronized and first waits for the runner's previous command. It then checks the
 * stored state and either hands the command to a BDJAppRunner on its own runner thread, which
 * reports back through a BDJAppNotifyInfo, or reports a failed transition at once. The first load
 * builds the per-load runtime state: extracted jars and class path, xlet context, thread group,
 * runner thread, permission data and credential folders. stateTransition records the new state and
 * notifies the registered listeners; notifyDestroyed and release tear the runtime state down
 * again, and vmSuspendApp and vmResumeApp freeze and thaw the xlet's threads.
 */
package com.cl.bdj.appmanager;

import com.cl.bdj.event.EventManager;
import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.helper.BDJVFSHelper;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.jar.BDJSecurityManager;
import com.cl.bdj.jar.BDJSecurityUtil;
import com.cl.bdj.jar.JarAuthenication;
import com.cl.bdj.jar.PKCS7SignedData;
import com.cl.bdj.util.BDJAssert;
import com.cl.bdj.util.BDJListenerContainer;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.PortingHelper;
import com.cl.bdj.xml.BDJXMLHandler;
import com.cl.bdj.xml.FileAccess;
import com.cl.bdj.xml.XMLInformation;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

import javax.tv.xlet.Xlet;

import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppStateChangeEvent;
import org.dvb.application.AppStateChangeEventListener;
import org.dvb.application.AppsDatabase;

/**
 * Holds the per-application data that stays fixed for the proxy's life, read once from the apps
 * database, plus a runtime state object that only exists between a load and the matching release.
 */
final class BDJAppProxy implements XletCommandInterface
{
    /**
     * State of one loaded instance of the xlet: created fresh by loadResources and dropped by
     * release, so nothing here survives a destroy and reload.
     */
    private class AppProxyRuntimeState
    {
        /**
         * Runs the xlet commands on mainThread; forceReleaseThread sets it to null, which also
         * makes waitForPreviousCommandCompletion stop waiting.
         */
        BDJAppRunner appRunner = null;
        Object appStateLock = new Object();
        final boolean hasReleased = false;
        /**
         * Set once startXlet has been issued; resumeRequest and startBDJApp use it to tell a
         * paused app that ran before from one that was only initialised.
         */
        boolean hasStarted = false;
        boolean isAppSigned = false;
        Thread mainThread = null;
        /**
         * Start parameters kept so that a later resumeRequest can start an initialised but never
         * started xlet with them.
         */
        String[] parameters = null;
        XletRunnerContext runnerContext = null;
        /**
         * Group that owns the runner thread and every thread the xlet creates; suspend, resume and
         * forced release all work through it.
         */
        BDJThreadGroup threadGroup = null;

        MainXletContext xletContext;

        /**
         * Returns null until initThread has created the runner context.
         */
        public Xlet getRunnerXlet()
        {
            if (null != runnerContext) {
                return runnerContext.getXlet();
            }
            return null;
        }
    }

    /**
     * Delivers one AppStateChangeEvent to each registered listener as the base container walks
     * them.
     */
    private static final class StateChangeListenerContainer extends
            BDJListenerContainer
    {
        public void iterate(EventListener a_listener, Object a_eventObject)
        {
            // A wrong type is only logged; the casts below still run and throw ClassCastException
            // for such an argument.
            if (!(a_eventObject instanceof AppStateChangeEvent)) {
                BDJTrace.error("event object: " + a_eventObject
                        + "is not an instance of AppStateChangeEvent");
            }
            if (!(a_listener instanceof AppStateChangeEventListener)) {
                BDJTrace.error("listener object: " + a_listener
                        + "is not an instance of AppStateChangeEventListener");
            }
            AppStateChangeEvent event = (AppStateChangeEvent) a_eventObject;
            AppStateChangeEventListener listener = (AppStateChangeEventListener) a_listener;
            listener.stateChange(event);
        }
    }

    /**
     * Read once when the class loads, so changing the registry setting later does not switch
     * tracing on or off.
     */
    private static final boolean DEBUG = RegistryHelper.isTraceAppManager();

    private final int m_appBinding;

    private final int m_appID;

    /**
     * Built once in the constructor from the cache base, base directory and class path extension;
     * loadResources and releaseResources both derive jar names and paths from it.
     */
    private final String[] m_appClasspath;

    /**
     * Null while the xlet is not loaded; most getters log an error and return null or false in
     * that case.
     */
    private AppProxyRuntimeState m_appProxyRuntimeState = null;

    /**
     * Starts at NOT_LOADED; written through setAppState by stateTransition and by release.
     */
    private int m_appState = AppProxy.NOT_LOADED;

    /**
     * Guards the pair m_appState and m_appProxyRuntimeState, so stateTransition and the end of
     * release never see one changed without the other.
     */
    private Object m_appStateLock = new Object();

    private final String m_baseDirectory;

    private final String m_classname;

    private final StateChangeListenerContainer m_listenerContainer = new StateChangeListenerContainer();

    private final int m_orgID;

    /**
     * Copies everything the proxy needs from the apps database into final fields, so later changes
     * in the database are not seen by this proxy.
     */
    BDJAppProxy(int orgId, int appId)
    {
        m_orgID = orgId;
        m_appID = appId;

        String appCacheBase = AppsDatabaseHelper.getAppCacheBase();
        m_baseDirectory = AppsDatabaseHelper.getAppBaseDirectory(m_orgID,
                m_appID);
        String appClasspathExt = AppsDatabaseHelper.getAppClasspathExt(m_orgID,
                m_appID);
        m_appClasspath = BDJAppUtil.getAppClasspath(appCacheBase,
                m_baseDirectory, appClasspathExt);
        m_classname = AppsDatabaseHelper.getAppClassname(m_orgID, m_appID);
        m_appBinding = AppsDatabaseHelper.getAppBinding(m_orgID, m_appID);

    }

    public void addAppStateChangeEventListener(
            AppStateChangeEventListener listener)
    {
        m_listenerContainer.put(listener);
    }

    private void createFolder(String path, List perFileInfo)
    {
        // The current root certificate digest heads every credential path; without it no folder is
        // created at all.
        String rootCertDigest = BDJAppManager.getAppManager().getCurrentBase64RootCert();
        if (rootCertDigest == null) {
            return;
        }
        BDJVFSHelper vfsHelper = BDJVFSHelper.getInstance();
        // The application folder is rootDigest/OID/AID in lower-case hex, e.g. OID 31 and AID
        // 16385 give rootDigest/1f/4001. It reads the xlet context, so it must run after
        // loadResources has created it.
        vfsHelper.createCredentialDirs(BDJVFSHelper.VFS_ROOTTYPE_ADA, rootCertDigest + "/"
                + Integer.toHexString(m_appProxyRuntimeState.xletContext.getOID()) + "/"
                + Integer.toHexString(m_appProxyRuntimeState.xletContext.getAID()));

        String idString = BDJTitleInfoHelper.getCurrentDiscIdFromC();
        // The binding-unit folder uses the current disc ID instead of the application ID, e.g.
        // rootDigest/1f/discId.
        vfsHelper.createCredentialDirs(BDJVFSHelper.VFS_ROOTTYPE_BUDA, rootCertDigest + "/"
                + Integer.toHexString(m_appProxyRuntimeState.xletContext.getOID()) + "/" + idString);

        // Each requested file needs its parent directory under path. For example, "a/b/c.dat"
        // creates path + "/a/b", and "c.dat" path + "/".
        Iterator itr = perFileInfo.iterator();
        while (itr.hasNext()) {
            FileAccess fAccess = (FileAccess) itr.next();
            String filePath = fAccess.m_szFilePath;
            // lastIndexOf returns -1 for a name without a slash; Math.max keeps the end index at 0
            // so the substring is empty instead of throwing.
            String subPath = filePath.substring(0, Math.max(0, filePath.lastIndexOf("/")));
            vfsHelper.createCredentialDirs(BDJVFSHelper.VFS_ROOTTYPE_ADA, path + "/" + subPath);
        }
    }

    /**
     * Must run on the application manager thread, not inside an xlet context. With forced true the call
     * blocks for up to about 1000 ms and then forces DESTROYED; with forced false the runner reports
     * the result later through BDJAppNotifyInfo.
     */
    public synchronized void destroyBDJApp(boolean forced)
    {
        if (MainXletContext.getCurrentContext() != null) {
            // This function must be called from the AppManager's thread
            BDJAssert.doAssert(false, "this function must be called from the global context");
        }

        // Lets a command still running on the runner thread finish, for up to 1000 ms, before the
        // state is read.
        waitForPreviousCommandCompletion(1000);

        int curAppState = getState();

        // First check if it was already destroyed
        if (curAppState == AppProxy.NOT_LOADED) {
            // Listeners get a successful event to DESTROYED; the stored state only changes if a
            // runtime state exists.
            BDJTrace.info("destroyBDJApp -- the app is not loaded");
            stateTransition(curAppState, AppProxy.DESTROYED, false);
            return;
        } else if (curAppState == AppProxy.DESTROYED) {
            BDJTrace.info("[BDJAppProxy]destroyBDJApp -- the app is already destroyed");
            // Already destroyed: the request is reported as a failed transition and the state
            // stays as it is.
            stateTransition(curAppState, AppProxy.DESTROYED, true);
            return;
        }

        // Normally destroy the application
        boolean success;
        // forced passes no notify info, so this method itself moves the state to DESTROYED once
        // the runner had up to 1000 ms to finish.
        if (forced) {
            // Synchronously destroy the application
            success = m_appProxyRuntimeState.appRunner.destroyXlet(forced, curAppState, null);

            // Returns after the runner completes or after 1000 ms, whichever comes first; the
            // state is forced either way.
            m_appProxyRuntimeState.appRunner.waitForCompletion(1000);

            // Make sure the state ends up DESTROYED
            stateTransition(curAppState, AppProxy.DESTROYED, false);
        } else {
            // Asynchronously destroy the application
            BDJAppNotifyInfo info = new BDJAppNotifyInfo(this);
            success = m_appProxyRuntimeState.appRunner.destroyXlet(forced, curAppState, info);
        }

        // Clear the focused component so no more key events are delivered
        EventManager.getInstance().setFocusedComponent(null);

        // destroyXlet's result is only logged; in the forced case the state is already DESTROYED
        // by now.
        if (!success) {
            BDJTrace.error("destroyXlet() failed");
        }
    }

    /**
     * Called from releaseResources after the runner had its chance to exit: stops any thread still
     * alive in the xlet's thread group, then disposes and destroys the group and drops both the
     * runner and the group.
     */
    private void forceReleaseThread()
    {
        if (m_appProxyRuntimeState.mainThread.isAlive()) {
            BDJTrace.trace("the runner thread is still active: "
                    + m_appProxyRuntimeState.mainThread);
        }

        // Cleared first, so a later waitForPreviousCommandCompletion or release no longer touches
        // the runner being torn down.
        m_appProxyRuntimeState.appRunner = null;

        m_appProxyRuntimeState.threadGroup.list();

        // activeCount is only an estimate; enumerate fills at most that many slots and leaves the
        // rest null, which both loops skip.
        int iActive = m_appProxyRuntimeState.threadGroup.activeCount();

        Thread[] tarray = new Thread[iActive];
        m_appProxyRuntimeState.threadGroup.enumerate(tarray);

        int index;
        // Grants a single grace period: joins the first live thread for up to 100 ms, then stops
        // looking.
        for (index = 0; index < iActive; index++) {
            Thread thread = tarray[index];
            if (thread == null)
                continue;
            if (thread.isAlive()) {
                try {
                    thread.join(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        // Each thread still alive is stopped through PortingHelper and joined for up to 100 ms; a
        // thread that survives is only traced.
        for (index = 0; index < iActive; index++) {
            Thread thread = tarray[index];
            if (thread == null) {
                BDJTrace.trace("[BDJAppProxy] got null thread.");
                continue;
            }

            if (thread.isAlive()) {
                PortingHelper.getInstance().stopThread(thread);
                try {
                    thread.join(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (thread.isAlive()) {
                    BDJTrace.trace("[BDJAppProxy] there is still active thread in this thread group");
                    BDJTrace.trace("[BDJAppProxy] The active thread: " + thread);
                }
            }
        }
        // ThreadGroup.destroy throws IllegalThreadStateException while the group still has threads
        // or is already destroyed; that is caught and traced so release carries on.
        m_appProxyRuntimeState.threadGroup.dispose();
        if (!m_appProxyRuntimeState.threadGroup.isDestroyed()) {
            try {
                m_appProxyRuntimeState.threadGroup.destroy();
            }

            catch (IllegalThreadStateException e) {
                BDJTrace.trace("failed to destroy thread group, got exception: "
                        + e);
            }
        }
        m_appProxyRuntimeState.threadGroup = null;
    }

    public int getAID()
    {
        return m_appID;
    }

    public int getAppBinding()
    {
        return m_appBinding;
    }

    public ClassLoader getClassLoader()
    {
        if (m_appProxyRuntimeState == null) {
            BDJTrace.error("AppProxy runtime state object == null");
            return null;
        }

        // Reached with a runtime state present, so this depends on appRunner not having been
        // cleared by forceReleaseThread.
        return m_appProxyRuntimeState.appRunner.getClassLoader();
    }

    public String getMainClassname()
    {
        return m_classname;
    }

    public int getOID()
    {
        return m_orgID;
    }

    public String[] getParameters()
    {
        if (m_appProxyRuntimeState == null) {
            BDJTrace.error("AppProxy runtime state object == null");
            return null;
        }

        return m_appProxyRuntimeState.parameters;
    }

    public Xlet getRunnerXlet()
    {
        if (null != m_appProxyRuntimeState) {
            return m_appProxyRuntimeState.getRunnerXlet();
        }
        return null;
    }

    public int getState()
    {
        return m_appState;
    }

    private void setAppState(int state)
    {
        m_appState = state;

    }

    public int getTransitionState()
    {
        // While a runner context exists its transitionState is returned, which can differ from
        // m_appState while a command is under way; otherwise the stored state is returned.
        if (m_appProxyRuntimeState == null
                || m_appProxyRuntimeState.runnerContext == null)
            return m_appState;

        return m_appProxyRuntimeState.runnerContext.transitionState;
    }

    public BDJThreadGroup getThreadGroup()
    {
        if (m_appProxyRuntimeState == null) {
            BDJTrace.error("AppProxy runtime state object == null");
            return null;
        }

        return m_appProxyRuntimeState.threadGroup;
    }

    public MainXletContext getXletContext()
    {
        if (m_appProxyRuntimeState == null) {
            if (DEBUG) {
                BDJTrace.error("error, the AppProxy runtime state object is null");
            }
            return null;
        }

        return m_appProxyRuntimeState.xletContext;
    }

    public synchronized void initBDJApp()
    {
        waitForPreviousCommandCompletion(1000);

        int curState = getState();
        // Any state other than NOT_LOADED needs a runtime state; doAssert reports a mismatch.
        BDJAssert.doAssert(curState == AppProxy.NOT_LOADED
                || m_appProxyRuntimeState != null, "wrong app state!!");

        BDJAppNotifyInfo info = new BDJAppNotifyInfo(this);
        // NOT_LOADED first builds the runtime state and starts the runner thread, then init runs
        // on it; LOADED inits directly; any other state is only logged and produces no event.
        if (curState == AppProxy.NOT_LOADED) {
            loadResources();
            m_appProxyRuntimeState.appRunner.initXlet(curState, info);
        } else if (curState == LoadXletCommand.LOADED) {
            // Initialize
            m_appProxyRuntimeState.appRunner.initXlet(curState, info);
        } else {
            BDJTrace.error("wrong app state when calling initXlet(): "
                    + curState);
        }
    }

    /**
     * Creates the thread group, runner context, runner and runner thread, and starts that thread;
     * called only from loadResources after the xlet context exists.
     */
    private void initThread()
    {
        ThreadGroup baseThreadGroup = MainXletContext.getBaseThreadGroup();

        // The group is created under the base thread group and tied to the xlet context, so
        // threads started from the xlet land in it.
        m_appProxyRuntimeState.threadGroup = new BDJThreadGroup(baseThreadGroup,
                "BDJThreadGroup-" + m_classname, m_appProxyRuntimeState.xletContext);
        // Caps every thread in the group, including the runner thread, at normal priority.
        m_appProxyRuntimeState.threadGroup.setMaxPriority(Thread.NORM_PRIORITY);
        m_appProxyRuntimeState.runnerContext = new XletRunnerContext();
        m_appProxyRuntimeState.appRunner = new BDJAppRunner(m_appProxyRuntimeState.runnerContext);
        // The runner thread lives in the xlet's group, so forceReleaseThread and vmSuspendApp
        // reach it together with the xlet's own threads.
        m_appProxyRuntimeState.mainThread = new Thread(m_appProxyRuntimeState.threadGroup, m_appProxyRuntimeState.appRunner,
                "XletRunnerThread-" + m_classname);

        m_appProxyRuntimeState.mainThread.start();
    }

    public boolean isAppSigned()
    {
        if (m_appProxyRuntimeState == null) {
            BDJTrace.error("AppProxy runtime state object == null");
            return false;
        }
        return (m_appProxyRuntimeState.isAppSigned);
    }

    /**
     * Control code 1 means auto start and 2 means present; any other code fails the assertion and,
     * if that returns, yields false.
     */
    public boolean isAutoStart()
    {
        boolean result = false;
        int autoStartValue = AppsDatabaseHelper.getAppControlCode(m_orgID,
                m_appID);
        if (autoStartValue == 1)
            result = true;
        else if (autoStartValue == 2)
            result = false;
        else
            BDJAssert.doAssert(false, "unknown app control code");
        return result;
    }

    /**
     * Only NOT_LOADED can be loaded; any other state gets a failed event to LOADED and keeps its
     * state.
     */
    public synchronized void loadBDJApp()
    {
        waitForPreviousCommandCompletion(1000);

        int curState = getState();
        BDJAssert.doAssert(curState == AppProxy.NOT_LOADED
                || m_appProxyRuntimeState != null, "wrong app state!!");
        if (curState != AppProxy.NOT_LOADED) {
            BDJTrace.error("wrong app state when calling loadXlet(): "
                    + curState);
            stateTransition(curState, LoadXletCommand.LOADED, true);
            return;
        }

        if (curState == AppProxy.NOT_LOADED) {
            loadResources();
            BDJAppNotifyInfo info = new BDJAppNotifyInfo(this);
            m_appProxyRuntimeState.appRunner.loadXlet(curState, info);
        }
    }

    /**
     * Builds a new runtime state for one run of the xlet: extracts and checks each jar of the
     * class path, builds the runner class path, creates the xlet context, thread group and runner
     * thread, loads the permission request and signature data, and creates the credential folders.
     * Any earlier runtime state is replaced.
     */
    private void loadResources()
    {
        m_appProxyRuntimeState = new AppProxyRuntimeState();

        final String fileProtocolHeader = "file://";

        // Jar entries of the class path are extracted; the jar and the
        // extracted folder are added to the class path.
        String[] tmpClassRoot = m_appClasspath;

        final String jarProtocolHeader = "jar:file:/";
        final String jarSeparator = "!";

        List classRootList = null;

        classRootList = new ArrayList();
        String jarFileLocation;
        StringBuffer jarDir = null;
        // Only class path items starting with jar:file:/ are handled; any other item adds nothing
        // to the runner class path.
        for (int i = 0; i < tmpClassRoot.length; i++) {
            String item = tmpClassRoot[i];
            if (item.startsWith(jarProtocolHeader)) {
                int jarSeparatorPosition = item.indexOf(jarSeparator);
                // Takes the 5 characters before ".jar" in front of the separator. For an item
                // ending in /12345.jar!/x, jarFileName is 12345 and jarFilePath is 12345.jar!/x.
                String jarFileName = item.substring(jarSeparatorPosition - 9, jarSeparatorPosition - 4);
                String jarFilePath = item.substring(jarSeparatorPosition - 9);

                jarDir = new StringBuffer();
                jarDir.append(AppsDatabaseHelper.getAppJarCacheBase(getOID(), getAID()));
                jarDir.append(jarFileName);
                jarFileLocation = jarDir.toString();
                securityCheckProcess(item, jarFileLocation);

                // Only add the jar itself when it exists and is not empty
                String fullJarFileLocation = jarFileLocation + File.separator + jarFileName + ".jar";
                if (new File(fullJarFileLocation).exists() && 0 < (new File(fullJarFileLocation).length())) {
                    classRootList.add("jar:file://" + jarFileLocation + File.separator + jarFilePath);
                }

                classRootList.add(fileProtocolHeader + jarFileLocation + item.substring(jarSeparatorPosition + 1));
            }
        }
        if (DEBUG) {
            BDJTrace.info("Start printing class path for application:OID(" + getOID() + "), AID(" + getAID() + ")");
            for (int i = 0; i < classRootList.size(); i++) {
                BDJTrace.info("ClassPath<" + i + ">:" + classRootList.get(i));
            }
        }

        // The context comes first because initThread gives it to the thread group, and the event
        // queue, paint runner and accessible paths are set up after the runner thread exists.
        m_appProxyRuntimeState.xletContext = new MainXletContext(this);
        initThread();
        m_appProxyRuntimeState.xletContext.initEventQueue();
        m_appProxyRuntimeState.xletContext.initPaintRunner();
        m_appProxyRuntimeState.xletContext.initAccessiblePaths();

        // Permission request file data used for the VFS permission checks
        m_appProxyRuntimeState.xletContext.m_xletPermReqFileDataCache = BDJSecurityUtil.getPermReqFileData(m_orgID, m_appID);

        // Without permission request data an empty XMLInformation is used, so the persistence
        // fields read below are never read from null.
        if (null == m_appProxyRuntimeState.xletContext.m_xletPermReqFileDataCache) {
            m_appProxyRuntimeState.xletContext.m_xletPermReqFileDataCache = new XMLInformation();
        } else {
            String permReqFileName = BDJSecurityUtil.getPermReqFilePath(m_orgID, m_appID);
            if (null != permReqFileName) {
                m_appProxyRuntimeState.xletContext.m_PermReqFileInfo = new BDJXMLHandler();
                m_appProxyRuntimeState.xletContext.m_PermReqFileInfo.parseXMLFile(permReqFileName, true);
            }
            // A signature block that fails to parse is only printed; m_PKCS7SignedData then stays
            // unset.
            String p7bFileName = BDJSecurityUtil.getSignatureBlockFile(m_orgID, m_appID);
            if (null != p7bFileName) {
                try {
                    m_appProxyRuntimeState.xletContext.m_PKCS7SignedData = new PKCS7SignedData(p7bFileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        List perFileInfo = m_appProxyRuntimeState.xletContext.m_xletPermReqFileDataCache.m_PersistenceFile;
        String strCertChain = m_appProxyRuntimeState.xletContext.m_xletPermReqFileDataCache.m_szPersistentFileCertChain;
        String strPublicKey = m_appProxyRuntimeState.xletContext.m_xletPermReqFileDataCache.m_szPersistentFileSignature;
        // The credential root digest is only derived when a certificate chain is present;
        // otherwise m_credentialCert keeps the value it already had.
        if (strCertChain != null) {
            // Root certificate digest of the persistent file credential
            m_appProxyRuntimeState.xletContext.m_credentialCert = BDJSecurityUtil.getPermRootCertDigest(strPublicKey, strCertChain, m_appProxyRuntimeState.xletContext);
        }

        // Runs after the permission data is read, since it needs the credential digest and the
        // list of persistent files.
        createFolder(m_appProxyRuntimeState.xletContext.m_credentialCert, perFileInfo);

        // Hands the class path built above, the main class name and the context to the runner
        // context used by the runner.
        m_appProxyRuntimeState.runnerContext.classRoot = (String[]) classRootList
                .toArray(new String[0]);
        m_appProxyRuntimeState.runnerContext.className = m_classname;
        m_appProxyRuntimeState.runnerContext.xletContext = m_appProxyRuntimeState.xletContext;
    }

    public synchronized void notifyDestroyed()
    {
        waitForPreviousCommandCompletion(1000);

        // Check state before resetting appRunner (in case of failure)
        int curState = getState();
        // NOT_LOADED and DESTROYED are only logged; any other state moves to DESTROYED.
        if (curState == AppProxy.NOT_LOADED) {
            BDJTrace.error("wrong app state : NOT_LOADED");
        } else if (curState == AppProxy.DESTROYED) {
            BDJTrace.trace("the app is already destroyed");
        } else {
            stateTransition(curState, AppProxy.DESTROYED, false);
        }

        // We must do the stateTransition before releasing the resources
        if (null != m_appProxyRuntimeState) {
            // stateTransition only stores a state while the runtime state exists, and release
            // clears it and sets NOT_LOADED, so the order above cannot be swapped.
            release();
        } else {
            BDJTrace.trace("the BD-J app has already released: " + m_classname);
        }
    }

    public synchronized void notifyPaused()
    {
        waitForPreviousCommandCompletion(1000);
        int curState = getState();
        BDJAssert.doAssert(curState == AppProxy.NOT_LOADED
                || m_appProxyRuntimeState != null, "wrong app state!!");

        int state = getState();
        // Only a STARTED app may report itself paused; otherwise it is logged and no event is
        // sent.
        if (state != AppProxy.STARTED) {
            BDJTrace.error("wrong app state when calling notifyPaused(): "
                    + state);
            return;
        }

        stateTransition(curState, AppProxy.PAUSED, false);
    }

    public synchronized void pauseBDJApp()
    {
        waitForPreviousCommandCompletion(1000);
        int curState = getState();
        BDJAssert.doAssert(curState == AppProxy.NOT_LOADED
                || m_appProxyRuntimeState != null, "wrong app state!!");
        if (MainXletContext.getCurrentContext() != null) {
            // This function must be called from the AppManager's thread
            BDJAssert.doAssert(false, "this function must be called from the global context");
        }

        // A STARTED app is paused through the runner, which reports the result via info; any other
        // state gets a failed event to PAUSED.
        if (curState == AppProxy.STARTED) {
            BDJAppNotifyInfo info = new BDJAppNotifyInfo(this);
            m_appProxyRuntimeState.appRunner.pauseXlet(curState, info);

        } else {
            BDJTrace.error("wrong app state when calling pauseXlet(): "
                    + curState);
            stateTransition(curState, AppProxy.PAUSED, true);
        }
    }

    public synchronized void release()
    {
        // A load refused before its runner thread started leaves nothing else to release
        if (m_appProxyRuntimeState == null || m_appProxyRuntimeState.appRunner == null) {
            m_appProxyRuntimeState = null;
            return;
        }

        // The state is expected to be DESTROYED here; a different state is only logged and the
        // release still goes ahead.
        int curState = getState();
        if (curState != AppProxy.DESTROYED) {
            BDJTrace.error("in release(), the app shall be in DESTROYED state, app state: "
                    + curState);
        }

        try {
            releaseResources();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Runs even when releaseResources throws, so the proxy always ends up NOT_LOADED with
            // no runtime state, under the same lock stateTransition takes.
            synchronized (m_appStateLock) {
                m_appProxyRuntimeState = null;
                setAppState(AppProxy.NOT_LOADED);
            }
        }
    }

    /**
     * Tears down one loaded instance in an order that gives the xlet a chance to end by itself
     * before its threads are stopped by force; called from release with the runner still present.
     */
    private void releaseResources()
    {
        // release resources in forced mode.

        // make sure the application main thread is not suspended
        vmResumeApp();

        // Wait for the pending command to complete
        m_appProxyRuntimeState.appRunner.waitForCompletion(1000);

        // Interrupt any event-waiting
        m_appProxyRuntimeState.appRunner.forceExit(1000);

        // Stop accepting events
        m_appProxyRuntimeState.xletContext.stopEventQueue();

        // The XletThread should exit shortly
        try {
            // The runner thread gets up to 1000 ms to end after the forced exit and the closed
            // event queue.
            m_appProxyRuntimeState.mainThread.join(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The context is released before forceReleaseThread, which then stops whatever threads of
        // the group are still alive.
        m_appProxyRuntimeState.xletContext.releaseContext();
        m_appProxyRuntimeState.xletContext = null;
        forceReleaseThread();
        m_appProxyRuntimeState.runnerContext = null;

        // Delete Jar exploded directory
        int length = m_appClasspath.length;

        final String jarProtocolHeader = "jar:file:/";
        final String jarSeparator = "!";
        // Uses the same 5-character name rule as loadResources, so for /12345.jar!/x the folder
        // <jarCacheBase>12345 is deleted.
        for (int i = 0; i < length; i++) {
            String item = m_appClasspath[i];
            if (item.startsWith(jarProtocolHeader)) {
                int jarSeparatorPosition = item.indexOf(jarSeparator);
                String jarFileName = item.substring(jarSeparatorPosition - 9,
                        jarSeparatorPosition - 4);
                JarAuthenication.deleteExtracted(AppsDatabaseHelper.getAppJarCacheBase(getOID(), getAID()) + jarFileName);
            }
        }
    }

    /**
     * Only a PAUSED or STARTED app with a context and an HScene factory gets its default scene
     * refreshed; otherwise nothing happens.
     */
    public void reloadDefaultFont()
    {
        if (m_appState != AppProxy.PAUSED
                && m_appState != AppProxy.STARTED)
            return;

        // Update the default font and related font metrics
        // through the HDefaultScene (button, textbutton, etc)
        MainXletContext xletContext = getXletContext();
        if (xletContext == null)
            return;
        if (xletContext.m_xletHSceneFactory == null)
            return;
        xletContext.m_xletHSceneFactory.getDefaultHScene().reloadDefaultFont();
    }

    public void removeAppStateChangeEventListener(
            AppStateChangeEventListener l)
    {
        m_listenerContainer.remove(l);
    }

    public synchronized void resumeBDJApp()
    {
        waitForPreviousCommandCompletion(1000);
        int curState = getState();
        BDJAssert.doAssert(curState == AppProxy.NOT_LOADED
                || m_appProxyRuntimeState != null, "wrong app state!!");
        if (MainXletContext.getCurrentContext() != null) {
            // This function must be called from the AppManager's thread
            BDJAssert.doAssert(false, "this function must be called from the global context");
        }

        // Only a PAUSED app is resumed through the runner; any other state gets a failed event to
        // STARTED and keeps its state.
        if (curState == AppProxy.PAUSED) {
            BDJAppNotifyInfo info = new BDJAppNotifyInfo(this);
            boolean success = m_appProxyRuntimeState.appRunner.resumeXlet(curState, info);
            if (!success) {
                BDJTrace.error("startXlet() failed");
            }
        } else {
            BDJTrace.error("wrong app state when calling resumeXlet(): "
                    + curState);
            stateTransition(curState, AppProxy.STARTED, true);
        }
    }

    /**
     * Resumes a paused app; one that was initialised but never started is started with the
     * parameters saved for it.
     */
    public synchronized void resumeRequest()
    {
        waitForPreviousCommandCompletion(1000);
        int curState = getState();
        BDJAssert.doAssert(curState == AppProxy.NOT_LOADED
                || m_appProxyRuntimeState != null, "wrong app state!!");

        // hasStarted tells a paused app that ran before from one that was only initialised;
        // resumeBDJApp and startBDJApp take this same monitor again, which Java allows.
        if (curState == AppProxy.PAUSED && m_appProxyRuntimeState.hasStarted) {
            resumeBDJApp();
        } else if (curState == AppProxy.PAUSED) {
            // An initialised app that was never started is started with the parameters kept in the
            // runtime state.
            startBDJApp(m_appProxyRuntimeState.parameters);
        } else {
            BDJTrace.error("wrong app state when calling resumeRequest(): "
                    + getState());
        }
    }

    /**
     * Resumes every thread of the group and, recursively, of its subgroups by reading the private
     * fields threads, groups, nthreads and ngroups of java.lang.ThreadGroup. If the runtime's
     * ThreadGroup has none of these fields, the error is printed and nothing is resumed.
     */
    private void resumeThreadGroup(ThreadGroup threadGroup)
    {
        Class theClass = null;

        try {
            theClass = Class.forName("java.lang.ThreadGroup");
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
            return;
        }

        ThreadGroup threadGroups[] = null;
        Thread theThreads[] = null;
        int ngroups = 0;
        int nthreads = 0;
        Field privateField = null;

        // Reflection runs inside enterMiddleWare, and leaveMiddleWare in the finally block ends
        // that section on every path, including the early returns.
        BDJSecurityManager.getInstance().enterMiddleWare();
        try {

            // For a group with 2 live threads and 1 subgroup this reads nthreads 2 and ngroups 1,
            // so the code below resumes two threads and recurses once.
            privateField = theClass.getDeclaredField("threads");
            privateField.setAccessible(true);
            theThreads = (Thread[]) privateField.get(threadGroup);

            privateField = theClass.getDeclaredField("groups");
            privateField.setAccessible(true);
            threadGroups = (ThreadGroup[]) privateField.get(threadGroup);

            privateField = theClass.getDeclaredField("nthreads");
            privateField.setAccessible(true);
            nthreads = ((Integer) privateField.get(threadGroup)).intValue();

            privateField = theClass.getDeclaredField("ngroups");
            privateField.setAccessible(true);
            ngroups = ((Integer) privateField.get(threadGroup)).intValue();
        } catch (SecurityException e) {
            e.printStackTrace();
            return;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return;
        } finally {
            BDJSecurityManager.getInstance().leaveMiddleWare();
        }

        ThreadGroup[] tmpThreadGroups;
        // Threads are resumed while holding the group's monitor; the subgroups are copied so the
        // recursion runs without holding it.
        synchronized (threadGroup) {
            for (int i = 0; i < nthreads; i++) {
                PortingHelper.getInstance().resumeThread(theThreads[i]);
            }

            // Snapshot of the sub groups, resumed outside the lock
            if (threadGroups != null) {
                tmpThreadGroups = new ThreadGroup[ngroups];
                System.arraycopy(threadGroups, 0, tmpThreadGroups, 0, ngroups);
            } else {
                tmpThreadGroups = null;
            }
        }

        for (int i = 0; i < ngroups; i++) {
            resumeThreadGroup(tmpThreadGroups[i]);
        }
    }

    /**
     * Extracts one class path jar into jarFileLocation; the app's signed flag, taken from whether
     * its application ID lies in the signed range, is stored in the runtime state and passed to
     * the extraction.
     */
    private void securityCheckProcess(String jarPath, String jarFileLocation)
    {
        final String absolutePrefix = "file:///";
        final int subIndex = absolutePrefix.length();
        if (jarPath.startsWith(absolutePrefix)) {
            jarPath = jarPath.substring(subIndex);
        }
        m_appProxyRuntimeState.isAppSigned = BDJSecurityUtil.isAppIDSignedRange(m_appID);

        JarAuthenication.extractJar(jarPath, jarFileLocation, m_appProxyRuntimeState.isAppSigned);
    }

    private void sendStateChangeEvent(int oldState, int newState,
            boolean failed)
    {
        AppID appID = new AppID(m_orgID, m_appID);
        // Events carry the AppProxy registered in the apps database for this OID and AID; if none
        // is registered, no event is sent.
        AppProxy appProxy = AppsDatabase.getAppsDatabase().getAppProxy(appID);
        if (null == appProxy) {
            BDJTrace.info("App-orgID: " + m_orgID + ", App-appID: " + m_appID
                    + " => getAppProxy(appID) returns null");
            return;
        }
        AppStateChangeEvent event = new AppStateChangeEvent(appID, oldState, newState,
                appProxy, failed);

        m_listenerContainer.process(event);
    }

    /**
     * Starts the xlet from any state in which that makes sense, loading it first if needed, and
     * otherwise sends a failed event to STARTED; each start path stores the parameters before
     * startXlet and marks hasStarted after it.
     */
    public synchronized void startBDJApp(String[] parameters)
    {
        waitForPreviousCommandCompletion(1000);
        int curState = getState();
        BDJAssert.doAssert(curState == AppProxy.NOT_LOADED
                || m_appProxyRuntimeState != null, "wrong app state!!");
        if (MainXletContext.getCurrentContext() != null) {
            // This function must be called from the AppManager's thread
            BDJAssert.doAssert(false, "this function must be called from the global context");
        }

        BDJAppNotifyInfo info = new BDJAppNotifyInfo(this);

        // NOT_LOADED runs the full load, creating the runtime state, before the runner can be
        // used.
        if (curState == AppProxy.NOT_LOADED) {
            // Resources have not yet been loaded.
            // This application has not been loaded (or perhaps even initialized)
            // Let's load the resources, and then start the application
            loadResources();

            // Stored before startXlet so that getParameters returns them while the runner starts
            // the xlet.
            m_appProxyRuntimeState.parameters = parameters;
            m_appProxyRuntimeState.appRunner.startXlet(curState, info);
            m_appProxyRuntimeState.hasStarted = true;
        } else if (curState == LoadXletCommand.LOADED) {
            // The class was loaded but not initialized.
            // Start without first initializing.

            // Save parameters and start execution
            m_appProxyRuntimeState.parameters = parameters;
            m_appProxyRuntimeState.appRunner.startXlet(curState, info);
            m_appProxyRuntimeState.hasStarted = true;
        } else if (curState == AppProxy.PAUSED) {
            // The app could be already initialized (resources loaded) but still waiting for the start request
            if (!m_appProxyRuntimeState.hasStarted) {
                // A PAUSED app that was only initialised is started here, which is how
                // resumeRequest starts it with its saved parameters.
                m_appProxyRuntimeState.parameters = parameters;
                m_appProxyRuntimeState.appRunner.startXlet(curState, info);
                m_appProxyRuntimeState.hasStarted = true;
            } else {
                // Already started before: report the resume request as failed
                stateTransition(curState, AppProxy.STARTED, true);
            }
        } else if (curState == AppProxy.STARTED) {
            // Starting a running app is not done again; listeners get a failed event and the state
            // stays STARTED.
            stateTransition(curState, AppProxy.STARTED, true);
        } else if (curState == AppProxy.DESTROYED) {
            BDJTrace.trace("startBDJApp -- this app is already destroyed");
            stateTransition(curState, AppProxy.STARTED, true);
        } else {
            BDJTrace.error("wrong app state when calling startXlet(): "
                    + curState);
            stateTransition(curState, AppProxy.STARTED, true);
        }
    }

    /**
     * Stores newState only when skipTransition is false and a runtime state exists, then always
     * sends an event whose failed flag equals skipTransition. After release, a call with
     * skipTransition false therefore sends a successful event but leaves the state at NOT_LOADED.
     */
    public void stateTransition(int oldState, int newState, boolean skipTransition)
    {
        synchronized (m_appStateLock) {
            if (null == m_appProxyRuntimeState) {
                if (DEBUG) {
                    BDJTrace.info("Application has been released!");
                }
            }

            String successStr = "failed";
            if (m_appProxyRuntimeState != null) {
                if (!skipTransition) {
                    setAppState(newState); // If skipTransition, m_appState will remain unchanged
                    successStr = "succeeded";
                }
            }
            // successStr says succeeded only when the state was actually stored.
            if (DEBUG) {
                BDJTrace.info("state change " + successStr + " : " + this
                        + ", " + oldState + " -> " + newState);
            }
            // Produce an event
            sendStateChangeEvent(oldState, newState, skipTransition);
        }
    }

    public String toString()
    {
        return new StringBuffer("BDJAppProxy (").append(m_orgID).append(", ").append(m_appID).append(", ").append(m_classname).append(")").toString();
    }

    public void vmResumeApp()
    {
        if (m_appProxyRuntimeState == null) {
            if (DEBUG) {
                BDJTrace.trace("the AppProxy runtime state object is null, the app may be not loaded");
            }
            return;
        }

        try {
            // Any Throwable from the reflective resume is traced so callers such as
            // releaseResources keep going.
            resumeThreadGroup(m_appProxyRuntimeState.threadGroup);
        } catch (Throwable t) {
            BDJTrace.trace("resumeThreadGroup() throws an exception");
            t.printStackTrace();
        }
    }

    /**
     * Only threads in the activeCount() snapshot are suspended; threads started later keep
     * running. Locks are taken in the order native lock map, the thread's own native lock, then the
     * security manager's, so a thread holding any of them is not suspended until it lets go.
     */
    public void vmSuspendApp()
    {
        if (m_appProxyRuntimeState == null) {
            if (DEBUG) {
                BDJTrace.trace("the AppProxy runtime state object is null, the app may be not loaded");
            }
            return;
        }

        // Use a snapshot of the application main thread group
        Thread[] list = new Thread[m_appProxyRuntimeState.threadGroup.activeCount()];
        // The array size is fixed by activeCount, so threads created after this point are not in
        // the snapshot and empty slots stay null.
        m_appProxyRuntimeState.threadGroup.enumerate(list);

        // Hold the native lock map while suspending
        synchronized (m_appProxyRuntimeState.xletContext.getXletNativeLockMapLock()) {
            // Suspend the main app thread and its threadgroup
            for (int i = 0; i < list.length; i++) {
                Thread t = list[i];
                if (t == null)
                    continue;
                if (t.isAlive()) {
                    // Before suspending, check that the thread is not using lock
                    synchronized (m_appProxyRuntimeState.xletContext.getXletNativeLock(t)) {
                        // nor inside the security manager, which resumeThreadGroup enters
                        BDJSecurityManager securityManager = BDJSecurityManager.getInstance();
                        synchronized (securityManager) {
                            synchronized (securityManager.getMiddleWareLock()) {
                                PortingHelper.getInstance().suspendThread(t);
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean waitForPreviousCommandCompletion(int timeout)
    {
        // Only waits when a runner exists; a timeout is logged, and callers go on with their
        // command either way.
        if (m_appProxyRuntimeState != null && m_appProxyRuntimeState.appRunner != null) {
            boolean success = m_appProxyRuntimeState.appRunner.waitForCompletion(timeout);
            if (!success) {
                BDJTrace.error("waitForCompletion( " + timeout + " ) timed out");
            }
        }
        return false;
    }
}
