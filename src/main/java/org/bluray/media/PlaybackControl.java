package org.bluray.media;

import javax.media.Control;

/**
 * Control that reports the marks and play items reached.
 */
public interface PlaybackControl extends Control {
	public void addPlaybackControlListener(PlaybackListener listener);
	public void removePlaybackControlListener(PlaybackListener listener);
	public void skipToMark(int mark);
}
