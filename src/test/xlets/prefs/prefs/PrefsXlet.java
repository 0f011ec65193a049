package prefs;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.dvb.user.Facility;
import org.dvb.user.GeneralPreference;
import org.dvb.user.UserPreferenceManager;

import testsupport.Probe;

/** Reads each preference, then writes the country; reports values, refusals and change events. */
public class PrefsXlet implements Xlet {
	private static final String[] NAMES = { "User Language", "Parental Rating", "Country Code", "Default Font Size",
			"User Language Audio", "User Language Subtitles" };

	public void initXlet(XletContext context) {
	}

	public void startXlet() {
		UserPreferenceManager manager = UserPreferenceManager.getInstance();
		manager.addUserPreferenceChangeListener(e -> Probe.log("changed " + e.getName()));
		StringBuilder s = new StringBuilder("prefs");
		GeneralPreference country = new GeneralPreference("Country Code");
		try {
			for (String name : NAMES) {
				GeneralPreference p = new GeneralPreference(name);
				manager.read(p);
				s.append(" ").append(p.getMostFavourite());
			}
			manager.read(country, new Facility("Country Code", new String[] { "FR", "US" }));
			s.append(" ").append(country.getMostFavourite());
			country.removeAll();
			country.add("FR");
			manager.write(country);
			s.append(" written");
		} catch (SecurityException e) {
			s.append(" refused");
		} catch (Exception e) {
			s.append(" ").append(e);
		}
		Probe.log(s.toString());
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
