package org.bluray.ti;

/**
 * Receives the player's disc change notifications.
 */
public class DiscManager {
	private DiscManager() {
	}

	/**
	 * Called by the player (through BDJCFacade) when the disc changes.
	 */
	public static void notifyDiscChange(int discEvent) {
		throw new UnsupportedOperationException("not yet written");
	}
}
