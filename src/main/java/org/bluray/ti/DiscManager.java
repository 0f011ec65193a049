package org.bluray.ti;

import com.cl.bdj.util.BDJListenerContainer;

import java.util.EventListener;

/**
 * Tells the Xlets that listen for disc status of the player's disc change notifications.
 */
public class DiscManager {
	private static final DiscManager s_instance = new DiscManager();
	private final DiscStatusListeners m_listeners = new DiscStatusListeners();

	private DiscManager() {
	}

	public static DiscManager getDiscManager() {
		return s_instance;
	}

	/**
	 * The listener hears each change on the calling Xlet's event queue.
	 */
	public void addDiscStatusEventListener(DiscStatusListener listener) {
		m_listeners.put(listener);
	}

	/**
	 * Called by the player (through BDJCFacade) when the disc changes; the event carries the
	 * player's code as its status.
	 */
	public static void notifyDiscChange(int discEvent) {
		s_instance.m_listeners.process(new DiscStatusEvent(s_instance, discEvent));
	}

	private static class DiscStatusListeners extends BDJListenerContainer {
		public void iterate(EventListener listener, Object event) {
			((DiscStatusListener) listener).receiveDiscStatus((DiscStatusEvent) event);
		}
	}
}
