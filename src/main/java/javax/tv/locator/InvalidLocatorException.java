package javax.tv.locator;

/**
 * Thrown when a locator does not name anything valid for the operation.
 */
public class InvalidLocatorException extends Exception {
	public InvalidLocatorException(Locator locator) {
	}
}
