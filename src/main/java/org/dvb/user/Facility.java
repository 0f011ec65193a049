package org.dvb.user;

/**
 * The values of a preference that an application can handle; reading a preference through a
 * facility keeps only these values.
 */
public class Facility {

	private final String m_preference;

	private final String[] m_values;

	public Facility(String preference, String value) {
		this(preference, new String[] { value });
	}

	public Facility(String preference, String[] values) {
		m_preference = preference;
		m_values = values.clone();
	}

	public String getPreference() {
		return m_preference;
	}

	public String[] getPreferenceValue() {
		return m_values.clone();
	}
}
