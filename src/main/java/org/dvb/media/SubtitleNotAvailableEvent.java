package org.dvb.media;

import java.util.EventObject;

/**
 * Posted when subtitles become unavailable.
 */
public class SubtitleNotAvailableEvent extends EventObject {
	public SubtitleNotAvailableEvent(Object source) {
		super(source);
	}
}
