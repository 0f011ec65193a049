/*
 * Moves a STARTED xlet to PAUSED with one primitive call, showing TRANSITION_PAUSING while it
 * runs.
 */
package com.cl.bdj.appmanager;

import org.dvb.application.AppProxy;

/**
 * Pauses a STARTED xlet. On failure it stays STARTED.
 */
class PauseXletCommand extends XletCommand
{
    public PauseXletCommand(XletRunnerContext context, int fromState, BDJAppNotifyInfo notifyInfo)
    {
        super(context, fromState, notifyInfo, "PauseXletCommand");
    }

    public void execute()
    {
        m_context.transitionState = XletRunnerContext.TRANSITION_PAUSING;
        boolean success = BDJPrimitiveCommand.doPauseXlet(m_context);
        m_context.transitionState = success ? AppProxy.PAUSED : m_fromState;
        // PAUSED is always reported as the target, and only the failed flag tells whether it was
        // reached.
        m_notifyInfo.notifyResult(m_fromState, AppProxy.PAUSED, !success);
    }
}
