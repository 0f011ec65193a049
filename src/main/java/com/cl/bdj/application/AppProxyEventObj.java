/*
 * Holds one application command, made of a type code, the two ids, the arguments and the forced
 * flag, all fixed at construction. When callEvent() runs, the type code selects exactly one method
 * on the application manager singleton, and the ids are passed to it unchanged.
 */
package com.cl.bdj.application;

import com.cl.bdj.appmanager.BDJAppManager;
import com.cl.bdj.event.BDJSystemEventObject;
import com.cl.bdj.util.BDJAssert;

/**
 * An application proxy command, queued as a system event and
 * carried out on the application manager by callEvent().
 */
class AppProxyEventObj implements BDJSystemEventObject
{
    /**
     * These codes are read by callEvent(). A value outside 0 to 6 falls to the default branch and
     * fails the assertion, and no manager call is made.
     */
    public static final int APP_START = 0;
    public static final int APP_START_ARGS = 1;
    public static final int APP_STOP = 2;
    public static final int APP_PAUSE = 3;
    public static final int APP_RESUME = 4;
    public static final int APP_LOAD = 5;
    public static final int APP_INIT = 6;

    private int m_oid;
    private int m_aid;
    private int m_type;
    private String[] m_args;
    private boolean m_forced;

    AppProxyEventObj(int oid, int aid, int type, String[] args, boolean forced)
    {
        m_oid = oid;
        m_aid = aid;
        m_type = type;
        m_args = args;
        m_forced = forced;
    }

    public void callEvent()
    {
        BDJAppManager appManager = BDJAppManager.getAppManager();

        switch (m_type) {
          case APP_START:
            // A plain start ignores m_args and passes an empty array, so only APP_START_ARGS
            // forwards the stored arguments.
            appManager.startBDJApp(m_oid, m_aid, new String[]{});
            break;
          case APP_START_ARGS:
            appManager.startBDJApp(m_oid, m_aid, m_args);
            break;
          case APP_STOP:
            // m_forced is read only here; the other command types ignore it.
            appManager.destroyBDJApp(m_oid, m_aid, m_forced);
            break;
          case APP_PAUSE:
            appManager.pauseBDJApp(m_oid, m_aid);
            break;
          case APP_RESUME:
            appManager.resumeBDJApp(m_oid, m_aid);
            break;
          case APP_LOAD:
            appManager.loadBDJApp(m_oid, m_aid);
            break;
          case APP_INIT:
            appManager.initBDJApp(m_oid, m_aid);
            break;
          default:
            BDJAssert.doAssert(false, "unknown AppProxy action type");
        }
    }
}
