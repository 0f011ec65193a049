package com.cl.bdj.media.control;

import com.cl.bdj.media.BDJJMFPlayerImpl;
import com.cl.bdj.media.BDJMediaEventManager;

/**
 * GainControl of an audio clip player: the gain of the clip in its resource slot.
 */
public class BDJInteractiveGainControl extends GainControlImpl implements ActiveControl {

	public BDJInteractiveGainControl(BDJJMFPlayerImpl player, BDJMediaEventManager eventMgr) {
		super(eventMgr);
	}

	protected int hookSetGain(float fLevel) {
		return m_mediaHelper.setInteractiveGainLevel(m_nResourceId, fLevel);
	}
}
