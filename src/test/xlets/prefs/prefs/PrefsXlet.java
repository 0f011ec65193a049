/*
 * On its own thread it adds two change listeners and reads six general preferences. It then reads
 * the country code through a facility listing FR and US and logs every value on one line. After
 * that it waits for a "write" line, replaces the country with FR alone and writes it. A
 * SecurityException at any step appends "refused" to the text built so far, so the log shows how
 * far reading got.
 */
package prefs;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.dvb.user.Facility;
import org.dvb.user.GeneralPreference;
import org.dvb.user.UserPreferenceChangeEvent;
import org.dvb.user.UserPreferenceChangeListener;
import org.dvb.user.UserPreferenceManager;

import testsupport.Probe;

/** Reads each preference and the country through a facility, then writes the country on "write"; reports each step. Its first listener removes itself when it hears a change. */
public class PrefsXlet implements Xlet, Runnable {
	private static final String[] NAMES = { "User Language", "Parental Rating", "Country Code", "Default Font Size",
			"User Language Audio", "User Language Subtitles" };
	private String m_id;

	public void initXlet(XletContext context) {
		m_id = (String) context.getXletProperty("dvb.app.id");
	}

	public void startXlet() {
		new Thread(this).start();
	}

	public void run() {
		final UserPreferenceManager manager = UserPreferenceManager.getInstance();
		// The first listener removes itself on the first event it receives, so it logs "once" for
		// that event only. The second listener logs every change by name.
		manager.addUserPreferenceChangeListener(new UserPreferenceChangeListener() {
			public void receiveUserPreferenceChangeEvent(UserPreferenceChangeEvent e) {
				manager.removeUserPreferenceChangeListener(this);
				Probe.log("once " + m_id);
			}
		});
		manager.addUserPreferenceChangeListener(e -> Probe.log("changed " + m_id + " " + e.getName()));
		// The line starts with the application id, and each preference read appends its most
		// favourite value.
		StringBuilder s = new StringBuilder("prefs " + m_id);
		GeneralPreference country = new GeneralPreference("Country Code");
		try {
			for (String name : NAMES) {
				GeneralPreference p = new GeneralPreference(name);
				manager.read(p);
				s.append(" ").append(p.getMostFavourite());
			}
			// The read is given a facility for the country code that lists only FR and US.
			manager.read(country, new Facility("Country Code", new String[] { "FR", "US" }));
			Probe.log(s.append(" ").append(country.getMostFavourite()).toString());
			// Nothing is written until a "write" line is awaited, with a 10 s limit.
			Probe.await("write", 10000);
			// removeAll before add leaves FR as the only value, so it is also the most favourite
			// one written.
			country.removeAll();
			country.add("FR");
			manager.write(country);
			Probe.log("written " + m_id);
		} catch (SecurityException e) {
			Probe.log(s.append(" refused").toString());
		} catch (Exception e) {
			Probe.log(s.append(" ").append(e).toString());
		}
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
