/*
 * It builds one log line holding the device binding id, the volume id and the PMSN as hex, the
 * nonce length of permission 1, and the results of a chain of permission calls. String
 * concatenation evaluates left to right. The three checkPermission results therefore show
 * permission 1 before any grant, after setPermission on permission 2, and after setPermission on
 * permission 1.
 */
package online;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import com.jalbevio.bluray.online.DeviceAttribute;
import com.jalbevio.bluray.online.EnablePermission;
import com.jalbevio.bluray.online.MediaAttribute;

import testsupport.Probe;

/** Reports the AACS values and the permission steps of title 1. */
public class OnlineXlet implements Xlet {
	public void initXlet(XletContext context) {
	}

	public void startXlet() {
		MediaAttribute media = new MediaAttribute();
		EnablePermission other = new EnablePermission(2);
		EnablePermission mine = new EnablePermission(1);
		String npe;
		try {
			// Passing null records whether setPermission rejects it with a NullPointerException
			// ("refused") or returns normally ("accepted").
			mine.setPermission(null);
			npe = "accepted";
		} catch (NullPointerException e) {
			npe = "refused";
		}
		Probe.log("online " + hex(new DeviceAttribute().getDeviceBindingID()) + " " + hex(media.getVolumeID()) + " "
				+ hex(media.getPMSN()) + " " + mine.getNonce().length + " " + npe + " " + mine.checkPermission() + " "
				+ other.setPermission(new byte[] { 1 }) + " " + mine.checkPermission() + " "
				+ mine.setPermission(new byte[] { 1 }) + " " + mine.checkPermission());
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			// %02x gives two lowercase digits per byte, and Formatter treats a negative Byte as
			// unsigned. So 10 gives "0a", -1 gives "ff", and an empty array gives an empty string.
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
