package org.bluray.media;

import java.util.EventListener;

/**
 * Receives the marks and play items reached.
 */
public interface PlaybackListener extends EventListener {
	public void markReached(PlaybackMarkEvent e);

	public void playItemReached(PlaybackPlayItemEvent e);
}
