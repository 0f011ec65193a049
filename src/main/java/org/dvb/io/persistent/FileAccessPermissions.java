/*
 * Holds six independent read and write flags, one pair each for world, organisation and owning
 * application. The flags are fixed at construction and read back through one getter each. Nothing
 * here checks or combines them.
 */
package org.dvb.io.persistent;

/**
 * Read and write rights on a persistent file for everyone (world), for applications of the owner's
 * organisation, and for the owning application.
 */
public class FileAccessPermissions {

	/**
	 * There are no setters, so an instance never changes after the constructor runs.
	 */
	private boolean m_readWorld, m_writeWorld, m_readOrg, m_writeOrg, m_readApp, m_writeApp;

	/**
	 * Arguments come in pair order world, organisation, application, with read before write in
	 * each pair; swapping two booleans still compiles.
	 */
	public FileAccessPermissions(boolean readWorldAccessRight, boolean writeWorldAccessRight,
			boolean readOrganisationAccessRight, boolean writeOrganisationAccessRight,
			boolean readApplicationAccessRight, boolean writeApplicationAccessRight) {
		m_readWorld = readWorldAccessRight;
		m_writeWorld = writeWorldAccessRight;
		m_readOrg = readOrganisationAccessRight;
		m_writeOrg = writeOrganisationAccessRight;
		m_readApp = readApplicationAccessRight;
		m_writeApp = writeApplicationAccessRight;
	}

	public boolean hasReadWorldAccessRight() {
		return m_readWorld;
	}

	public boolean hasWriteWorldAccessRight() {
		return m_writeWorld;
	}

	public boolean hasReadOrganisationAccessRight() {
		return m_readOrg;
	}

	public boolean hasWriteOrganisationAccessRight() {
		return m_writeOrg;
	}

	public boolean hasReadApplicationAccessRight() {
		return m_readApp;
	}

	public boolean hasWriteApplicationAccessRight() {
		return m_writeApp;
	}
}
