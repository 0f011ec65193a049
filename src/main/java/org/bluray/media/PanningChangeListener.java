package org.bluray.media;

import java.util.EventListener;

/**
 * Receives PanningChangeEvents.
 */
public interface PanningChangeListener extends EventListener {
	/**
	 * Called with an event carrying both panning values after a change.
	 */
	public void panningChange(PanningChangeEvent e);
}
