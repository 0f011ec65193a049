package org.bluray.media;

/**
 * Thrown when the current subtitle stream is not a text subtitle.
 */
public class TextSubtitleNotAvailableException extends Exception {
	public TextSubtitleNotAvailableException() {
		super();
	}

	public TextSubtitleNotAvailableException(String reason) {
		super(reason);
	}
}
