package com.cl.bdj.titleinfo;

import javax.tv.service.navigation.ServiceComponent;

/**
 * One stream of a play item: its stream type (1 = primary video, 2 = primary audio, 3 = PG,
 * 5 = secondary video, 6 = secondary audio) and its stream number.
 */
public class BDJServiceComponent implements ServiceComponent {
	private String m_strPlayListName = null;
	private int m_nPlayItemId = -1;
	private int m_nStreamType = -1;
	private int m_nComponentId = -1;

	public BDJServiceComponent() {
	}

	public void setPlayListName(String name) {
		m_strPlayListName = name;
	}

	public void setPlayItemId(int playItemId) {
		m_nPlayItemId = playItemId;
	}

	public void setStreamType(int streamType) {
		m_nStreamType = streamType;
	}

	public void setComponentId(int componentId) {
		m_nComponentId = componentId;
	}
}
