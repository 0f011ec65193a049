package com.cl.bdj.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import player.HostLauncher;
import testsupport.Probe;
import testsupport.Signing;
import testsupport.TestDisc;

/** Video drip from an Xlet on an SD disc; only a signed Xlet whose permission request file grants it may drip feed. */
public class VideoDripPlayerTest {
	/** Adds a permission request file granting drip feed, then signs the jar with a disc root certificate made here. */
	private static void sign(Path disc, Path jar) throws Exception {
		Signing keys = new Signing("root");
		keys.install(disc, "root", "app.discroot.crt");
		Signing.put(jar, "players/bluray.PlayerXlet.perm",
				"<permissionrequestfile orgid=\"0x00000001\" appid=\"0x4040\"><dripfeed value=\"true\"/></permissionrequestfile>".getBytes());
		keys.sign(jar, "root");
	}

	@Test
	public void fedDataReachesThePlayerAndStopAndCloseEndIt() throws Exception {
		TestDisc disc = new TestDisc().jar("40000", "players");
		sign(disc.root(), disc.root().resolve("BDMV/JAR/40000.jar"));
		disc.conf("havi-config 5").conf("title 1 bdj")
				.conf("app 1 0x1 0x4040 1 0 40000 players.PlayerXlet drip stop=0 close=0").start();
		assertNotNull(Probe.await("done", 15000), Probe.events().toString());
		assertNotNull(Probe.await("0 BDJVideoDripPlayer", 0), Probe.events().toString());
		assertEquals(300, HostLauncher.getDripBytes());
		for (String e : new String[] { "StartEvent", "StopByRequestEvent", "DeallocateEvent", "ControllerClosedEvent" }) {
			assertNotNull(Probe.await("0 " + e, 5000), Probe.events().toString());
		}
	}
}
