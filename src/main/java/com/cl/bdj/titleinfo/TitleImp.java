package com.cl.bdj.titleinfo;

import com.cl.bdj.util.BDJAssert;

import javax.tv.locator.Locator;
import javax.tv.service.ServiceNumber;
import javax.tv.service.ServiceType;

import org.bluray.net.BDLocator;
import org.bluray.ti.PlayList;
import org.bluray.ti.Title;

/**
 * A title, identified by its number. The default playlist (-1 for none) is the one a selection
 * of this title starts with.
 */
public class TitleImp implements Title, ServiceNumber {
	private int m_nTitleNumber;
	private int m_nDefaultPlayListID = -1;

	public TitleImp(int titleNumber) {
		m_nTitleNumber = titleNumber;
	}

	public void setDefaultPlayListID(int playListId) {
		m_nDefaultPlayListID = playListId;
	}

	public int getDefaultPlayListID() {
		return m_nDefaultPlayListID;
	}

	public int getServiceNumber() {
		return m_nTitleNumber;
	}

	/**
	 * The title locator, e.g. "bd://3".
	 */
	public Locator getLocator() {
		try {
			return new BDLocator(null, m_nTitleNumber, -1, -1, -1, null);
		} catch (org.davic.net.InvalidLocatorException e) {
			BDJAssert.doAssert(false, "invalid title number " + m_nTitleNumber);
			return null;
		}
	}

	public ServiceType getServiceType() {
		throw new UnsupportedOperationException("not yet written");
	}

	public PlayList[] getPlayLists() {
		throw new UnsupportedOperationException("not yet written");
	}
}
