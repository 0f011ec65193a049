package org.dvb.io.persistent;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.dvb.application.AppID;

/**
 * Owner, expiration date, access rights and priority of a file in persistent storage. The
 * attributes of each file are kept by path for the life of the runtime.
 */
public class FileAttributes {

	public static final int PRIORITY_LOW = 1;

	public static final int PRIORITY_MEDIUM = 2;

	public static final int PRIORITY_HIGH = 3;

	private static final HashMap s_attributes = new HashMap();

	private final AppID m_owner;

	private final Date m_expirationDate;

	private final FileAccessPermissions m_permissions;

	private final int m_priority;

	public FileAttributes(AppID owner, Date expirationDate, FileAccessPermissions permissions,
			int priority) {
		m_owner = owner;
		m_expirationDate = expirationDate;
		m_permissions = permissions;
		m_priority = priority;
	}

	public AppID getOwner() {
		return m_owner;
	}

	public Date getExpirationDate() {
		return m_expirationDate;
	}

	public FileAccessPermissions getPermissions() {
		return m_permissions;
	}

	public int getPriority() {
		return m_priority;
	}

	/**
	 * Returns the attributes stored for the path, or null when none were stored.
	 */
	public static FileAttributes getFileAttributes2(String path) throws IOException {
		synchronized (s_attributes) {
			return (FileAttributes) s_attributes.get(new File(path).getCanonicalPath());
		}
	}

	public static void setFileAttributes2(String path, FileAttributes attributes) throws IOException {
		synchronized (s_attributes) {
			s_attributes.put(new File(path).getCanonicalPath(), attributes);
		}
	}
}
