package org.bluray.media;

import java.util.EventObject;

/**
 * Posted when the display state of the secondary video changes.
 */
public class PiPStatusEvent extends EventObject {
	private boolean m_available;

	public PiPStatusEvent(boolean available, PiPControl source) {
		super(source);
		m_available = available;
	}

	public boolean getAvailable() {
		return m_available;
	}
}
