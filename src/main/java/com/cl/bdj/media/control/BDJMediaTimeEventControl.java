package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.MediaErrorHandler;

import java.awt.Component;

import org.davic.media.MediaTimeEventControl;
import org.davic.media.MediaTimeEventListener;

/**
 * Implementation of the MediaTimeEventControl interface. The helper raises status 17 with the
 * registered time, which the event manager turns into the listener's MediaTimeEvent.
 */
public class BDJMediaTimeEventControl implements MediaTimeEventControl, ActiveControl {
	private BDJMediaControlHelper m_mediaHelper = BDJMediaControlHelper.getInstance();
	private BDJMediaEventManager m_eventMgr = null;
	// 255 means no resource allocated
	private int m_nResourceId = 255;

	public BDJMediaTimeEventControl(BDJMediaEventManager eventMgr) {
		m_eventMgr = eventMgr;
	}

	public void activeControl(int nResId) {
		m_nResourceId = nResId;
	}

	public Component getControlComponent() {
		return null;
	}

	public void notifyWhen(MediaTimeEventListener listener, long mediaTime, int id) {
		m_eventMgr.addMediaTimeNotify(listener, mediaTime, id);
		MediaErrorHandler.errorTrace(m_mediaHelper.setMediaTimeAlarm(mediaTime, id));
	}

	public void notifyWhen(MediaTimeEventListener listener, long mediaTime) {
		notifyWhen(listener, mediaTime, 0);
	}
}
