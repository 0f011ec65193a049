/*
 * Registers and removes video format listeners with the event manager it was built with; it keeps
 * no format state and calls no helper.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.media.BDJMediaEventManager;

import java.awt.Component;

import org.dvb.media.VideoFormatControl;
import org.dvb.media.VideoFormatListener;

/**
 * Implementation of the VideoFormatControl interface: registers the video format listeners.
 */
public class BDJVideoFormatControl implements VideoFormatControl, ActiveControl {
	private BDJMediaEventManager m_eventMgr = null;
	// 255 means no resource allocated
	private int m_nResourceId = 255;

	/**
	 * The manager given here receives every add and remove, so it must not be null when listeners
	 * are registered.
	 */
	public BDJVideoFormatControl(BDJMediaEventManager eventMgr) {
		m_eventMgr = eventMgr;
	}

	public void activeControl(int nResId) {
		m_nResourceId = nResId;
	}

	public Component getControlComponent() {
		return null;
	}

	public void addVideoFormatListener(VideoFormatListener listener) {
		m_eventMgr.addVideoFormatListener(listener);
	}

	public void removeVideoFormatListener(VideoFormatListener listener) {
		m_eventMgr.removeVideoFormatListener(listener);
	}
}
