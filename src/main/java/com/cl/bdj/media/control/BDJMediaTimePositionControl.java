package com.cl.bdj.media.control;

import com.cl.bdj.media.BDJJMFPlayerImpl;

import java.awt.Component;

import org.davic.media.MediaTimePositionControl;

/**
 * Implementation of the MediaTimePositionControl interface: the media time of its player.
 */
public class BDJMediaTimePositionControl implements MediaTimePositionControl, ActiveControl {
	// 255 means no resource allocated
	private int m_nResourceId = 255;

	public BDJMediaTimePositionControl(BDJJMFPlayerImpl player) {
	}

	public void activeControl(int nResId) {
		m_nResourceId = nResId;
	}

	public Component getControlComponent() {
		return null;
	}
}
