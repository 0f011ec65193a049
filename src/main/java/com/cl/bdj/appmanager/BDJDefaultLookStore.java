package com.cl.bdj.appmanager;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-xlet cache of the default HAVi looks, dropped when the xlet context is released.
 */
public class BDJDefaultLookStore
{
    private final Map m_looks = new HashMap();

    public void releaseDefaultLooks()
    {
        synchronized (m_looks) {
            m_looks.clear();
        }
    }
}
