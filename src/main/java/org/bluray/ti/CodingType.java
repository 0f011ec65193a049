package org.bluray.ti;

/**
 * The coding of a stream; constants are compared by identity.
 */
public class CodingType {
	public static final CodingType PRESENTATION_GRAPHICS = new CodingType("PRESENTATION_GRAPHICS");
	public static final CodingType TEXT_SUBTITLE = new CodingType("TEXT_SUBTITLE");

	private String m_strName;

	protected CodingType(String name) {
		m_strName = name;
	}

	public String toString() {
		return m_strName;
	}
}
