package org.dvb.io.persistent;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.dvb.application.AppID;

/**
 * Owner and access rights of a file in persistent storage. The attributes of each file are kept by
 * path for the life of the runtime.
 */
public class FileAttributes {

	private static final HashMap s_attributes = new HashMap();

	private final AppID m_owner;

	private final FileAccessPermissions m_permissions;

	public FileAttributes(AppID owner, Date expirationDate, FileAccessPermissions permissions,
			int priority) {
		m_owner = owner;
		m_permissions = permissions;
	}

	public AppID getOwner() {
		return m_owner;
	}

	public FileAccessPermissions getPermissions() {
		return m_permissions;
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
