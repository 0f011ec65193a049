package javax.tv.service.navigation;

/**
 * The physical medium that delivers a service, known by its name.
 */
public class DeliverySystemType {
	private String m_strName;

	protected DeliverySystemType(String name) {
		m_strName = name;
	}

	public String toString() {
		return m_strName;
	}
}
