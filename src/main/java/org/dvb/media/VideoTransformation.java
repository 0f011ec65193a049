package org.dvb.media;

import java.awt.Rectangle;

import org.havi.ui.HScreenPoint;

/**
 * Clip region, scaling factors and position of a video.
 */
public class VideoTransformation {
	private Rectangle m_clipRect;
	private float m_xScale;
	private float m_yScale;
	private HScreenPoint m_position;

	public VideoTransformation(Rectangle clipRect, float horizontalScalingFactor, float verticalScalingFactor,
		HScreenPoint location) {
		m_clipRect = clipRect;
		m_xScale = horizontalScalingFactor;
		m_yScale = verticalScalingFactor;
		m_position = location;
	}

	public Rectangle getClipRegion() {
		return m_clipRect;
	}

	/**
	 * @return the horizontal factor at index 0 and the vertical one at index 1.
	 */
	public float[] getScalingFactors() {
		return new float[] { m_xScale, m_yScale };
	}

	public HScreenPoint getVideoPosition() {
		return m_position;
	}
}
