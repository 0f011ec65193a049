/*
 * Video size control for the primary video plane: the constructor passes that plane constant to
 * AWTVideoSizeControlImpl, which supplies the behaviour.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJPlaneControlHelper;

import javax.tv.media.AWTVideoSizeControl;

/**
 * 对应于AWTVideoSizeControl接口的实现类
 */
public class BDJPlaylistAWTVideoSizeControl extends AWTVideoSizeControlImpl implements AWTVideoSizeControl,
		ActiveControl {

	public BDJPlaylistAWTVideoSizeControl() {
		super(BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO);
	}
}
