package org.dvb.net.rc;

import java.security.BasicPermission;
import java.security.Permission;

/**
 * Permission to connect a return channel to a target: the name is "target:" followed by a phone
 * number, or "target:default" for the default ISP. A number ending in "*" covers every number with
 * that prefix. The "target:" prefix may be left out of this permission's own name.
 */
public final class RCPermission extends BasicPermission {

	public RCPermission(String name) {
		super(name);
	}

	public RCPermission(String name, String actions) {
		super(name);
	}

	public boolean implies(Permission p) {
		if (!(p instanceof RCPermission)) {
			return false;
		}
		String mine = target(getName());
		String other = target(p.getName());
		if (mine.endsWith("*")) {
			return other.startsWith(mine.substring(0, mine.length() - 1));
		}
		return mine.equals(other);
	}

	private static String target(String name) {
		return name.startsWith("target:") ? name.substring("target:".length()) : name;
	}
}
