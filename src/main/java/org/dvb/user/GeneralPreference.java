package org.dvb.user;

/**
 * A standard preference such as "User Language", "Parental Rating", "Country Code",
 * "User Language Audio", "User Language Subtitles" or "Default Font Size".
 */
public final class GeneralPreference extends Preference {

	public GeneralPreference(String name) {
		super(name);
	}
}
