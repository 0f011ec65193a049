package com.cl.bdj.xml;

import java.security.PermissionCollection;
import java.util.ArrayList;
import java.util.List;

/**
 * The rights requested by a permission request file. A new instance requests nothing.
 */
public class XMLInformation {

	public boolean m_bCanReadPreference = false;

	public boolean m_bCanWritePreference = false;

	public boolean m_bCanControlAppLifeCycle = false;

	/** Return channel phone numbers (String); "" stands for any number. */
	public List m_PhoneNumber = new ArrayList();

	public boolean m_bHasDefaultISP = false;

	public boolean m_bCanSelectTitle = false;

	/** SocketPermissions of the requested hosts, or null for none. */
	public PermissionCollection m_networkPermission = null;

	public boolean m_bCanDripFeed = false;

	public boolean m_bCanUseVFS = false;

	public boolean m_bCanAccessFile = false;

	public boolean m_bBindingUnitArea = false;

	/** Base64 signature of the persistent file credential, or null. */
	public String m_szPersistentFileSignature = null;

	/** Base64 certificate chain file id of the persistent file credential, or null. */
	public String m_szPersistentFileCertChain = null;

	/** The FileAccess entries of the persistent file credential. */
	public List m_PersistenceFile = new ArrayList();

	public XMLInformation() {
	}
}
