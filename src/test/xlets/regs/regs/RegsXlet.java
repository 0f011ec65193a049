/*
 * On its own thread it copies the title number PSR into GPR 4095, then tries out-of-range register
 * numbers and counts each IllegalArgumentException. It then starts playlist 1, waits until the
 * player is Started, and selects subtitle stream 2 and English audio. A failure in the player
 * steps is logged but does not stop the final report. That report holds the title, GPR 4095, the
 * refusal count and two PSRs.
 */
package regs;

import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.media.PrimaryAudioControl;
import org.bluray.media.SubtitlingControl;
import org.bluray.system.RegisterAccess;

import testsupport.Probe;

/**
 * Writes its title number to GPR 4095, counts the out-of-range registers refused, then selects
 * streams of playlist 1 and reports the registers the player's controls wrote.
 */
public class RegsXlet implements Xlet, Runnable {
	private final RegisterAccess m_regs = RegisterAccess.getInstance();

	public void initXlet(XletContext context) {
	}

	public void startXlet() {
		new Thread(this).start();
	}

	public void run() {
		int title = m_regs.getPSR(RegisterAccess.PSR_TITLE_NR);
		m_regs.setGPR(4095, title);
		int refused = 0;
		// -1 and 4096 are each tried with both get and set, so this loop adds at most 4 refusals.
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
		// Six PSR numbers are tried, each refusal adding one, so refused ends between 0 and 10.
		for (int n : new int[] { 0, 9, 21, 45, 62, 128 }) {
			try {
				m_regs.getPSR(n);
			} catch (IllegalArgumentException e) {
				refused++;
			}
		}
		try {
			Player p = Manager.createPlayer(new MediaLocator("bd://1.PLAYLIST:00001"));
			p.start();
			// This poll has no time limit. The controls are used only after the player reports
			// Started.
			while (p.getState() != Player.Started) {
				Thread.sleep(10);
			}
			((SubtitlingControl) p.getControl("org.bluray.media.SubtitlingControl")).selectStreamNumber(2);
			((PrimaryAudioControl) p.getControl("org.bluray.media.PrimaryAudioControl")).selectLanguage("eng");
		} catch (Exception e) {
			Probe.log("error " + e);
		}
		// Masking with 0xFFF keeps the low 12 bits of PSR_PG_TXTST_STN, so 0x80000002 logs as 2.
		Probe.log("regs " + title + " " + m_regs.getGPR(4095) + " " + refused + " "
				+ (m_regs.getPSR(RegisterAccess.PSR_PG_TXTST_STN) & 0xFFF) + " " + m_regs.getPSR(RegisterAccess.PSR_USER_STYLE_NR));
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
