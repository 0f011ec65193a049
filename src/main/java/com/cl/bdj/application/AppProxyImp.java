/*
 * Wraps one application as a DVB-J proxy that holds nothing but its organisation and application
 * id pair. Each life-cycle method packs the pair, a request type, optional arguments and a forced
 * flag into one AppProxyEventObj. The call therefore returns before the app changes state, so
 * callers learn the outcome from state-change events or getState.
 */
package com.cl.bdj.application;

import com.cl.bdj.appmanager.BDJAppManager;
import com.cl.bdj.event.BDJEventQueue;

import org.dvb.application.AppStateChangeEventListener;
import org.dvb.application.DVBJProxy;

/**
 * The AppProxy that the apps database hands out. Life-cycle requests run on the system event
 * queue; state and listeners go straight to the application manager.
 */
public class AppProxyImp implements DVBJProxy
{
    private final int m_oid;
    private final int m_aid;

    public AppProxyImp(int oid, int aid)
    {
        m_oid = oid;
        m_aid = aid;
    }

    public int getState()
    {
        // Looks up the manager's proxy without creating one, so an app that has never been
        // commanded or listened to reports NOT_LOADED.
        return BDJAppManager.getAppManager().getAppState(m_oid, m_aid);
    }

    public void start()
    {
        post(AppProxyEventObj.APP_START, null, false);
    }

    public void start(String[] args)
    {
        post(AppProxyEventObj.APP_START_ARGS, args, false);
    }

    public void stop(boolean forced)
    {
        // Only stop carries the forced flag; every other request passes false.
        post(AppProxyEventObj.APP_STOP, null, forced);
    }

    public void pause()
    {
        post(AppProxyEventObj.APP_PAUSE, null, false);
    }

    public void resume()
    {
        post(AppProxyEventObj.APP_RESUME, null, false);
    }

    public void load()
    {
        post(AppProxyEventObj.APP_LOAD, null, false);
    }

    public void init()
    {
        post(AppProxyEventObj.APP_INIT, null, false);
    }

    public void addAppStateChangeEventListener(AppStateChangeEventListener listener)
    {
        // Unlike removal, adding a listener lets the manager create the proxy on first use; if the
        // apps database lacks the app, that only logs an error.
        BDJAppManager.getAppManager().addAppStateChangeEventListener(m_oid, m_aid, listener);
    }

    public void removeAppStateChangeEventListener(AppStateChangeEventListener listener)
    {
        BDJAppManager.getAppManager().removeAppStateChangeEventListener(m_oid, m_aid, listener);
    }

    private void post(int type, String[] args, boolean forced)
    {
        BDJEventQueue.postSystemEvent(new AppProxyEventObj(m_oid, m_aid, type, args, forced));
    }

    public String toString()
    {
        // Ids are shown in hex: oid 10 and aid 16 give "AppProxyImp (a, 10)".
        return "AppProxyImp (" + Integer.toHexString(m_oid) + ", " + Integer.toHexString(m_aid) + ")";
    }
}
