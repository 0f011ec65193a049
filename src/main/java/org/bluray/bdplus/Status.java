package org.bluray.bdplus;

import com.cl.bdj.appmanager.MainXletContext;

import java.util.ArrayList;

/**
 * BD+ status messages: a listener added here hears each message of the player on the adding Xlet's
 * event queue.
 */
public class Status {
	private static final Status s_instance = new Status();

	private Status() {
	}

	public static Status getInstance() {
		return s_instance;
	}

	public void addListener(StatusListener listener) {
		ArrayList listeners = MainXletContext.getCurrentContext().m_BDPlusStatusListener;
		// BDJCFacade delivers while holding the same list
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener(StatusListener listener) {
		ArrayList listeners = MainXletContext.getCurrentContext().m_BDPlusStatusListener;
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
}
