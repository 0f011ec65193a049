/*
 * Callback that receives the events requested through MediaTimeEventControl.notifyWhen.
 */
package org.davic.media;

import java.util.EventListener;

/**
 * Receives MediaTimeEvents.
 */
public interface MediaTimeEventListener extends EventListener {
	public void receiveMediaTimeEvent(MediaTimeEvent e);
}
