package org.dvb.application;

/**
 * Identifies an application by organisation id and application id.
 */
public class AppID {
	private final int m_oid;
	private final int m_aid;

	// also constructed by native code through (II)V
	public AppID(int oid, int aid) {
		m_oid = oid;
		m_aid = aid;
	}

	public int getOID() {
		return m_oid;
	}

	public int getAID() {
		return m_aid;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof AppID)) {
			return false;
		}
		AppID other = (AppID) obj;
		return m_oid == other.m_oid && m_aid == other.m_aid;
	}

	public int hashCode() {
		return m_oid * 31 + m_aid;
	}

	/**
	 * Lowercase hex "oid:aid", e.g. "7fff0001:4001".
	 */
	public String toString() {
		return Integer.toHexString(m_oid) + ":" + Integer.toHexString(m_aid);
	}
}
