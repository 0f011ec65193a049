/*
 * Checked exception for a denied operation, such as a configuration change made without the
 * reservation.
 */
package org.havi.ui;

public class HPermissionDeniedException extends Exception {

	public HPermissionDeniedException() {
		super();
	}

	public HPermissionDeniedException(String message) {
		super(message);
	}
}
