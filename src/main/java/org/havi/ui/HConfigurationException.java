/*
 * Checked exception for a rejected screen configuration request, with optional message.
 */
package org.havi.ui;

public class HConfigurationException extends Exception {

	public HConfigurationException() {
		super();
	}

	public HConfigurationException(String message) {
		super(message);
	}
}
