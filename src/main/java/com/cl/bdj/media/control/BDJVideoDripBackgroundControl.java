package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJPlaneControlHelper;

import org.dvb.media.BackgroundVideoPresentationControl;

/**
 * BackgroundVideoPresentationControl of the video drip player, which shows its frames on the
 * primary video plane.
 */
public class BDJVideoDripBackgroundControl extends VideoPresentationControlImpl implements
		BackgroundVideoPresentationControl, ActiveControl {

	public BDJVideoDripBackgroundControl() {
		super(BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO);
	}
}
