package com.cl.bdj.media.control;

import com.cl.bdj.media.BDJJMFPlayerImpl;
import com.cl.bdj.media.BDJMediaEventManager;

/**
 * PanningControl of the playlist player: the panning of the secondary audio.
 */
public class BDJSecondaryPanningControl extends PanningControlImpl implements ActiveControl {

	public BDJSecondaryPanningControl(BDJJMFPlayerImpl player, BDJMediaEventManager eventMgr) {
		super(eventMgr);
	}

	protected int hookSetPanning(float fLeftRight, float fFrontRear) {
		return m_mediaHelper.setSecondaryAudioPanning(fLeftRight, fFrontRear);
	}
}
