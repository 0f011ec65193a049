package javax.tv.service;

import javax.tv.locator.Locator;

/**
 * A service; on a disc, a title.
 */
public interface Service {
	public Locator getLocator();

	public ServiceType getServiceType();
}
