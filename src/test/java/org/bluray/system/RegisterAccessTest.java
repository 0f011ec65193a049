package org.bluray.system;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import testsupport.Probe;
import testsupport.TestDisc;

/** GPRs and PSRs of the player's stand-in, through RegisterAccess in an Xlet. */
public class RegisterAccessTest {
	@Test
	public void xletReadsAndWritesThePlayersRegisters() throws Exception {
		new TestDisc().jar("70001", "regs").conf("title 1 bdj").conf("title 2 bdj 1").conf("playlist 1 5000")
				.conf("app 2 0x1 0x71 1 0 70001 regs.RegsXlet").start();
		player.HostLauncher.changeTitle(2);
		// subtitle stream 2 selected, and the audio language's stream number stored in PSR 12
		assertEquals("regs 2 2 10 2 1", Probe.await("regs", 10000), Probe.events().toString());
	}
}
