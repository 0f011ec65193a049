/*
 * Callback interface for listeners told of masked user operation requests and of mask table
 * changes.
 */
package org.bluray.media;

import java.util.EventListener;

/**
 * Receives user operation mask events.
 */
public interface UOMaskTableListener extends EventListener {
	public void receiveUOMaskedEvent(UOMaskedEvent e);

	public void receiveUOMaskTableChangedEvent(UOMaskTableChangedEvent e);
}
