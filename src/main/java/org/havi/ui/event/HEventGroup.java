package org.havi.ui.event;

import java.awt.event.KeyEvent;

/**
 * A set of key codes, used to tell which keys an HScene wants.
 */
public class HEventGroup {

	private int[] m_keys = new int[0];

	public HEventGroup() {
	}

	public synchronized void addKey(int keyCode) {
		if (HKeyCapabilities.contains(m_keys, keyCode))
			return;
		int[] keys = new int[m_keys.length + 1];
		System.arraycopy(m_keys, 0, keys, 0, m_keys.length);
		keys[m_keys.length] = keyCode;
		m_keys = keys;
	}

	public synchronized void removeKey(int keyCode) {
		int n = 0;
		int[] keys = new int[m_keys.length];
		for (int i = 0; i < m_keys.length; i++)
			if (m_keys[i] != keyCode)
				keys[n++] = m_keys[i];
		m_keys = new int[n];
		System.arraycopy(keys, 0, m_keys, 0, n);
	}

	public void addAllNumericKeys() {
		for (int k = KeyEvent.VK_0; k <= KeyEvent.VK_9; k++)
			addKey(k);
	}

	public void addAllColourKeys() {
		for (int i = 0; i < HRcCapabilities.COLOUR_KEYS.length; i++)
			addKey(HRcCapabilities.COLOUR_KEYS[i]);
	}

	public void addAllArrowKeys() {
		addKey(KeyEvent.VK_UP);
		addKey(KeyEvent.VK_DOWN);
		addKey(KeyEvent.VK_LEFT);
		addKey(KeyEvent.VK_RIGHT);
	}

	public void removeAllNumericKeys() {
		for (int k = KeyEvent.VK_0; k <= KeyEvent.VK_9; k++)
			removeKey(k);
	}

	public void removeAllColourKeys() {
		for (int i = 0; i < HRcCapabilities.COLOUR_KEYS.length; i++)
			removeKey(HRcCapabilities.COLOUR_KEYS[i]);
	}

	public void removeAllArrowKeys() {
		removeKey(KeyEvent.VK_UP);
		removeKey(KeyEvent.VK_DOWN);
		removeKey(KeyEvent.VK_LEFT);
		removeKey(KeyEvent.VK_RIGHT);
	}

	/** A copy of the key codes in the group, in the order they were added. */
	public synchronized int[] getKeyEvents() {
		return (int[])m_keys.clone();
	}
}
