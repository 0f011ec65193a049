package org.bluray.media;

import java.util.EventObject;

/**
 * Posted when the angle changes; the source is the angle control.
 */
public class AngleChangeEvent extends EventObject {
	private int m_angle;

	public AngleChangeEvent(AngleControl source, int angle) {
		super(source);
		m_angle = angle;
	}

	public int getAngle() {
		return m_angle;
	}
}
