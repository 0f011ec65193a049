package javax.tv.locator;

/**
 * A reference to a piece of content, known by its external (URL) form.
 */
public interface Locator {
	public String toExternalForm();
}
