/*
 * It logs whether its permission request file is a resource next to its class and whether it can
 * read its own class file. It then passes one permission per right to the security manager and
 * logs "ok", "denied" or the exception text for each. The rights cover its class file and
 * directory, a file in its storage area, the binding unit area, user preferences, service
 * selection, two socket hosts, VFS, drip feed, application control and three return-channel
 * targets. Every line starts with "signed" and the application id.
 */
package sig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilePermission;
import java.net.SocketPermission;
import java.security.Permission;

import javax.tv.service.selection.SelectPermission;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.vfs.VFSPermission;
import org.dvb.application.AppsControlPermission;
import org.dvb.media.DripFeedPermission;
import org.dvb.net.rc.RCPermission;
import org.dvb.user.UserPreferencePermission;

import testsupport.Probe;

/** Asks the security manager for each right a permission request file can grant; reports "signed <aid> <right> ok|denied". */
public class SignedXlet implements Xlet {
	private String m_id;

	@SuppressWarnings("removal")
	private void check(String what, Permission perm) {
		String result;
		try {
			// With no security manager installed, this call throws NullPointerException, which the
			// RuntimeException branch logs as text.
			System.getSecurityManager().checkPermission(perm);
			result = "ok";
		} catch (SecurityException e) {
			result = "denied";
		} catch (RuntimeException e) {
			result = e.toString();
		}
		Probe.log("signed " + m_id + " " + what + " " + result);
	}

	public void initXlet(XletContext context) {
		m_id = (String) context.getXletProperty("dvb.app.id");
	}

	public void startXlet() {
		Probe.log("signed " + m_id + " prf " + (getClass().getResource("bluray.SignedXlet.perm") != null));
		// The path of the class resource URL is used directly as a file path for the read and the
		// two write checks that follow.
		String own = getClass().getResource("SignedXlet.class").getPath();
		try {
			new FileInputStream(new File(own)).close();
			Probe.log("signed " + m_id + " readOwn ok");
		} catch (Exception e) {
			Probe.log("signed " + m_id + " readOwn " + e);
		}
		check("ownWrite", new FilePermission(own, "read,write"));
		check("ownDirWrite", new FilePermission(new File(own).getParent() + "/*", "read,write"));
		Probe.log("signed " + m_id + " vfsRoot " + System.getProperty("bluray.vfs.root"));
		// The storage path is the persistent root, then "/1/", then the application id, so id 4007
		// checks ".../1/4007/f.txt".
		String apda = System.getProperty("dvb.persistent.root") + "/1/" + m_id;
		check("file", new FilePermission(apda + "/f.txt", "read,write"));
		check("buda", new FilePermission(System.getProperty("bluray.bindingunit.root") + "/1/f.txt", "write"));
		check("readPrefs", new UserPreferencePermission("read"));
		check("writePrefs", new UserPreferencePermission("write"));
		check("select", new SelectPermission("bd://2", "own"));
		check("network", new SocketPermission("127.0.0.1:80", "connect"));
		// The same port on a second loopback address is logged separately as otherHost.
		check("otherHost", new SocketPermission("127.0.0.2:80", "connect"));
		check("vfs", new VFSPermission("VFSPermission"));
		check("dripFeed", new DripFeedPermission("*"));
		check("appControl", new AppsControlPermission("0x2:0x1", null));
		check("phone", new RCPermission("target:12345"));
		// Two more targets follow: a different number, and the target "default".
		check("otherPhone", new RCPermission("target:999"));
		check("defaultIsp", new RCPermission("target:default"));
		Probe.log("signed " + m_id + " done");
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
