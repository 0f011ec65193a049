package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.media.BDJJMFPlayerImpl;
import com.cl.bdj.media.MediaErrorHandler;

import java.awt.Component;

import org.bluray.media.AudioMetadataControl;

/**
 * Implementation of the AudioMetadataControl interface: turns the use of the audio metadata on or
 * off.
 */
public class BDJAudioMetadataControl implements AudioMetadataControl, ActiveControl {
	private BDJMediaControlHelper m_mediaHelper = BDJMediaControlHelper.getInstance();
	// 255 means no resource allocated
	private int m_nResourceId = 255;

	public BDJAudioMetadataControl(BDJJMFPlayerImpl player) {
	}

	public void activeControl(int nResId) {
		m_nResourceId = nResId;
	}

	public Component getControlComponent() {
		return null;
	}

	public void setMetadataOn(boolean on) {
		MediaErrorHandler.errorTrace(m_mediaHelper.setBDJMetadataOn(on));
	}

	public boolean getMetadataOn() {
		return m_mediaHelper.getBDJMetadataOn();
	}
}
