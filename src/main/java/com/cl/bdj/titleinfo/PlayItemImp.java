package com.cl.bdj.titleinfo;

import javax.tv.service.navigation.ServiceComponent;

import org.bluray.ti.PlayItem;

/**
 * A play item, identified by its playlist and its item id.
 */
public class PlayItemImp implements PlayItem {
	private String m_strPlayListName = null;
	private int m_nPlayItemId = -1;

	public PlayItemImp() {
	}

	public void setPlayListName(String name) {
		m_strPlayListName = name;
	}

	public void setPlayItemId(int playItemId) {
		m_nPlayItemId = playItemId;
	}

	public ServiceComponent[] getComponents() {
		throw new UnsupportedOperationException("not yet written");
	}
}
