package org.havi.ui.event;

import org.davic.resources.ResourceStatusEvent;

/**
 * Tells that a screen device was released. The source is the client that held it.
 */
public class HScreenDeviceReleasedEvent extends ResourceStatusEvent {

	public HScreenDeviceReleasedEvent(Object source) {
		super(source);
	}
}
