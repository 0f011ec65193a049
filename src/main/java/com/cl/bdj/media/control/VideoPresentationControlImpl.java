package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJPlaneControlHelper;

import java.awt.Component;

import org.dvb.media.VideoTransformation;

/**
 * Base of the controls that place a video plane (2: primary video, 3: secondary video) through
 * the plane helper.
 */
public abstract class VideoPresentationControlImpl {
	private int m_nPlane;
	// 255 means no resource allocated
	private int m_nResourceId = 255;

	public VideoPresentationControlImpl(int plane) {
		m_nPlane = plane;
	}

	public void activeControl(int nResId) {
		m_nResourceId = nResId;
	}

	public Component getControlComponent() {
		return null;
	}

	public boolean setVideoTransformation(VideoTransformation trans) {
		return BDJPlaneControlHelper.setVideoTransformation(trans, m_nPlane);
	}

	public VideoTransformation getVideoTransformation() {
		return BDJPlaneControlHelper.getVideoTransformation(m_nPlane);
	}
}
