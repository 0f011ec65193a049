package org.dvb.media;

import java.util.EventObject;

/**
 * Posted when a subtitle stream is selected.
 */
public class SubtitleSelectedEvent extends EventObject {
	public SubtitleSelectedEvent(Object source) {
		super(source);
	}
}
