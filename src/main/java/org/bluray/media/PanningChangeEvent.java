/*
 * Event holding the left-right and front-rear panning values reported by its PanningControl
 * source. Both values are set once and returned unchanged.
 */
package org.bluray.media;

import java.util.EventObject;

/**
 * Posted when the audio panning changes.
 */
public class PanningChangeEvent extends EventObject {
	private float m_leftRight;
	private float m_frontRear;

	public PanningChangeEvent(PanningControl source, float leftRight, float frontRear) {
		super(source);
		m_leftRight = leftRight;
		m_frontRear = frontRear;
	}

	public float getLeftRight() {
		return m_leftRight;
	}

	public float getFrontRear() {
		return m_frontRear;
	}
}
