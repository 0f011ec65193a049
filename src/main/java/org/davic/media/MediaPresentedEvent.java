package org.davic.media;

import javax.media.Controller;
import javax.media.ControllerEvent;

/**
 * Posted when the player starts presenting its media.
 */
public class MediaPresentedEvent extends ControllerEvent {
	public MediaPresentedEvent(Controller source) {
		super(source);
	}
}
