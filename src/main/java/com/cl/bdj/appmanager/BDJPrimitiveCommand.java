/*
 * Runs the xlet lifecycle steps for one XletRunnerContext. doLoadXlet applies disc-specific
 * settings, builds the class loader and xlet instance, and stores both in the context. The other
 * do methods then call the matching Xlet method on that stored instance. If the stored xlet is
 * null, the resulting NullPointerException is caught by the Throwable handler and reported as
 * false. Every method logs a failure and returns false rather than throwing.
 */
package com.cl.bdj.appmanager;

import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.helper.BDJVFSHelper;
import com.cl.bdj.helper.CUtil;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.jar.BDJSecurityManager;
import com.cl.bdj.util.BDJTrace;

import java.lang.reflect.Method;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletStateChangeException;

/**
 * This class uses command pattern to handle the BD-J primitive
 * command.
 */
class BDJPrimitiveCommand
{
    /**
     * This is read once in the static block, so changing the registry debug setting later does not
     * switch these traces on or off.
     */
    private static final boolean DEBUG_BDJ_PRIMITIVE_COMMAND;
    static {
        DEBUG_BDJ_PRIMITIVE_COMMAND = RegistryHelper.isDebugLogEnabled();
    }

    /*
     *  Apply the disc specific workarounds, chosen by disc id,
     *  application root certificate digest and xlet class.
     */
    private static void checkDoingWorkaround(XletRunnerContext context)
    {
        // This stays false unless one of the four branches that set it matches. It is passed to
        // setJITOffSwitch at the end of every call, so loading a non-matching application passes
        // false.
        boolean enablePatch = false;
        // The disc id and the root-certificate digest are compared as exact strings against fixed
        // values. The branches form one else-if chain, so at most one of them applies per load,
        // tested in the order written.
        String discName = BDJTitleInfoHelper.getCurrentDiscIdFromC();
        String appCertDigest = BDJVFSHelper.getInstance().getAppRootCertDigest();

        // workaround for Guardian
        if ("com.disney.ui.Starter".equals(context.xletContext.getMainClassname())
            && "m9LbSMiy/xTHR0dlhJfYl81IqOE=".equals(appCertDigest)
            && "44697363203100000000000000000000".equals(discName)) {

            BDJTrace.trace("Warning!! Workaround for Guardian");
            try {
                Class qtGraphicsClass = Class.forName("java.awt.QtGraphics");
                // getDeclaredMethod also finds a non-public method, and setAccessible then makes
                // it callable. invoke gets null as its target, so the method is called as a static
                // method. Any reflection failure is only printed, and loading continues.
                Method enableWorkaroundGuardianMethod = qtGraphicsClass.
                    getDeclaredMethod("EnableWorkaroundGuardian", boolean.class);
                enableWorkaroundGuardianMethod.setAccessible(true);
                enableWorkaroundGuardianMethod.invoke(null, new Boolean(true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // workaround for Chicken Little
        else if (discName.equals("44697363203100000000000000000000") &&
                 context.className.equalsIgnoreCase("com.disney.ui.Starter")) {
            BDJTrace.trace("Warning!! Workaround for Chicken Little");
            try {
                Class qtGraphicsClass = Class.forName("java.awt.QtGraphics");
                // getMethod with a null parameter-type array looks up a public method that takes
                // no arguments.
                Method enableLimitSpeedModeMethod = qtGraphicsClass.getMethod("EnableLimitSpeedMode", (Class[])null);
                enableLimitSpeedModeMethod.setAccessible(true);
                enableLimitSpeedModeMethod.invoke(null, (Object[])null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // workaround for 3:10 to Yuma, Across The Universe,
        // The Rundown (2003) and Good Luck Chuck(HLDS)
        else if (("333a313020546f2059756d61204e4100".equals(discName)
            || "41545520503420302020000000000000".equals(discName)
            || "7fff766952554e444f574e5f50310000".equals(discName)
            || (("7fff7669474c43503100000000000000".equals(discName)
            || "7fff766952554e444f574e5f50310400".equals(discName))
            && "8qHUKDSjCDV6EKZ7O0yIZl3H124=".equals(appCertDigest)))
            && ("bd".equals(context.className)
            && 16384 == context.xletContext.getAID())) {
            BDJTrace.trace("Warning!! Workaround for 3:10 to Yuma/Across The Universe/The Rundown(2003)/Good Luck Chuck(HLDS)");
            // These properties are set for the whole process, and nothing in this class clears
            // them again. They therefore stay in effect for applications loaded afterwards.
            System.setProperty("bluray.rccapability.release", "YES");
            System.setProperty("bluray.rccapability.holdandrelease", "NO");
            System.setProperty("bluray.rccapability.repeatonhold", "YES");
        }
        // workaround for Almost Famous
        else if ("7fff7669414c4d4f535446414d503200".equals(discName)
               && "8qHUKDSjCDV6EKZ7O0yIZl3H124=".equals(appCertDigest)
               && 16384 == context.xletContext.getAID()
               && "bd".equals(context.className)
               && 2147448425 == context.xletContext.getOID()) {
            BDJTrace.trace("Warning!! Workaround for Almost Famous");
            System.setProperty("bluray.rccapability.release", "YES");
            System.setProperty("bluray.rccapability.holdandrelease", "NO");
            System.setProperty("bluray.rccapability.repeatonhold", "YES");
        }
        // these titles run with the JIT compiler switched off
        else if ("7fff1192000000000000000000000001".equals(discName)
                 && "1fJawrqRYVvyAZa2yhCS5Tme/SU=".equals(appCertDigest)
                 && "com.thomson.bluray.bdjive.xlet.Xlet".equals(context.className)) {
            enablePatch = true;
        }
        else if ("2893ef50766c46d19f5c7139ba88297c".equals(discName)
                 && "O0wA1MwQiwse9vq1sVG7xrKzByo=".equals(appCertDigest)
                 && "com.thomson.bluray.bdjive.xlet.Xlet".equals(context.className)) {
            enablePatch = true;
        }
        else if ("44697363203100000000000000000000".equals(discName)
                 && "lNhD7ORhJQqi39lEZHA7K8XKFdU=".equals(appCertDigest)
                 && "com.thomson.bluray.bdjive.xlet.Xlet".equals(context.className)) {
            enablePatch = true;
        }
        else if ("0".equals(discName)
                 && "O0wA1MwQiwse9vq1sVG7xrKzByo=".equals(appCertDigest)
                 && "com.thomson.bluray.bdjive.xlet.Xlet".equals(context.className)) {
            enablePatch = true;
        }
        // read/connect timeout set as 0 (wait forever) for this title
        else if ("7fff4c47000100100100000000000000".equals(discName)
                 && "GSdv1tpTkmDNpv54+AzzlKBQlEI=".equals(appCertDigest)
                 && "bd".equals(context.className)
                 && 2147437639 == context.xletContext.getOID()
                 && 16384 == context.xletContext.getAID()) {
            System.setProperty("sun.net.client.defaultReadTimeout", "0");
            System.setProperty("sun.net.client.defaultConnectTimeout", "0");
        }
        else {
            // This branch is reached only when no earlier branch matched. A load that takes any
            // other branch leaves the timeout properties at whatever values they already had. The
            // values are in milliseconds, so 30000 is 30 seconds.
            System.setProperty("sun.net.client.defaultReadTimeout", "30000");
            System.setProperty("sun.net.client.defaultConnectTimeout", "30000");
        }

        CUtil.setJITOffSwitch(enablePatch);
    }

    /**
     * call the loadXlet procedure.
     *
     * @param context it contains a related Xlet's necessary data
     *
     * @return return true if the primitive command is processed
     * successfully, or else return false.
     */
    public static boolean doLoadXlet(XletRunnerContext context)
    {
        // This starts true and is cleared when the xlet cannot be created or when any step throws.
        boolean loadSuccess = true;
        if (DEBUG_BDJ_PRIMITIVE_COMMAND) {
            BDJTrace.info("load BD-J app : " + context.className);
        }
        // The matching leaveMiddleWare is in the finally block, so it runs even when loading
        // throws.
        BDJSecurityManager.getInstance().enterMiddleWare();
        try {

            // check Workarounds
            checkDoingWorkaround(context);

            // The loader is stored in the shared context even if creating the xlet afterwards
            // fails. The runner's getClassLoader and the later commands read it from the context.
            context.classLoader =
                BDJAppUtil.createClassLoader(context.classRoot, context.xletContext);
            context.xlet =
                (Xlet) BDJAppUtil.createXletInstance(context.classLoader, context.className);
            // A null instance counts as a failure, but no exception is logged for it.
            if (context.xlet == null) {
                loadSuccess = false;
            }
        }catch (Throwable t){
                loadSuccess = false;

                BDJTrace.error("caught exception when it's loading the xlet");

                t.printStackTrace();
        }finally{
                BDJSecurityManager.getInstance().leaveMiddleWare();
        }

        if (DEBUG_BDJ_PRIMITIVE_COMMAND) {
            BDJTrace.info("load BD-J app ended : " + context.className);
        }
        return loadSuccess;
    }

    /**
     * call the initXlet procedure.
     *
     * @param context it contains a related Xlet's necessary data
     *
     * @return return true if the primitive command is processed
     * successfully, or else return false.
     */
    public static boolean doInitXlet(XletRunnerContext context)
    {
        boolean initSuccess = true;

        if (DEBUG_BDJ_PRIMITIVE_COMMAND) {
            BDJTrace.info("init BD-J app : " + context.xletContext.getMainClassname());
        }

        //call Java method on Java side.
        try {
            // Any throwable is reported as false. XletStateChangeException gets its own log
            // message, which leaves out the exception text.
            context.xlet.initXlet(context.xletContext);
        } catch (XletStateChangeException se){
            initSuccess = false;

            BDJTrace.error("initXlet throws XletStateChangeException: "+
                           context.xletContext.getMainClassname());
            se.printStackTrace();
        } catch (Throwable t){
            initSuccess = false;

            BDJTrace.error("initXlet throws exception: "+
                           context.xletContext.getMainClassname() +
                           ", " + t );
            t.printStackTrace();
        }
        if (DEBUG_BDJ_PRIMITIVE_COMMAND) {
            BDJTrace.info("init BD-J app ended: " + context.xletContext.getMainClassname());
        }
        return initSuccess;
    }

    /**
     * call the startXlet procedure.
     *
     * @param context it contains a related Xlet's necessary data
     *
     * @return return true if the primitive command is processed
     * successfully, or else return false.
     */
    public static boolean doStartXlet(XletRunnerContext context)
    {
        boolean startSuccess = true;
        if (DEBUG_BDJ_PRIMITIVE_COMMAND) {
            BDJTrace.info("start BD-J app : " + context.xletContext.getMainClassname());
        }

        // call java method on Java side.
        try {
            context.xlet.startXlet();
        } catch (OutOfMemoryError e) {
            BDJTrace.error("OutOfMemory => GC and try to start again!");
            System.gc();
            return doStartXlet(context);
        } catch (XletStateChangeException se) {
            startSuccess = false;

            BDJTrace.error("startXlet throws XletStateChangeException: "+
                           context.xletContext.getMainClassname());
            se.printStackTrace();
        } catch (Throwable t){
            startSuccess = false;

            BDJTrace.error("startXlet throws exception: " +
                           context.xletContext.getMainClassname() + ", " + t);
            t.printStackTrace();
        }
        if (DEBUG_BDJ_PRIMITIVE_COMMAND) {
            BDJTrace.info("start BD-J app ended: " + context.xletContext.getMainClassname());
        }
        return startSuccess;
    }

    /**
     * call the pauseXlet procedure.
     *
     * @param context it contains a related Xlet's necessary data
     *
     * @return return true if the primitive command is processed
     * successfully, or else return false.
     */
    public static boolean doPauseXlet(XletRunnerContext context)
    {
        boolean pauseSuccess = true;

        if (DEBUG_BDJ_PRIMITIVE_COMMAND) {
            BDJTrace.info("pause BD-J app : " + context.xletContext.getMainClassname());
        }


        //call Java method on Java side.
        try {
            // pauseXlet declares no checked exception, so a single Throwable handler covers every
            // failure.
            context.xlet.pauseXlet();
        } catch (Throwable t){
            pauseSuccess = false;

            BDJTrace.error("pauseXlet throws exception: " +
                           context.xletContext.getMainClassname() + ", " + t );
            t.printStackTrace();
        }

        if (DEBUG_BDJ_PRIMITIVE_COMMAND) {
            BDJTrace.info("pause BD-J app ended: " + context.xletContext.getMainClassname());
        }

        return pauseSuccess;
    }

    /**
     * call the destroyXlet procedure.
     *
     * @param context it contains a related Xlet's necessary data
     * @param forced unConditionally @link {javax.tv.xlet.Xlet#destroyXlet}
     *
     * @return return true if the primitive command is processed
     * successfully, or else return false.
     */
    public static boolean doDestroyXlet(XletRunnerContext context, boolean forced)
    {
        boolean destroySuccess = true;

        if (DEBUG_BDJ_PRIMITIVE_COMMAND) {
            BDJTrace.info("destroy BD-J app : " + context.xletContext.getMainClassname());
        }


        // This undoes the mode turned on at load, using the same disc id and case-insensitive
        // class test, before the xlet's own destroyXlet runs. A reflection failure here is only
        // logged by its message.
        String discName = BDJTitleInfoHelper.getCurrentDiscIdFromC();

        // workaround for Chicken Little
        if (discName.equals("44697363203100000000000000000000") &&
            context.className.equalsIgnoreCase("com.disney.ui.Starter")) {
            BDJTrace.trace("Warning!! Workaround for Chicken Little");
            try {
                Class qtGraphicsClass = Class.forName("java.awt.QtGraphics");
                Method disableLimitSpeedModeMethod = qtGraphicsClass.getMethod("DisableLimitSpeedMode", (Class[])null);
                disableLimitSpeedModeMethod.setAccessible(true);
                disableLimitSpeedModeMethod.invoke(null, (Object[])null);
            } catch (Exception e) {
                BDJTrace.error(e.getMessage());
            }
        }

        //call Java method on Java side.
        try {
            // The forced flag is passed to the xlet unchanged.
            context.xlet.destroyXlet(forced);
        } catch (XletStateChangeException se){
            destroySuccess = false;

            BDJTrace.error("destroyXlet throws XletStateChangeException: " +
                           context.xletContext.getMainClassname());
            se.printStackTrace();
        } catch (Throwable t){
            destroySuccess = false;

            BDJTrace.error("destroyXlet throws exception: "+
                           context.xletContext.getMainClassname() + ", " + t);
            t.printStackTrace();
        } finally {
            // The collection runs in finally, so it happens after both a successful and a failed
            // destroy.
            System.gc();
        }

        if (DEBUG_BDJ_PRIMITIVE_COMMAND) {
            BDJTrace.info("destroy BD-J app ended: " + context.xletContext.getMainClassname());
        }

        return destroySuccess;
    }
}
