/*
 * Forwards permission calls to the message helper singleton fetched at construction. setPermission
 * also passes the title id given at construction, and it rejects null input before the helper is
 * called.
 */
package com.jalbevio.bluray.online;

import com.cl.bdj.helper.BDJMessageHelper;

public final class EnablePermission
{
    private BDJMessageHelper m_AACSHelper = null;
    private int m_TitleID = -1;

    public EnablePermission(int titleId)
    {
        m_AACSHelper = BDJMessageHelper.getInstance();
        m_TitleID = titleId;
    }

    public byte[] getNonce()
    {
        return m_AACSHelper.getNonce();
    }

    public boolean setPermission(byte[] vp) throws NullPointerException
    {
        if (null == vp) {
            throw new NullPointerException("[EnablePermission.setPermission()] arguments are null");
        }
        return m_AACSHelper.setPermission(m_TitleID, vp);
    }

    public boolean checkPermission()
    {
        return m_AACSHelper.checkPermission();
    }
}
