/*
 * Callback for listeners told when secondary video availability changes.
 */
package org.bluray.media;

import java.util.EventListener;

/**
 * Receives PiPStatusEvents.
 */
public interface PiPStatusListener extends EventListener {
	public void piPStatusChange(PiPStatusEvent e);
}
