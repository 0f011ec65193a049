package com.cl.bdj.media.control;

import com.cl.bdj.media.BDJJMFPlayerImpl;

import java.awt.Component;

import javax.media.Time;

import org.davic.media.MediaTimePositionControl;

/**
 * Implementation of the MediaTimePositionControl interface: the media time of its player.
 */
public class BDJMediaTimePositionControl implements MediaTimePositionControl, ActiveControl {
	private BDJJMFPlayerImpl m_player = null;
	// 255 means no resource allocated
	private int m_nResourceId = 255;

	public BDJMediaTimePositionControl(BDJJMFPlayerImpl player) {
		m_player = player;
	}

	public void activeControl(int nResId) {
		m_nResourceId = nResId;
	}

	public Component getControlComponent() {
		return null;
	}

	/**
	 * @return the media time reached
	 */
	public Time setMediaTimePosition(Time mediaTime) {
		m_player.setMediaTime(mediaTime);
		return m_player.getMediaTime();
	}

	public Time getMediaTimePosition() {
		return m_player.getMediaTime();
	}
}
