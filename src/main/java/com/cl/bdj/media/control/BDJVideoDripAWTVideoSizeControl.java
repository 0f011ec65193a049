package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJPlaneControlHelper;

import javax.tv.media.AWTVideoSizeControl;

/**
 * AWTVideoSizeControl of the video drip player, which shows its frames on the primary video
 * plane.
 */
public class BDJVideoDripAWTVideoSizeControl extends AWTVideoSizeControlImpl implements AWTVideoSizeControl,
		ActiveControl {

	public BDJVideoDripAWTVideoSizeControl() {
		super(BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO);
	}
}
