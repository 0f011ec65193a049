package javax.tv.service.selection;

import javax.tv.locator.Locator;

/**
 * Presents part of the content of a service.
 */
public interface ServiceContentHandler {
	public Locator[] getServiceContentLocators();
}
