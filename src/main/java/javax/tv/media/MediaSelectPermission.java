package javax.tv.media;

import java.security.Permission;

import javax.tv.locator.Locator;

/**
 * Permission to select the media named by a locator. The name is the locator's external form, or
 * "*" (all locators) for a null locator.
 */
public final class MediaSelectPermission extends Permission implements java.io.Serializable {

	public MediaSelectPermission(Locator locator) {
		super(locator == null ? "*" : locator.toExternalForm());
	}

	public MediaSelectPermission(String locator, String actions) {
		super(locator);
	}

	public boolean implies(Permission p) {
		return (p instanceof MediaSelectPermission)
				&& (getName().equals("*") || getName().equals(p.getName()));
	}

	public boolean equals(Object other) {
		return (other instanceof MediaSelectPermission)
				&& getName().equals(((MediaSelectPermission) other).getName());
	}

	public int hashCode() {
		return getName().hashCode();
	}

	public String getActions() {
		return "";
	}
}
