/*
 * Extends the JavaTV media selection control with one call that selects a whole service's media
 * components from a single locator.
 */
package org.dvb.media;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.media.MediaSelectControl;
import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.InvalidServiceComponentException;

/**
 * Selects all the media components of a service at once.
 */
public interface DVBMediaSelectControl extends MediaSelectControl {

	/**
	 * Reports a bad locator, unselectable components and lack of resources through separate
	 * checked exceptions.
	 */
	public void selectServiceMediaComponents(Locator l) throws InvalidLocatorException,
		InvalidServiceComponentException, InsufficientResourcesException;
}
