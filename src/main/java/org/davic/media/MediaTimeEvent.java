package org.davic.media;

import java.util.EventObject;

/**
 * Posted when a media time registered with a MediaTimeEventControl is reached.
 */
public class MediaTimeEvent extends EventObject {
	private long m_eventTime;
	private int m_id;

	public MediaTimeEvent(Object source, long eventTime, int id) {
		super(source);
		m_eventTime = eventTime;
		m_id = id;
	}

	public long getEventTime() {
		return m_eventTime;
	}

	public int getEventId() {
		return m_id;
	}
}
