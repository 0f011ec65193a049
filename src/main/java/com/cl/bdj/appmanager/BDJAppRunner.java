/*
 * Turns each xlet lifecycle step into a command object bound to this runner's context and hands it
 * to the inherited sendCommand. Each method reports only whether that hand-off succeeded. The
 * methods are synchronized, so callers sharing one runner submit their commands one at a time. The
 * class loader it exposes is the one doLoadXlet stores in the shared context when the load command
 * runs.
 */
package com.cl.bdj.appmanager;

import com.cl.bdj.event.BDJCommandRunner;
import com.cl.bdj.util.BDJTrace;

final class BDJAppRunner extends BDJCommandRunner
{
    /**
     * Every command this runner sends gets this same context object. doLoadXlet writes the loader
     * and xlet instance into it, and later commands and getClassLoader read them back from it.
     */
    private final XletRunnerContext m_runnerContext;

    public BDJAppRunner(XletRunnerContext context)
    {
        super(context.toString(), "AppRunner");
        m_runnerContext = context;
    }

    public synchronized boolean loadXlet(int type,
                                         BDJAppNotifyInfo notifyInfo)
    {
        // A false result from sendCommand is logged and returned as false, with no retry. Every
        // command except a forced destroy passes 0 as the timeout.
        if (!sendCommand(new LoadXletCommand(m_runnerContext, type, notifyInfo), 0)) {
            BDJTrace.error("sendCommand failed");
            return false;
        }
        return true;
    }

    public synchronized boolean initXlet(int type,
                                         BDJAppNotifyInfo notifyInfo)
    {
        if (!sendCommand(new InitXletCommand(m_runnerContext, type, notifyInfo), 0)) {
            BDJTrace.error("sendCommand failed");
            return false;
        }
        return true;
    }

    public synchronized boolean startXlet(int type,
                                          BDJAppNotifyInfo notifyInfo)
    {
        if (!sendCommand(new StartXletCommand(m_runnerContext, type, notifyInfo), 0)) {
            BDJTrace.error("sendCommand failed");
            return false;
        }
        return true;
    }

    public synchronized boolean resumeXlet(int type,
                                           BDJAppNotifyInfo notifyInfo)
    {
        if (!sendCommand(new ResumeXletCommand(m_runnerContext, type, notifyInfo), 0)) {
            BDJTrace.error("sendCommand failed");
            return false;
        }
        return true;
    }

    public synchronized boolean pauseXlet(int type,
                                          BDJAppNotifyInfo notifyInfo)
    {
        if (!sendCommand(new PauseXletCommand(m_runnerContext, type, notifyInfo), 0)) {
            BDJTrace.error("sendCommand failed");
            return false;
        }
        return true;
    }

    public synchronized boolean destroyXlet(boolean forced, int type,
                                            BDJAppNotifyInfo notifyInfo)
    {
        // a forced destroy waits at most one second for the command
        int timeout = 0;
        if (forced)
            timeout = 1000;
        if (!sendCommand(new DestroyXletCommand(m_runnerContext, type, notifyInfo, forced), timeout)) {
            BDJTrace.error("sendCommand failed");
            return false;
        }
        return true;
    }

    public ClassLoader getClassLoader()
    {
        // This reads the field that doLoadXlet fills in, so the value depends on whether the load
        // command has already run.
        return m_runnerContext.classLoader;
    }
}
