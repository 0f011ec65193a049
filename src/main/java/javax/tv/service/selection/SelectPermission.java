package javax.tv.service.selection;

import java.security.Permission;

import javax.tv.locator.Locator;

/**
 * Permission to select a service, on a service context of the caller ("own") or on any ("*"). The
 * name is the locator's external form, or "*" (all locators) for a null locator.
 */
public final class SelectPermission extends Permission implements java.io.Serializable {

	private final String m_actions;

	public SelectPermission(Locator locator, String actions) {
		this(locator == null ? "*" : locator.toExternalForm(), actions);
	}

	public SelectPermission(String locator, String actions) {
		super(locator);
		if (actions == null) {
			throw new NullPointerException();
		}
		m_actions = actions.trim();
	}

	public boolean implies(Permission p) {
		if (!(p instanceof SelectPermission)) {
			return false;
		}
		return (getName().equals("*") || getName().equals(p.getName()))
				&& (m_actions.equals("*") || m_actions.equals(p.getActions()));
	}

	public boolean equals(Object other) {
		return (other instanceof SelectPermission)
				&& getName().equals(((SelectPermission) other).getName())
				&& m_actions.equals(((SelectPermission) other).getActions());
	}

	public int hashCode() {
		return getName().hashCode() ^ m_actions.hashCode();
	}

	public String getActions() {
		return m_actions;
	}
}
