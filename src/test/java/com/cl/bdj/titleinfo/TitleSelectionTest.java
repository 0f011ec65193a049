/*
 * Signs a jar holding a permission file taken from the Xlet sources, then runs two titles that
 * share one jar: title 1 has "select" and "streams" apps, title 2 has "select" and "stop" apps. It
 * first waits for the stream selection and checks three PSRs. It then awaits each expected event
 * of the failed and successful title change, and finally checks that the current title number is
 * 2.
 */
package com.cl.bdj.titleinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.helper.RegisterAccessHelper;

import testsupport.Probe;
import testsupport.Signing;
import testsupport.TestDisc;

/** A signed Xlet changes title through the title context and hears the outcomes. */
public class TitleSelectionTest {
	/** Adds the permission request file, then signs the jar with a root certificate made here. */
	private static void sign(TestDisc disc, String jar) throws Exception {
		Signing keys = new Signing("root");
		keys.install(disc.root(), "root", "app.discroot.crt");
		Path file = disc.root().resolve("BDMV/JAR/" + jar + ".jar");
		// The path is relative, so the test must run from the project directory.
		Signing.put(file, "sel/bluray.SelXlet.perm", Files.readAllBytes(Path.of("src/test/xlets/titlesel/sel/bluray.SelXlet.perm")));
		// Signed after the permission file is added so that the signature covers it.
		keys.sign(file, "root");
	}

	@Test
	public void xletChangesTitle() throws Exception {
		TestDisc disc = new TestDisc().jar("50020", "titlesel");
		sign(disc, "50020");
		disc.conf("title 1 bdj 1 2").conf("title 2 bdj 12").conf("playlist 1 5000").conf("playlist 2 5000").conf("playlist 12 5000")
				.conf("app 1 0x1 0x4001 1 1 50020 sel.SelXlet select")
				.conf("app 2 0x1 0x4001 1 1 50020 sel.SelXlet select")
				.conf("app 1 0x1 0x4003 1 0 50020 sel.SelXlet streams")
				.conf("app 2 0x1 0x4002 1 0 50020 sel.SelXlet stop").start();
		// The PSRs are read only after this event, once the streams have been selected.
		assertNotNull(Probe.await("streams selected", 10000), Probe.events().toString());
		// playlist 2 with primary audio 2 and PG 1
		assertEquals("2 2 1", RegisterAccessHelper.getPSR(6) + " " + RegisterAccessHelper.getPSR(1) + " "
				+ (RegisterAccessHelper.getPSR(2) & 0xFFF));
		// Each event is awaited on its own with a 10-second limit.
		for (String e : new String[] { "context true true handler true", "SelectionFailedEvent 2",
				"destroy 4003", "start 4002", "playlist 12", "NormalContentEvent", "PresentationTerminatedEvent 5", "destroy 4002" }) {
			assertNotNull(Probe.await(e, 10000), e + " in " + Probe.events());
		}
		// Title 2 is current after the change.
		assertEquals(2, BDJTitleInfoHelper.getCurrentTitleNumberFromC());
	}
}
