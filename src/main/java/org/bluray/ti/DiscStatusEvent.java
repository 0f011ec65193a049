package org.bluray.ti;

import java.util.EventObject;

/**
 * A change of the disc; the status is the player's code for it.
 */
public class DiscStatusEvent extends EventObject {
	private int m_nStatus;

	public DiscStatusEvent(Object source, int status) {
		super(source);
		m_nStatus = status;
	}

	public int getStatus() {
		return m_nStatus;
	}
}
