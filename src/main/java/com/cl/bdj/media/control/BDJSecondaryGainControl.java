package com.cl.bdj.media.control;

import com.cl.bdj.media.BDJJMFPlayerImpl;
import com.cl.bdj.media.BDJMediaEventManager;

import org.bluray.media.SecondaryGainControl;

/**
 * Implementation of the SecondaryGainControl interface: the gain of the secondary audio.
 */
public class BDJSecondaryGainControl extends GainControlImpl implements SecondaryGainControl, ActiveControl {

	public BDJSecondaryGainControl(BDJJMFPlayerImpl player, BDJMediaEventManager eventMgr) {
		super(eventMgr);
	}

	protected int hookSetGain(float fLevel) {
		// 2: secondary audio
		return m_mediaHelper.setPSAudioGain(2, fLevel);
	}
}
