/*
 * Sets a device binding id, a volume id and a pmsn value in the disc configuration, starts an
 * Xlet, and compares its single "online" event, which first echoes those three values, against one
 * expected line.
 */
package com.jalbevio.bluray.online;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import testsupport.Probe;
import testsupport.TestDisc;

/** Device and media attributes and the title permission, answered by the player's stand-in. */
public class OnlineAttributesTest {
	@Test
	public void xletGetsTheAttributesAndSetsItsTitlesPermission() throws Exception {
		new TestDisc().jar("70002", "online").conf("title 1 bdj").conf("title 2 bdj")
				.conf("device-binding-id 00112233445566778899aabbccddeeff").conf("volume-id 0a0b0c")
				.conf("pmsn ff01").conf("app 1 0x1 0x73 1 0 70002 online.OnlineXlet").start();
		// Probe.await returns the matched event line, or null if none arrives within 10 seconds.
		assertEquals("online 00112233445566778899aabbccddeeff 0a0b0c ff01 16 refused false true false true true",
				Probe.await("online", 10000), Probe.events().toString());
	}
}
