package com.cl.bdj.appmanager;

import java.util.HashMap;
import java.util.Map;

/**
 * Inter-xlet communication registry: the objects each xlet context has exported, dropped when the
 * context is released.
 */
public class IxcRegistryImpl
{
    private static final IxcRegistryImpl s_instance = new IxcRegistryImpl();

    // MainXletContext -> its exported bindings
    private final Map m_bindings = new HashMap();

    private IxcRegistryImpl()
    {
    }

    public static IxcRegistryImpl getInstance()
    {
        return s_instance;
    }

    public void removeBinding(MainXletContext context)
    {
        synchronized (m_bindings) {
            m_bindings.remove(context);
        }
    }
}
