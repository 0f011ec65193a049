package javax.tv.service;

/**
 * A kind of service, known by its name.
 */
public class ServiceType {
	private String m_strName;

	protected ServiceType(String name) {
		m_strName = name;
	}

	public String toString() {
		return m_strName;
	}
}
