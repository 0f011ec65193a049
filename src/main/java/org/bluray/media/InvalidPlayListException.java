package org.bluray.media;

import java.io.IOException;

/**
 * Thrown when a playlist cannot be selected or played.
 */
public class InvalidPlayListException extends IOException {
	public InvalidPlayListException() {
		super();
	}

	public InvalidPlayListException(String reason) {
		super(reason);
	}
}
