/*
 * Checks what file access persistent storage and the binding unit area allow for an application
 * id. access opens one path for writing or reading, closes it at once, and sorts the outcome: a
 * SecurityException counts as denied, any other exception is reported by its text. startXlet reads
 * both storage roots from system properties and picks its path list by the id. Id 4005 covers its
 * own, organisation, granted, other-organisation and binding unit paths; any other id gets a short
 * list. Every line carries the id and a step name, so each outcome can be checked on its own.
 */
package st;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import testsupport.Probe;

/** Reads and writes persistent storage; reports "storage <aid> <what> ok|denied|<error>". */
public class StorageXlet implements Xlet {
	/**
	 * Read from dvb.app.id; it picks the path list and tags every log line.
	 */
	private String m_id;

	/**
	 * Only opening is tested: FileOutputStream creates the file or empties an existing one, and
	 * each stream is closed at once so no handle stays open between steps.
	 */
	private void access(String what, String path, boolean write) {
		String result = "ok";
		try {
			if (write) {
				new FileOutputStream(path).close();
			} else {
				new FileInputStream(path).close();
			}
		} catch (SecurityException e) {
			result = "denied";
		} catch (Exception e) {
			// A missing file gives a FileNotFoundException, logged by its text and so kept apart
			// from "denied".
			result = e.toString();
		}
		Probe.log("storage " + m_id + " " + what + " " + result);
	}

	public void initXlet(XletContext context) {
		m_id = (String) context.getXletProperty("dvb.app.id");
	}

	public void startXlet() {
		String apda = System.getProperty("dvb.persistent.root");
		String buda = System.getProperty("bluray.bindingunit.root");
		if (m_id.equals("4005")) {
			// the disc's binding unit folder, as the runtime made it at load
			String disc = "/" + new File(buda + "/1").list()[0];
			// Each write comes before the matching read, so the read finds the file that was just
			// created.
			access("ownWrite", apda + "/1/4005/data.txt", true);
			access("ownRead", apda + "/1/4005/data.txt", false);
			access("orgWrite", apda + "/1/shared.txt", true);
			access("orgRead", apda + "/1/shared.txt", false);
			access("grantedRead", apda + "/2/4010/given.txt", false);
			access("grantedWrite", apda + "/2/4010/given.txt", true);
			access("grantedNew", apda + "/2/4010/sub/new.txt", true);
			access("notGranted", apda + "/3/2/4010/given.txt", false);
			access("otherOrg", apda + "/2/other.txt", false);
			access("budaWrite", buda + "/1" + disc + "/bu.txt", true);
			access("budaRead", buda + "/1" + disc + "/bu.txt", false);
			access("bumf", buda + "/1" + disc + "/bumf.xml", true);
			access("budaOtherOrg", buda + "/2/bu.txt", true);
		} else {
			access("orgRead", apda + "/1/shared.txt", false);
			access("otherApp", apda + "/1/4005/data.txt", true);
			access("ownWrite", apda + "/1/4006/data.txt", true);
			access("budaWrite", buda + "/1/bu6.txt", true);
		}
		// Marks the end, so a checker can tell that every step above has run.
		Probe.log("storage " + m_id + " done");
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
