package com.cl.bdj.titleinfo;

import com.cl.bdj.helper.BDJTitleInfoHelper;

import java.util.ArrayList;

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

	/**
	 * One component per stream, by stream type, numbered from 1 as in the component tags.
	 */
	public ServiceComponent[] getComponents() {
		int[] counts = BDJTitleInfoHelper.getStreamCountsFromC(m_strPlayListName, m_nPlayItemId);
		ArrayList<ServiceComponent> ret = new ArrayList<>();
		for (int type = 0; type < counts.length; type++) {
			for (int n = 1; n <= counts[type]; n++) {
				BDJServiceComponent component = new BDJServiceComponent();
				component.setPlayListName(m_strPlayListName);
				component.setPlayItemId(m_nPlayItemId);
				component.setStreamType(type);
				component.setComponentId(n);
				ret.add(component);
			}
		}
		return ret.toArray(new ServiceComponent[ret.size()]);
	}
}
