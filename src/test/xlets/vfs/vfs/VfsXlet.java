package vfs;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.vfs.PreparingFailedException;
import org.bluray.vfs.VFSManager;

import testsupport.Probe;

/**
 * Arguments: a signed manifest, its signature, a broken manifest. Requests a missing one, the signed
 * one without its signature, the broken one, the unsigned one and the signed one twice (the second
 * cancels), then disables and enables clip 1; reports each step.
 */
public class VfsXlet implements Xlet {
	private String[] m_args;

	public void initXlet(XletContext context) {
		m_args = (String[]) context.getXletProperty(XletContext.ARGS);
	}

	public void startXlet() {
		VFSManager vfs;
		try {
			vfs = VFSManager.getInstance();
		} catch (SecurityException e) {
			Probe.log("vfs refused");
			return;
		}
		vfs.addVFSListener(() -> Probe.log("vfs changed " + vfs.getState()));
		Probe.log("vfs " + request(vfs, m_args[0] + ".none", m_args[1]) + " " + request(vfs, m_args[0], null) + " "
				+ request(vfs, m_args[2], m_args[1]) + " " + request(vfs, m_args[0], m_args[0] + ".none") + " "
				+ request(vfs, m_args[0], m_args[1]) + " " + vfs.getState() + " " + request(vfs, m_args[0], m_args[1]) + " "
				+ vfs.getState());
		String clip = System.getProperty("bluray.bindingunit.root") + "/BDMV/CLIPINF/00001.clpi";
		Probe.log("clips " + vfs.disableClip(clip) + " " + vfs.isEnabledClip("1") + " "
				+ String.join(",", vfs.getDisabledClipIDs()) + " " + vfs.enableClip(clip) + " " + vfs.isEnabledClip("1")
				+ " " + vfs.getDisabledClipIDs().length);
	}

	private static String request(VFSManager vfs, String bumf, String busf) {
		try {
			vfs.requestUpdating(bumf, busf, false);
			return "prepared";
		} catch (PreparingFailedException e) {
			return "failed";
		}
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
