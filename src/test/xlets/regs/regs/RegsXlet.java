package regs;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.system.RegisterAccess;

import testsupport.Probe;

/** Reports the title register and the GPR it wrote, and how many out-of-range registers were refused. */
public class RegsXlet implements Xlet {
	private final RegisterAccess m_regs = RegisterAccess.getInstance();

	public void initXlet(XletContext context) {
	}

	public void startXlet() {
		int title = m_regs.getPSR(RegisterAccess.PSR_TITLE_NR);
		m_regs.setGPR(4095, m_regs.getGPR(4095) + title);
		int refused = 0;
		for (int n : new int[] { -1, 4096 }) {
			try {
				m_regs.getGPR(n);
			} catch (IllegalArgumentException e) {
				refused++;
			}
			try {
				m_regs.setGPR(n, 1);
			} catch (IllegalArgumentException e) {
				refused++;
			}
		}
		for (int n : new int[] { 0, 9, 21, 45, 62, 128 }) {
			try {
				m_regs.getPSR(n);
			} catch (IllegalArgumentException e) {
				refused++;
			}
		}
		Probe.log("regs " + title + " " + m_regs.getGPR(4095) + " " + m_regs.getPSR(12) + " " + refused);
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
