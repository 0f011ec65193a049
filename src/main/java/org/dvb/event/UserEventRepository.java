package org.dvb.event;

import java.awt.event.KeyEvent;
import java.util.Vector;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;

/**
 * A named set of user events, used to ask the EventManager for those events.
 */
public class UserEventRepository implements ResourceProxy, Cloneable {

	private String m_name;
	private Vector m_events = new Vector();

	public UserEventRepository(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	/** The EventManager keeps its own copy, so a repository is never bound to a client. */
	public ResourceClient getClient() {
		return null;
	}

	public synchronized void addUserEvent(UserEvent event) {
		if (!contains(event))
			m_events.addElement(event);
	}

	public synchronized UserEvent[] getUserEvent() {
		UserEvent[] events = new UserEvent[m_events.size()];
		m_events.copyInto(events);
		return events;
	}

	/** Adds the pressed and the released event of the key, without modifiers. */
	public void addKey(int keyCode) {
		addUserEvent(new UserEvent(this, UserEvent.UEF_KEY_EVENT, KeyEvent.KEY_PRESSED, keyCode, 0, 0L));
		addUserEvent(new UserEvent(this, UserEvent.UEF_KEY_EVENT, KeyEvent.KEY_RELEASED, keyCode, 0, 0L));
	}

	/** True if an event of the same family and type matches: by character if typed, else by code and modifiers. */
	public synchronized boolean contains(UserEvent event) {
		for (int i = 0; i < m_events.size(); i++)
			if (same((UserEvent)m_events.elementAt(i), event))
				return true;
		return false;
	}

	private static boolean same(UserEvent a, UserEvent b) {
		if (a.getFamily() != b.getFamily() || a.getType() != b.getType())
			return false;
		if (a.getType() == KeyEvent.KEY_TYPED)
			return a.getKeyChar() == b.getKeyChar();
		return a.getCode() == b.getCode() && a.getModifiers() == b.getModifiers();
	}

	public synchronized Object clone() {
		try {
			UserEventRepository copy = (UserEventRepository)super.clone();
			copy.m_events = (Vector)m_events.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
