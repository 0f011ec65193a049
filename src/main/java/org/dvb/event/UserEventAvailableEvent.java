package org.dvb.event;

import org.davic.resources.ResourceStatusEvent;

/**
 * Tells that the events of a repository are no longer held exclusively. The source is the
 * repository.
 */
public class UserEventAvailableEvent extends ResourceStatusEvent {

	public UserEventAvailableEvent(Object source) {
		super(source);
	}
}
