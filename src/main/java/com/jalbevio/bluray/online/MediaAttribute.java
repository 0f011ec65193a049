/*
 * Returns the volume ID and PMSN by forwarding to the message helper singleton, which is fetched
 * once at construction.
 */
package com.jalbevio.bluray.online;

import com.cl.bdj.helper.BDJMessageHelper;

public final class MediaAttribute
{
    private BDJMessageHelper m_AACSHelper = null;

    public MediaAttribute()
    {
        m_AACSHelper = BDJMessageHelper.getInstance();
    }

    public byte[] getVolumeID()
    {
        return m_AACSHelper.getVolumeID();
    }

    public byte[] getPMSN()
    {
        return m_AACSHelper.getPMSN();
    }
}
