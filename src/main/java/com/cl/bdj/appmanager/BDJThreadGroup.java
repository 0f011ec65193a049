package com.cl.bdj.appmanager;

import com.cl.bdj.util.BDJTrace;

/**
 * A thread group for a BD-J application, holding the application's
 * xlet context.
 */
class BDJThreadGroup extends ThreadGroup
{
    private MainXletContext m_context;

    /**
     * Threads in this group can reach this context through getXletContext.
     */
    public BDJThreadGroup(ThreadGroup parent, String name, MainXletContext context)
    {
        super(parent, name);

        m_context = context;
    }

    /**
     * get MainXletContext of BDJ application.
     *
     * @return return a MainXletContext
     */
    public MainXletContext getXletContext()
    {
        return m_context;
    }

    /**
     * Does nothing.
     */
    public void dispose()
    {
    }

    /**
     * Called by the JVM when a thread of this group dies from an
     * uncaught exception.
     *
     * @param t a responsible thread
     * @param e a exception
     */
    public void uncaughtException(Thread t, Throwable e)
    {
        // ThreadDeath is only traced. Any other throwable is printed here and then passed to the
        // default ThreadGroup handling, so it may be reported twice.
        if (e instanceof ThreadDeath) {
            BDJTrace.trace("caught ThreadDeath on thread: " + t);
        } else {
            e.printStackTrace();
            super.uncaughtException(t, e);
        }
    }
}
