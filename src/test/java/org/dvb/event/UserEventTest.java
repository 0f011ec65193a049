package org.dvb.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import player.HostLauncher;
import testsupport.Probe;
import testsupport.TestDisc;

/** The player's keys to the Xlets' UserEventListeners, exclusive holders and the focused scene. */
public class UserEventTest {
	private static String key(String line, String awaited) throws Exception {
		String ret = HostLauncher.command("key " + line);
		if (awaited != null) {
			assertNotNull(Probe.await(awaited, 5000), Probe.events().toString());
		}
		return ret;
	}

	@Test
	public void keysReachListenersAndExclusiveHoldersTakeThem() throws Exception {
		new TestDisc().jar("20001", "userkeys").conf("title 1 bdj")
				.conf("app 1 0x1 0x20 1 0 20001 userkeys.KeysXlet").start();
		assertNotNull(Probe.await("started", 10000), Probe.events().toString());

		assertEquals("0", key("KEYDOWN 49", "shared 401 49"));
		assertEquals("0", key("KEYCHAR 49", "shared removed"));
		// key 3: the exclusive AWT holder's focused scene, not the shared listener
		assertEquals("0", key("KEYDOWN 51", "awt 51"));
		assertEquals("0", key("KEYDOWN 50", "A 401 50"));
		// A lets B take key 2; B refuses to give it back
		assertEquals("0", key("KEYUP 50", "A holds false"));
		assertEquals("0", key("KEYDOWN 50", "B 401 50"));
		// B lets go of key 2: every status listener hears it, and A's next request is granted
		assertNotNull(Probe.await("A holds true", 5000), Probe.events().toString());
		// unsupported keys, and letters without a keyboard-input component
		assertEquals("-1", key("KEYDOWN 1", null));
		assertEquals("-1", key("KEYCHAR 120", null));

		List<String> events = Probe.events();
		assertEquals(List.of("A asked", "status UserEventAvailableEvent 50", "status UserEventUnavailableEvent 50",
				"B holds true", "B asked", "A holds false", "B 401 50 65535", "status UserEventAvailableEvent 50",
				"status UserEventUnavailableEvent 50", "A holds true"),
				events.subList(events.indexOf("A 402 50 65535") + 1, events.indexOf("A holds true") + 1));
		// the shared listener held no keys: its removal is announced to no status listener
		assertEquals(List.of("shared 401 49 65535", "shared 400 0 49", "shared removed"),
				events.stream().filter(e -> e.startsWith("shared") || e.startsWith("status") && e.endsWith(" 49")).toList());
	}
}
