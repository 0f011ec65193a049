package javax.tv.service;

/**
 * Thrown when service information cannot be provided.
 */
public class SIException extends Exception {
	public SIException() {
	}
}
