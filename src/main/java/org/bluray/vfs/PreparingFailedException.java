package org.bluray.vfs;

/**
 * Thrown when a virtual file system update cannot be prepared.
 */
public class PreparingFailedException extends Exception {

	public PreparingFailedException() {
		super();
	}

	public PreparingFailedException(String message) {
		super(message);
	}
}
