/*
 * Moves a PAUSED xlet back to STARTED through the same start primitive a first start uses, marked
 * by TRANSITION_RESUMING instead.
 */
package com.cl.bdj.appmanager;

import org.dvb.application.AppProxy;

/**
 * Resumes a PAUSED xlet by calling startXlet again. On failure it stays PAUSED.
 */
class ResumeXletCommand extends XletCommand
{
    public ResumeXletCommand(XletRunnerContext context, int fromState, BDJAppNotifyInfo notifyInfo)
    {
        super(context, fromState, notifyInfo, "ResumeXletCommand");
    }

    public void execute()
    {
        m_context.transitionState = XletRunnerContext.TRANSITION_RESUMING;
        boolean success = BDJPrimitiveCommand.doStartXlet(m_context);
        // On failure the state returns to m_fromState, and STARTED is still reported as the
        // target, flagged as failed.
        m_context.transitionState = success ? AppProxy.STARTED : m_fromState;
        m_notifyInfo.notifyResult(m_fromState, AppProxy.STARTED, !success);
    }
}
