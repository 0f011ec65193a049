package javax.tv.service.selection;

import java.security.BasicPermission;
import java.security.Permission;

/**
 * Permission to perform a service context operation ("access", "create", "destroy",
 * "getServiceContentHandlers", "stop" or "*") on the caller's own contexts ("own") or on any ("*").
 */
public final class ServiceContextPermission extends BasicPermission {

	private final String m_actions;

	public ServiceContextPermission(String name, String actions) {
		super(name);
		if (actions == null) {
			throw new NullPointerException();
		}
		m_actions = actions.trim();
	}

	public boolean implies(Permission p) {
		if (!(p instanceof ServiceContextPermission)) {
			return false;
		}
		return (getName().equals("*") || getName().equals(p.getName()))
				&& (m_actions.equals("*") || m_actions.equals(p.getActions()));
	}

	public boolean equals(Object other) {
		return (other instanceof ServiceContextPermission)
				&& getName().equals(((ServiceContextPermission) other).getName())
				&& m_actions.equals(((ServiceContextPermission) other).getActions());
	}

	public int hashCode() {
		return getName().hashCode() ^ m_actions.hashCode();
	}

	public String getActions() {
		return m_actions;
	}
}
