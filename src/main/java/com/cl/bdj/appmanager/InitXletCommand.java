/*
 * Initialises the xlet, first loading it when the command began at NOT_LOADED. transitionState is
 * set to a transitional value before each primitive call, so the proxy can see which step is
 * running. If any step fails, the command hands off to LoadXletCommand.abort with PAUSED as the
 * failed target.
 */
package com.cl.bdj.appmanager;

import org.dvb.application.AppProxy;

/**
 * Initialises the xlet (loading it first from NOT_LOADED); an initialised xlet is PAUSED.
 */
class InitXletCommand extends XletCommand
{
    public InitXletCommand(XletRunnerContext context, int fromState, BDJAppNotifyInfo notifyInfo)
    {
        super(context, fromState, notifyInfo, "InitXletCommand");
    }

    public void execute()
    {
        if (m_fromState == AppProxy.NOT_LOADED) {
            m_context.transitionState = XletRunnerContext.TRANSITION_LOADING;
            if (!BDJPrimitiveCommand.doLoadXlet(m_context)) {
                LoadXletCommand.abort(m_context, m_fromState, AppProxy.PAUSED, m_notifyInfo, false);
                return;
            }
        }
        m_context.transitionState = XletRunnerContext.TRANSITION_INITITALING;
        if (!BDJPrimitiveCommand.doInitXlet(m_context)) {
            // Passing false makes abort skip the forced destroy call even though the load had
            // succeeded.
            LoadXletCommand.abort(m_context, m_fromState, AppProxy.PAUSED, m_notifyInfo, false);
            return;
        }
        m_context.transitionState = AppProxy.PAUSED;
        m_notifyInfo.notifyResult(m_fromState, AppProxy.PAUSED, false);
    }
}
