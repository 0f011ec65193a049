package org.havi.ui.event;

import org.davic.resources.ResourceStatusEvent;

/**
 * Tells that a screen device was reserved. The source is the reserving client.
 */
public class HScreenDeviceReservedEvent extends ResourceStatusEvent {

	public HScreenDeviceReservedEvent(Object source) {
		super(source);
	}
}
