/*
 * Describes one playlist for the title information API. The id gives the five-digit file name and
 * a BDLocator. The name is passed to the player to count play items, and each item is wrapped as a
 * PlayItemImp carrying the same name and its index. Until the setters run, the name is null and
 * the id is -1.
 */
package com.cl.bdj.titleinfo;

import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.util.BDJAssert;
import com.cl.bdj.util.StringUtil;

import javax.tv.locator.Locator;

import org.bluray.net.BDLocator;
import org.bluray.ti.PlayItem;
import org.bluray.ti.PlayList;

/**
 * A playlist, identified by its id.
 */
public class PlayListImp implements PlayList {
	private String m_strPlayListName = null;
	private int m_nPlayListId = -1;

	public PlayListImp() {
	}

	public void setPlayListName(String name) {
		m_strPlayListName = name;
	}

	public void setPlayListId(int playListId) {
		m_nPlayListId = playListId;
	}

	/**
	 * The five-digit file name, e.g. "00001" for playlist 1.
	 */
	public String getFileName() {
		return StringUtil.toZeroPadString(m_nPlayListId, 5);
	}

	public Locator getLocator() {
		try {
			// The playlist id goes in the third argument, where TitleImp passes -1 and puts its
			// title number in the second.
			return new BDLocator(null, -1, m_nPlayListId, -1, -1, null);
		} catch (org.davic.net.InvalidLocatorException e) {
			// doAssert only logs, so on failure callers get null rather than an exception.
			BDJAssert.doAssert(false, "invalid playlist " + m_strPlayListName);
			return null;
		}
	}

	/**
	 * The play items, numbered from 0.
	 */
	public PlayItem[] getPlayItems() {
		int count = BDJTitleInfoHelper.getPlayItemCountFromC(m_strPlayListName);
		// A negative count from the player gives an empty array instead of a
		// NegativeArraySizeException.
		PlayItem[] ret = new PlayItem[Math.max(count, 0)];
		for (int i = 0; i < ret.length; i++) {
			PlayItemImp item = new PlayItemImp();
			item.setPlayListName(m_strPlayListName);
			item.setPlayItemId(i);
			ret[i] = item;
		}
		return ret;
	}
}
