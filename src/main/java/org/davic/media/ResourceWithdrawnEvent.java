package org.davic.media;

import javax.media.Controller;
import javax.media.ControllerEvent;

/**
 * Posted when a resource of the player is withdrawn.
 */
public class ResourceWithdrawnEvent extends ControllerEvent {
	public ResourceWithdrawnEvent(Controller source) {
		super(source);
	}
}
