package javax.tv.service.selection;

import javax.tv.locator.Locator;

/**
 * Thrown when a service component cannot be presented.
 */
public class InvalidServiceComponentException extends Exception {
	private Locator m_oComponent;

	public InvalidServiceComponentException(Locator component) {
		m_oComponent = component;
	}

	public Locator getInvalidServiceComponent() {
		return m_oComponent;
	}
}
