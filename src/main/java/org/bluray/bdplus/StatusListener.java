package org.bluray.bdplus;

/**
 * Receives BD+ status messages.
 */
public interface StatusListener {
	void receive(int status);
}
