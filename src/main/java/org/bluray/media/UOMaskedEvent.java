package org.bluray.media;

import java.util.EventObject;

/**
 * Posted when a masked user operation is requested.
 */
public class UOMaskedEvent extends EventObject {
	private int m_position;

	public UOMaskedEvent(UOMaskTableControl source, int position) {
		super(source);
		m_position = position;
	}

	public int getUOPosition() {
		return m_position;
	}
}
