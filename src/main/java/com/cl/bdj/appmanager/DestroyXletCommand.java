package com.cl.bdj.appmanager;

import org.dvb.application.AppProxy;

/**
 * Destroys the xlet. A forced destroy has no notifier: the proxy itself forces DESTROYED once the
 * command is done or has timed out. A refused (non-forced) destroy leaves the state unchanged.
 */
class DestroyXletCommand extends XletCommand
{
    private final boolean m_forced;

    public DestroyXletCommand(XletRunnerContext context, int fromState, BDJAppNotifyInfo notifyInfo,
            boolean forced)
    {
        super(context, fromState, notifyInfo, "DestroyXletCommand");
        m_forced = forced;
    }

    public void execute()
    {
        m_context.transitionState = XletRunnerContext.TRANSITION_DESTROYING;
        // No instance (the class was never created) leaves nothing to call.
        boolean success = m_context.xlet == null
                || BDJPrimitiveCommand.doDestroyXlet(m_context, m_forced);
        if (m_forced || success) {
            m_context.transitionState = AppProxy.DESTROYED;
        } else {
            m_context.transitionState = m_fromState;
        }
        if (m_notifyInfo != null) {
            m_notifyInfo.notifyResult(m_fromState, AppProxy.DESTROYED, !(m_forced || success));
        }
    }
}
