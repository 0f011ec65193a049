/*
 * Steps fall through by state: NOT_LOADED loads and then counts as the loaded state 5, state 5
 * initialises, and every path ends with the start call. From PAUSED only the start step runs.
 */
package com.cl.bdj.appmanager;

import org.dvb.application.AppProxy;

/**
 * Starts the xlet, first loading and initialising it as its state requires: from NOT_LOADED, from
 * the loaded state 5, or from PAUSED when it was initialised but never started.
 */
class StartXletCommand extends XletCommand
{
    public StartXletCommand(XletRunnerContext context, int fromState, BDJAppNotifyInfo notifyInfo)
    {
        super(context, fromState, notifyInfo, "StartXletCommand");
    }

    public void execute()
    {
        int state = m_fromState;
        if (state == AppProxy.NOT_LOADED) {
            m_context.transitionState = XletRunnerContext.TRANSITION_LOADING;
            if (!BDJPrimitiveCommand.doLoadXlet(m_context)) {
                // Every failure reports m_fromState, the state the command began in, not any
                // intermediate state.
                LoadXletCommand.abort(m_context, m_fromState, AppProxy.STARTED, m_notifyInfo, false);
                return;
            }
            // Changes only the local state, so the next block also initialises: NOT_LOADED goes
            // through load, init and start.
            state = LoadXletCommand.LOADED;
        }
        if (state == LoadXletCommand.LOADED) {
            m_context.transitionState = XletRunnerContext.TRANSITION_INITITALING;
            if (!BDJPrimitiveCommand.doInitXlet(m_context)) {
                LoadXletCommand.abort(m_context, m_fromState, AppProxy.STARTED, m_notifyInfo, false);
                return;
            }
        }
        m_context.transitionState = XletRunnerContext.TRANSITION_STARTING;
        if (!BDJPrimitiveCommand.doStartXlet(m_context)) {
            // This is the only call passing true: the xlet has been initialised, so abort
            // force-destroys it before reporting DESTROYED.
            LoadXletCommand.abort(m_context, m_fromState, AppProxy.STARTED, m_notifyInfo, true);
            return;
        }
        m_context.transitionState = AppProxy.STARTED;
        m_notifyInfo.notifyResult(m_fromState, AppProxy.STARTED, false);
    }
}
