/*
 * Checked exception thrown by setMatte, with an optional message.
 */
package org.havi.ui;

public class HMatteException extends Exception {

	public HMatteException() {
		super();
	}

	public HMatteException(String message) {
		super(message);
	}
}
