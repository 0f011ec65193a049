package org.bluray.media;

/**
 * Thrown when a requested stream is not available.
 */
public class StreamNotAvailableException extends Exception {
	public StreamNotAvailableException() {
		super();
	}

	public StreamNotAvailableException(String reason) {
		super(reason);
	}
}
