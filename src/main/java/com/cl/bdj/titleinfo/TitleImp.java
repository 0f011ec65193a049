package com.cl.bdj.titleinfo;

import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.util.BDJAssert;
import com.cl.bdj.util.StringUtil;

import javax.tv.locator.Locator;
import javax.tv.service.ServiceNumber;
import javax.tv.service.ServiceType;

import org.bluray.net.BDLocator;
import org.bluray.ti.PlayList;
import org.bluray.ti.Title;
import org.bluray.ti.TitleType;

/**
 * A title, identified by its number. The default playlist (-1 for none) is the one a selection
 * of this title starts with.
 */
public class TitleImp implements Title, ServiceNumber {
	/**
	 * Indexed by the player's title kind, see BDJTitleInfoHelper.getTitleTypeFromC.
	 */
	private static final TitleType[] s_aoTypes = { TitleType.HDMV_MOVIE, TitleType.HDMV_INTERACTIVE,
			TitleType.BDJ_MOVIE, TitleType.BDJ_INTERACTIVE };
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

	/**
	 * Null when the disc has no such title.
	 */
	public ServiceType getServiceType() {
		int type = BDJTitleInfoHelper.getTitleTypeFromC(m_nTitleNumber);
		return (type >= 0 && type < s_aoTypes.length) ? s_aoTypes[type] : null;
	}

	public PlayList[] getPlayLists() {
		int[] ids = BDJTitleInfoHelper.getPlayListIdsFromC(m_nTitleNumber);
		PlayList[] ret = new PlayList[ids.length];
		for (int i = 0; i < ids.length; i++) {
			PlayListImp playList = new PlayListImp();
			// named as SIManagerImp names the playlists it retrieves
			playList.setPlayListName(StringUtil.toZeroPadString(ids[i], 5));
			playList.setPlayListId(ids[i]);
			ret[i] = playList;
		}
		return ret;
	}
}
