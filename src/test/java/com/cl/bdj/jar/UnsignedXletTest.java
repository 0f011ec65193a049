/*
 * Runs one Xlet from an unsigned jar, waits for its "unsigned done" event, and compares the full
 * ordered list of its "unsigned " events with what the unsigned rules allow. It then checks that
 * the installed system security manager is still the BDJSecurityManager singleton.
 */
package com.cl.bdj.jar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testsupport.Probe;
import testsupport.TestDisc;

/** An unsigned Xlet (application id below 0x4000) under the installed security manager. */
public class UnsignedXletTest {
	@Test
	public void unsignedXletGetsOnlyWhatTheUnsignedRulesAllow() throws Exception {
		new TestDisc().jar("60000", "unsigned").conf("title 1 bdj")
				.conf("app 1 0x1 0x3fff 1 0 60000 unsig.UnsignedXlet").start();
		assertNotNull(Probe.await("unsigned done", 10000), Probe.events().toString());
		// The filter keeps log order, so the comparison below checks both which checks were made
		// and their sequence.
		List<String> seen = Probe.events().stream().filter(e -> e.startsWith("unsigned ")).collect(Collectors.toList());
		assertEquals(List.of("unsigned readOwn ok", "unsigned property ok", "unsigned apdaRoot denied",
				"unsigned budaRoot denied", "unsigned vfsRoot denied", "unsigned writeOwn denied", "unsigned deleteOwn denied",
				"unsigned handlers ok", "unsigned select denied", "unsigned exit denied", "unsigned middleware ok", "unsigned done"), seen);

		// This is an identity check: the Xlet's denied exit and other calls must not have replaced
		// the manager.
		assertSame(BDJSecurityManager.getInstance(), System.getSecurityManager());
	}
}
