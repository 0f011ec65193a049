package org.bluray.ti;

import java.util.EventListener;

/**
 * Hears the disc status changes that DiscManager reports.
 */
public interface DiscStatusListener extends EventListener {
	public void receiveDiscStatus(DiscStatusEvent event);
}
