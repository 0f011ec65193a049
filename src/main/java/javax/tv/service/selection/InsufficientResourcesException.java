package javax.tv.service.selection;

/**
 * Thrown when the resources needed to present content are not available.
 */
public class InsufficientResourcesException extends Exception {
	public InsufficientResourcesException() {
	}
}
