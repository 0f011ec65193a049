package org.dvb.media;

import java.util.EventObject;

/**
 * Posted when a subtitle stream cannot be selected.
 */
public class SubtitleNotSelectedEvent extends EventObject {
	public SubtitleNotSelectedEvent(Object source) {
		super(source);
	}
}
