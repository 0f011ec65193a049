package com.cl.bdj.media.control;

import com.cl.bdj.media.BDJJMFPlayerImpl;
import com.cl.bdj.media.BDJMediaEventManager;

import org.bluray.media.OverallGainControl;

/**
 * Implementation of the OverallGainControl interface: the gain of all the audio of the playlist.
 */
public class BDJOverallGainControl extends GainControlImpl implements OverallGainControl, ActiveControl {

	public BDJOverallGainControl(BDJJMFPlayerImpl player, BDJMediaEventManager eventMgr) {
		super(eventMgr);
	}

	protected int hookSetGain(float fLevel) {
		// 0: all audio (1 primary, 2 secondary, 3 interactive)
		return m_mediaHelper.setPSAudioGain(0, fLevel);
	}
}
