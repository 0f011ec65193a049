package org.havi.ui.event;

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

	/** A copy of the key codes in the group, in the order they were added. */
	public synchronized int[] getKeyEvents() {
		return m_keys.clone();
	}
}
