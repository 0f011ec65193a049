package org.dvb.media;

import java.util.EventObject;

/**
 * Posted when subtitles become available.
 */
public class SubtitleAvailableEvent extends EventObject {
	public SubtitleAvailableEvent(Object source) {
		super(source);
	}
}
