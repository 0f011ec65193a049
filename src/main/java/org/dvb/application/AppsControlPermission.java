package org.dvb.application;

import java.security.BasicPermission;

/**
 * Permission to control the lifecycle of an application. The name is the target AppID's string
 * form, or "*" for every application. The actions are ignored.
 */
public final class AppsControlPermission extends BasicPermission {

	public AppsControlPermission() {
		super("*");
	}

	public AppsControlPermission(String name, String actions) {
		super(name);
	}
}
