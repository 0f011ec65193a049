package javax.tv.service;

import java.security.Permission;

import javax.tv.locator.Locator;

/**
 * Permission to read the service information named by a locator. The name is the locator's
 * external form, or "*" (all locators) for a null locator.
 */
public final class ReadPermission extends Permission implements java.io.Serializable {

	public ReadPermission(Locator locator) {
		super(locator == null ? "*" : locator.toExternalForm());
	}

	public ReadPermission(String locator, String actions) {
		super(locator);
	}

	public boolean implies(Permission p) {
		return (p instanceof ReadPermission)
				&& (getName().equals("*") || getName().equals(p.getName()));
	}

	public boolean equals(Object other) {
		return (other instanceof ReadPermission) && getName().equals(((ReadPermission) other).getName());
	}

	public int hashCode() {
		return getName().hashCode();
	}

	public String getActions() {
		return "";
	}
}
