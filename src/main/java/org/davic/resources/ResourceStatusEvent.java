package org.davic.resources;

import java.util.EventObject;

/**
 * Tells that the availability of a resource has changed.
 */
public class ResourceStatusEvent extends EventObject {

	public ResourceStatusEvent(Object source) {
		super(source);
	}
}
