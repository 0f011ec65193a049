package com.cl.bdj.media.control;

import com.cl.bdj.media.BDJJMFPlayerImpl;
import com.cl.bdj.media.BDJMediaEventManager;

/**
 * PanningControl of an audio clip player: the panning of the clip in its resource slot.
 */
public class BDJInteractivePanningControl extends PanningControlImpl implements ActiveControl {

	public BDJInteractivePanningControl(BDJJMFPlayerImpl player, BDJMediaEventManager eventMgr) {
		super(eventMgr);
	}

	protected int hookSetPanning(float fLeftRight, float fFrontRear) {
		return m_mediaHelper.setInteractivePanningControl(m_nResourceId, fLeftRight, fFrontRear);
	}
}
