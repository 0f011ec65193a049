package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJPlaneControlHelper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.tv.media.AWTVideoSize;

/**
 * Base of the AWTVideoSizeControls: sizes and places one video plane (2: primary video) through
 * the plane helper.
 */
public abstract class AWTVideoSizeControlImpl {
	private int m_nPlane;
	// 255 means no resource allocated
	private int m_nResourceId = 255;

	public AWTVideoSizeControlImpl(int plane) {
		m_nPlane = plane;
	}

	public void activeControl(int nResId) {
		m_nResourceId = nResId;
	}

	public Component getControlComponent() {
		return null;
	}

	public AWTVideoSize getSize() {
		return BDJPlaneControlHelper.getAWTVideoSize(m_nPlane);
	}

	/**
	 * The whole source shown on the whole plane.
	 */
	public AWTVideoSize getDefaultSize() {
		Dimension size = getSourceVideoSize();
		Rectangle full = new Rectangle(0, 0, size.width, size.height);
		return new AWTVideoSize(full, (Rectangle) full.clone());
	}

	public Dimension getSourceVideoSize() {
		int[] size = BDJPlaneControlHelper.getOriginalPlaneSize(m_nPlane);
		return new Dimension(size[0], size[1]);
	}

	public boolean setSize(AWTVideoSize size) {
		return BDJPlaneControlHelper.setAWTVideoSize(size, m_nPlane);
	}

	/**
	 * Any source and destination can be set, so the size asked for is the closest one.
	 */
	public AWTVideoSize checkSize(AWTVideoSize size) {
		return size;
	}
}
