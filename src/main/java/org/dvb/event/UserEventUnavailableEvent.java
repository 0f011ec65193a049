package org.dvb.event;

import org.davic.resources.ResourceStatusEvent;

/**
 * Tells that the events of a repository are now held exclusively. The source is the repository.
 */
public class UserEventUnavailableEvent extends ResourceStatusEvent {

	public UserEventUnavailableEvent(Object source) {
		super(source);
	}
}
