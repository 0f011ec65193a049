package javax.tv.service;

/**
 * The kind of change reported to SI change listeners.
 */
public class SIChangeType {
	public static final SIChangeType MODIFY = new SIChangeType("MODIFY");

	private String m_strName;

	protected SIChangeType(String name) {
		m_strName = name;
	}

	public String toString() {
		return m_strName;
	}
}
