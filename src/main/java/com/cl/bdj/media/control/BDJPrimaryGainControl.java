package com.cl.bdj.media.control;

import com.cl.bdj.media.BDJJMFPlayerImpl;
import com.cl.bdj.media.BDJMediaEventManager;

import org.bluray.media.PrimaryGainControl;

/**
 * Implementation of the PrimaryGainControl interface: the gain of the primary audio.
 */
public class BDJPrimaryGainControl extends GainControlImpl implements PrimaryGainControl, ActiveControl {

	public BDJPrimaryGainControl(BDJJMFPlayerImpl player, BDJMediaEventManager eventMgr) {
		super(eventMgr);
	}

	protected int hookSetGain(float fLevel) {
		// 1: primary audio
		return m_mediaHelper.setPSAudioGain(1, fLevel);
	}
}
