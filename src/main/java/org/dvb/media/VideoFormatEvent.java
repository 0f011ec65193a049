package org.dvb.media;

import java.util.EventObject;

/**
 * Posted when the format of the video changes.
 */
public class VideoFormatEvent extends EventObject {
	public VideoFormatEvent(Object source) {
		super(source);
	}
}
