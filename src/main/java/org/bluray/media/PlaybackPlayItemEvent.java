package org.bluray.media;

import java.util.EventObject;

/**
 * Posted when playback reaches a play item.
 */
public class PlaybackPlayItemEvent extends EventObject {
	private int m_playItem;

	public PlaybackPlayItemEvent(PlaybackControl source, int playItem) {
		super(source);
		m_playItem = playItem;
	}

	public int getPlayItemId() {
		return m_playItem;
	}
}
