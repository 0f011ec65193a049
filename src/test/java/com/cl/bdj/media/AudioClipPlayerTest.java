package com.cl.bdj.media;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import testsupport.Probe;
import testsupport.TestDisc;

/** Audio clips from an Xlet: a disc sound, a file in the Xlet's own jar and a local file. */
public class AudioClipPlayerTest {
	@Test
	public void eachClipPlaysToItsEnd() throws Exception {
		Path clip = Files.createTempFile("clip", ".wav");
		// the last one, a missing file, gives no player: the player cannot read it; nor does a sound the disc lacks
		new TestDisc().jar("40001", "players").conf("title 1 bdj").conf("sound 1 300")
				.conf("app 1 0x1 0x41 1 0 40001 players.PlayerXlet bd://SOUND:1 bd://JAR:40001/players/PlayerXlet.class file://"
						+ clip + " file://" + clip + ".missing")
				.conf("app 1 0x1 0x42 1 0 40001 players.PlayerXlet bd://SOUND:99").start();
		for (String none : List.of("File Not Found", "bd://SOUND:99")) {
			assertTrue(Probe.until(() -> Probe.events().stream().anyMatch(e -> e.startsWith("error javax.media.NoPlayerException")
					&& e.endsWith(none)), 15000), none + " in " + Probe.events());
		}
		for (int i = 0; i < 3; i++) {
			assertNotNull(Probe.await(i + " BDJAudioClipPlayer", 0), Probe.events().toString());
			assertNotNull(Probe.await(i + " StartEvent", 5000), Probe.events().toString());
			assertNotNull(Probe.await(i + " EndOfMediaEvent", 5000), Probe.events().toString());
		}
	}
}
