package org.bluray.system;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.cl.bdj.helper.RegisterAccessHelper;

import player.HostLauncher;
import testsupport.Probe;
import testsupport.TestDisc;

/** GPRs and PSRs of the player's stand-in, through RegisterAccess in an Xlet. */
public class RegisterAccessTest {
	@Test
	public void xletReadsAndWritesThePlayersRegisters() throws Exception {
		new TestDisc().jar("70001", "regs").conf("title 1 bdj").conf("title 2 bdj")
				.conf("app 1 0x1 0x71 1 0 70001 regs.RegsXlet").conf("app 2 0x1 0x72 1 0 70001 regs.RegsXlet").start();
		assertEquals("regs 1 1 0 10", Probe.await("regs 1", 10000), Probe.events().toString());
		assertEquals(1, RegisterAccessHelper.getGPR(4095));

		// the player's own PSR writes: the title number, and a user style as the players store it
		RegisterAccessHelper.setPSR(12, 3);
		HostLauncher.changeTitle(2);
		assertEquals("regs 2 3 3 10", Probe.await("regs 2", 10000), Probe.events().toString());
	}
}
