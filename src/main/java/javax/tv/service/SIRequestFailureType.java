/*
 * Type-safe constants naming why an SI request failed. Each constant prints as its own name.
 */
package javax.tv.service;

/**
 * Why an SI request failed.
 */
public class SIRequestFailureType {
	public static final SIRequestFailureType CANCELED = new SIRequestFailureType("CANCELED");
	public static final SIRequestFailureType DATA_UNAVAILABLE = new SIRequestFailureType("DATA_UNAVAILABLE");
	public static final SIRequestFailureType UNKNOWN = new SIRequestFailureType("UNKNOWN");

	private String m_strName;

	/**
	 * Protected, so subclasses can add further reasons alongside these three.
	 */
	protected SIRequestFailureType(String name) {
		m_strName = name;
	}

	public String toString() {
		return m_strName;
	}
}
