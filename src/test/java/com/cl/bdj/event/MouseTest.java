package com.cl.bdj.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import player.HostLauncher;
import testsupport.Probe;
import testsupport.TestDisc;

/** The player's mouse messages to the scene under the pointer. */
public class MouseTest {
	@Test
	public void mouseReachesTheSceneOnceAnXletListens() throws Exception {
		new TestDisc().jar("20003", "mouse").conf("title 1 bdj")
				.conf("app 1 0x1 0x22 1 0 20003 mouse.MouseXlet").start();
		assertNotNull(Probe.await("started", 10000), Probe.events().toString());
		assertEquals("-1", HostLauncher.command("mouse down 150 150"));

		// The display's own pointer rests over the scene, so that its crossing events leave the scene
		// the target of the player's press and release.
		new java.awt.Robot().mouseMove(300, 250);
		Thread.sleep(200);
		assertEquals("0", HostLauncher.command("key KEYDOWN 49"));
		assertNotNull(Probe.await("listening", 5000), Probe.events().toString());
		assertEquals("0", HostLauncher.command("mouse down 150 160"));
		assertEquals("0", HostLauncher.command("mouse up 150 160"));
		assertEquals("0", HostLauncher.command("mouse move 200 100"));
		assertEquals("-1", HostLauncher.command("mouse down 50 50"));
		assertNotNull(Probe.await("mouse 503", 5000), Probe.events().toString());
		List<String> events = Probe.events();
		assertEquals(List.of("mouse 501 50 60", "mouse 502 50 60", "mouse 500 50 60", "mouse 503 100 0"),
				events.subList(events.indexOf("listening") + 1, events.size()));
	}
}
