package org.dvb.user;

import java.security.BasicPermission;

/**
 * Permission to read or write user preferences; the name is "read" or "write". The actions are ignored.
 */
public final class UserPreferencePermission extends BasicPermission {

	public UserPreferencePermission(String name) {
		super(name);
	}

	public UserPreferencePermission(String name, String actions) {
		super(name);
	}
}
