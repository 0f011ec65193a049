/*
 * Gets subtitle status changes as plain EventObject values, so receivers must test the type.
 */
package org.dvb.media;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Receives the subtitle events.
 */
public interface SubtitleListener extends EventListener {
	public void subtitleStatusChanged(EventObject event);
}
