package org.davic.media;

import javax.media.Control;

/**
 * Control that notifies listeners when a media time is reached.
 */
public interface MediaTimeEventControl extends Control {
	public void notifyWhen(MediaTimeEventListener listener, long mediaTime, int id);
	public void notifyWhen(MediaTimeEventListener listener, long mediaTime);
}
