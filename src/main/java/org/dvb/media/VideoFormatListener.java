/*
 * Receives VideoFormatEvent notifications through its one callback method.
 */
package org.dvb.media;

import java.util.EventListener;

/**
 * Receives VideoFormatEvents.
 */
public interface VideoFormatListener extends EventListener {
	public void receiveVideoFormatEvent(VideoFormatEvent e);
}
