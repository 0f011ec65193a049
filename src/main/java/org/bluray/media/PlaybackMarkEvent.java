package org.bluray.media;

import java.util.EventObject;

/**
 * Posted when playback reaches a mark.
 */
public class PlaybackMarkEvent extends EventObject {
	private int m_mark;

	public PlaybackMarkEvent(PlaybackControl source, int mark) {
		super(source);
		m_mark = mark;
	}

	public int getMarkId() {
		return m_mark;
	}
}
