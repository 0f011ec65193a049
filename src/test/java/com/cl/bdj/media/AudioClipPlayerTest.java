package com.cl.bdj.media;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import testsupport.Probe;
import testsupport.TestDisc;

/** Audio clips from an Xlet: a disc sound, a file in the Xlet's own jar and a local file. */
public class AudioClipPlayerTest {
	@Test
	public void eachClipPlaysToItsEnd() throws Exception {
		Path clip = Files.createTempFile("clip", ".wav");
		// the last one, a missing file, gives no player: the player cannot read it
		new TestDisc().jar("40001", "players").conf("title 1 bdj").conf("sound 1 300")
				.conf("app 1 0x1 0x41 1 0 40001 players.PlayerXlet bd://SOUND:1 bd://JAR:40001/players/PlayerXlet.class file://"
						+ clip + " file://" + clip + ".missing").start();
		String error = Probe.await("error", 15000);
		assertNotNull(error, Probe.events().toString());
		assertTrue(error.contains("NoPlayerException"), error);
		for (int i = 0; i < 3; i++) {
			assertNotNull(Probe.await(i + " BDJAudioClipPlayer", 0), Probe.events().toString());
			assertNotNull(Probe.await(i + " StartEvent", 5000), Probe.events().toString());
			assertNotNull(Probe.await(i + " EndOfMediaEvent", 5000), Probe.events().toString());
		}
	}
}
