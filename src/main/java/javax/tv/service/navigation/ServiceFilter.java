package javax.tv.service.navigation;

import javax.tv.service.Service;

/**
 * Selects the services that SIManager.filterServices returns.
 */
public abstract class ServiceFilter {
	protected ServiceFilter() {
	}

	public abstract boolean accept(Service service);
}
