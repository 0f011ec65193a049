package org.davic.media;

/**
 * Thrown when a requested language is not available.
 */
public class LanguageNotAvailableException extends Exception {
	public LanguageNotAvailableException() {
		super();
	}

	public LanguageNotAvailableException(String reason) {
		super(reason);
	}
}
