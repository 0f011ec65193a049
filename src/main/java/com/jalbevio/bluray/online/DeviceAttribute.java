/*
 * Returns the device binding ID by forwarding to the message helper singleton, which is fetched
 * once at construction.
 */
package com.jalbevio.bluray.online;

import com.cl.bdj.helper.BDJMessageHelper;

public final class DeviceAttribute
{
    private BDJMessageHelper m_AACSHelper = null;

    public DeviceAttribute()
    {
        m_AACSHelper = BDJMessageHelper.getInstance();
    }

    public byte[] getDeviceBindingID()
    {
        return m_AACSHelper.getDeviceBindingID();
    }
}
