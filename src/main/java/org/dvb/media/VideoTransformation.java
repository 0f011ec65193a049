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

	/**
	 * No clipping, no scaling, positioned at (0, 0).
	 */
	public VideoTransformation() {
		this(null, 1.0f, 1.0f, new HScreenPoint(0.0f, 0.0f));
	}

	public VideoTransformation(Rectangle clipRect, float horizontalScalingFactor, float verticalScalingFactor,
		HScreenPoint location) {
		m_clipRect = clipRect;
		m_xScale = horizontalScalingFactor;
		m_yScale = verticalScalingFactor;
		m_position = location;
	}

	public void setClipRegion(Rectangle clipRect) {
		m_clipRect = clipRect;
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

	public void setScalingFactors(float horizontalScalingFactor, float verticalScalingFactor) {
		m_xScale = horizontalScalingFactor;
		m_yScale = verticalScalingFactor;
	}

	public void setVideoPosition(HScreenPoint location) {
		m_position = location;
	}

	public HScreenPoint getVideoPosition() {
		return m_position;
	}
}
