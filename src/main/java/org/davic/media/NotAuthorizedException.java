package org.davic.media;

/**
 * Thrown when access to a stream is not authorized.
 */
public class NotAuthorizedException extends Exception {
	public NotAuthorizedException() {
		super();
	}

	public NotAuthorizedException(String reason) {
		super(reason);
	}
}
