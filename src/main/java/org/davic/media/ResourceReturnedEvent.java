package org.davic.media;

import javax.media.Controller;
import javax.media.ControllerEvent;

/**
 * Posted when a withdrawn resource is returned to the player.
 */
public class ResourceReturnedEvent extends ControllerEvent {
	public ResourceReturnedEvent(Controller source) {
		super(source);
	}
}
