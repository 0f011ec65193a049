package org.bluray.media;

import java.util.EventListener;

/**
 * Receives AngleChangeEvents.
 */
public interface AngleChangeListener extends EventListener {
	/**
	 * Called with an event that carries the new angle and its AngleControl.
	 */
	public void angleChange(AngleChangeEvent e);
}
