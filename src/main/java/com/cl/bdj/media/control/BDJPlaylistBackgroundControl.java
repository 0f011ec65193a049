/*
 * Binds VideoPresentationControlImpl to the primary video plane, so setting or reading the video
 * transformation acts on that plane through the plane helper.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJPlaneControlHelper;

import org.dvb.media.BackgroundVideoPresentationControl;

/**
 * BackgroundVideoPresentationControl of the playlist player (primary video plane).
 */
public class BDJPlaylistBackgroundControl extends VideoPresentationControlImpl implements
		BackgroundVideoPresentationControl, ActiveControl {

	public BDJPlaylistBackgroundControl() {
		super(BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO);
	}
}
