package org.dvb.user;

/**
 * Thrown when a preference cannot be stored.
 */
public class UnsupportedPreferenceException extends Exception {

	public UnsupportedPreferenceException() {
		super();
	}

	public UnsupportedPreferenceException(String message) {
		super(message);
	}
}
