package com.cl.bdj.util;

import java.awt.image.BufferedImage;

/**
 * Platform-dependent operations kept in one place.
 */
public final class PortingHelper {
	private static final PortingHelper s_instance = new PortingHelper();

	private String m_defaultTitleFontName = null;

	private PortingHelper() {
	}

	public static PortingHelper getInstance() {
		return s_instance;
	}

	/**
	 * An ARGB image, since scene buffers are composited with AlphaComposite.Src.
	 */
	public BufferedImage createBufferedImage(int width, int height) {
		if (width <= 0 || height <= 0) {
			BDJTrace.error("createBufferedImage: bad size " + width + "x" + height);
			return null;
		}
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	public void setDefaultTitleFontName(String name) {
		m_defaultTitleFontName = name;
	}

	/**
	 * The font the player named for the title, SansSerif until it names one.
	 */
	public String getDefaultTitleFontName() {
		return (m_defaultTitleFontName != null) ? m_defaultTitleFontName : "SansSerif";
	}

	public void stopThread(Thread thread) {
		thread.stop();
	}

	public void suspendThread(Thread thread) {
		thread.suspend();
	}

	public void resumeThread(Thread thread) {
		thread.resume();
	}
}
