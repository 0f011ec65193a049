/*
 * On its first start it writes a marker file in the persistent storage area, then asks the VFS
 * manager to update from the manifest and signature in the binding unit data area. After that it
 * tries to open two files of that area and logs whether each opened. On a later start the marker
 * is already there, so it only logs the restart and returns without reading either file.
 */
package vp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.vfs.VFSManager;

import testsupport.Probe;

/** Requests a VFS update from the binding unit data area, then reads two of its files; reports "integrity <what>". */
public class IntegrityXlet implements Xlet {
	/**
	 * Opening and closing the stream is the whole check. A SecurityException is logged as
	 * "denied", any other failure as its text, and success as "ok".
	 */
	private static void read(String what, String path) {
		String result = "ok";
		try {
			new FileInputStream(path).close();
		} catch (SecurityException e) {
			result = "denied";
		} catch (Exception e) {
			result = e.toString();
		}
		Probe.log("integrity " + what + " " + result);
	}

	public void initXlet(XletContext context) {
	}

	public void startXlet() {
		String bu = System.getProperty("bluray.bindingunit.root") + "/1/00000000000000000000000000000000/";
		File marker = new File(System.getProperty("dvb.persistent.root") + "/1/4007/updated");
		try {
			// This return is inside the try, so a start that finds the marker skips both reads
			// below.
			if (marker.exists()) {
				Probe.log("integrity restarted");
				return;
			}
			// The marker is written before the update request, so the next start finds it even if
			// the request fails.
			new FileOutputStream(marker).close();
			VFSManager.getInstance().requestUpdating(bu + "bumf.xml", bu + "bumf.sf", false);
			Probe.log("integrity updating");
		} catch (Exception e) {
			// A failure here is only logged, and the two reads below still run.
			Probe.log("integrity " + e);
		}
		read("good", bu + "good.txt");
		read("bad", bu + "bad.txt");
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
