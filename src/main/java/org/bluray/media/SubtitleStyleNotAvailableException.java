package org.bluray.media;

/**
 * Thrown when a subtitle user style cannot be read or selected.
 */
public class SubtitleStyleNotAvailableException extends Exception {
	public SubtitleStyleNotAvailableException() {
		super();
	}

	public SubtitleStyleNotAvailableException(String reason) {
		super(reason);
	}
}
