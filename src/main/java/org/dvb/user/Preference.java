package org.dvb.user;

import java.util.ArrayList;

/**
 * A named user preference holding its values in order of preference, most favourite first.
 */
public abstract class Preference {

	private final String m_name;

	private final ArrayList m_values = new ArrayList();

	protected Preference(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	/**
	 * Appends the value as the least favourite; a value already held moves to the end.
	 */
	public void add(String value) {
		m_values.remove(value);
		m_values.add(value);
	}

	public void add(String[] values) {
		for (int i = 0; i < values.length; i++) {
			add(values[i]);
		}
	}

	public String[] getFavourites() {
		return (String[]) m_values.toArray(new String[m_values.size()]);
	}

	/**
	 * Returns null when the preference holds no value.
	 */
	public String getMostFavourite() {
		return m_values.isEmpty() ? null : (String) m_values.get(0);
	}

	public void removeAll() {
		m_values.clear();
	}
}
