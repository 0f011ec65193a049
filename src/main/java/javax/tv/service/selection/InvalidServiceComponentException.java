package javax.tv.service.selection;

import javax.tv.locator.Locator;

/**
 * Thrown when a service component cannot be presented.
 */
public class InvalidServiceComponentException extends Exception {
	public InvalidServiceComponentException(Locator component) {
	}
}
