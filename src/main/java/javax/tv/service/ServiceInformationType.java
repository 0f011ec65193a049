package javax.tv.service;

/**
 * The kind of service information, known by its name.
 */
public class ServiceInformationType {
	private String m_strName;

	protected ServiceInformationType(String name) {
		m_strName = name;
	}

	public String toString() {
		return m_strName;
	}
}
