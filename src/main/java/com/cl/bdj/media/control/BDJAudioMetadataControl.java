package com.cl.bdj.media.control;

import com.cl.bdj.media.BDJJMFPlayerImpl;

import java.awt.Component;

import org.bluray.media.AudioMetadataControl;

/**
 * Implementation of the AudioMetadataControl interface: turns the use of the audio metadata on or
 * off.
 */
public class BDJAudioMetadataControl implements AudioMetadataControl, ActiveControl {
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
}
