package com.cl.bdj.appmanager;

import com.cl.bdj.event.BDJEventQueue;
import com.cl.bdj.event.BDJSystemEventObject;
import com.cl.bdj.util.BDJTrace;

import org.dvb.application.AppProxy;

/**
 * Carries the result of one lifecycle command back to its proxy. A command reports on its runner
 * thread, inside execute(), so the proxy's state is settled before the runner takes the next
 * command.
 */
class BDJAppNotifyInfo
{
    private final XletCommandInterface m_target;

    public BDJAppNotifyInfo(XletCommandInterface target)
    {
        m_target = target;
    }

    /**
     * A successful move to DESTROYED also queues the release of the app's resources on the system
     * queue: the proxy cannot be released from the runner thread it owns.
     */
    public void notifyResult(int fromState, int toState, boolean failed)
    {
        m_target.stateTransition(fromState, toState, failed);
        if (toState == AppProxy.DESTROYED && !failed) {
            BDJEventQueue.postSystemEvent(new ReleaseEvent(m_target));
        }
    }

    public String toString()
    {
        return "BDJAppNotifyInfo(" + m_target + ")";
    }

    private static class ReleaseEvent implements BDJSystemEventObject
    {
        private final XletCommandInterface m_target;

        ReleaseEvent(XletCommandInterface target)
        {
            m_target = target;
        }

        public void callEvent()
        {
            // The app may have been released (or even loaded again) meanwhile.
            if (m_target.getState() == AppProxy.DESTROYED) {
                m_target.release();
            } else {
                BDJTrace.trace("skip release, the app is no longer destroyed: " + m_target);
            }
        }
    }
}
