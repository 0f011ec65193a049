package com.cl.bdj.appmanager;

import org.dvb.application.AppProxy;

/**
 * Loads the xlet class and creates the instance: NOT_LOADED to the loaded state 5.
 */
class LoadXletCommand extends XletCommand
{
    /** The private "class loaded, not initialised" state. */
    static final int LOADED = 5;

    public LoadXletCommand(XletRunnerContext context, int fromState, BDJAppNotifyInfo notifyInfo)
    {
        super(context, fromState, notifyInfo, "LoadXletCommand");
    }

    public void execute()
    {
        m_context.transitionState = XletRunnerContext.TRANSITION_LOADING;
        if (!BDJPrimitiveCommand.doLoadXlet(m_context)) {
            abort(m_context, m_fromState, LOADED, m_notifyInfo, false);
            return;
        }
        m_context.transitionState = LOADED;
        m_notifyInfo.notifyResult(m_fromState, LOADED, false);
    }

    /**
     * A failed load, init or start reports the failure, then ends the xlet in DESTROYED so that
     * its resources are released (the proxy can then be loaded again). An xlet that was already
     * initialised is destroyed unconditionally first.
     */
    static void abort(XletRunnerContext context, int fromState, int toState,
            BDJAppNotifyInfo notifyInfo, boolean initialized)
    {
        if (initialized) {
            context.transitionState = XletRunnerContext.TRANSITION_DESTROYING;
            BDJPrimitiveCommand.doDestroyXlet(context, true);
        }
        context.transitionState = AppProxy.DESTROYED;
        notifyInfo.notifyResult(fromState, toState, true);
        notifyInfo.notifyResult(fromState, AppProxy.DESTROYED, false);
    }
}
