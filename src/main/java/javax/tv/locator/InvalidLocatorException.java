package javax.tv.locator;

/**
 * Thrown when a locator does not name anything valid for the operation.
 */
public class InvalidLocatorException extends Exception {
	private Locator m_oLocator;

	public InvalidLocatorException(Locator locator) {
		m_oLocator = locator;
	}

	public Locator getInvalidLocator() {
		return m_oLocator;
	}
}
