package org.bluray.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.cl.bdj.main.BDJCFacade;

import player.HostLauncher;
import testsupport.Probe;
import testsupport.TestDisc;

/** An Xlet's frame accurate animations, as the player's stand-in renders them. */
public class FrameAccurateAnimationTest {
	@Test
	public void animationRunsAtTheFrameRateAndGoesWithItsXlet() throws Exception {
		new TestDisc().jar("70000", "faa").conf("frame-rate 3").conf("title 1 bdj 1").conf("playlist 1 10000")
				.conf("app 1 0x1 0x70 1 0 70000 faa.FaaXlet").start();
		assertEquals("rate 25.0 true true false 24.0", Probe.await("rate", 10000), Probe.events().toString());
		String run = Probe.await("run", 10000);
		assertNotNull(run, Probe.events().toString());
		// the timed one waits for a playlist; the free one ran about 12 frames in 0.5 s at 24 a second
		assertTrue(run.startsWith("run false true false true 24.0 "), run);
		long frames = Long.parseLong(run.substring(run.lastIndexOf(' ') + 1));
		assertTrue(frames >= 8 && frames <= 18, run);
		// while the playlist plays, only the one timed around its media time runs, at the video's rate
		assertEquals("playing true false 25.0", Probe.await("playing", 10000), Probe.events().toString());
		assertArrayEquals(new long[] { 0, 0, 10, 10, 0, 5000000000L }, HostLauncher.getFAA(1));
		assertArrayEquals(new long[] { 20, 30, 100, 50, 0, 0 }, HostLauncher.getFAA(2));

		Probe.log("go");
		assertNotNull(Probe.await("destroyed", 10000), Probe.events().toString());
		assertNull(HostLauncher.getFAA(1));
		BDJCFacade.exitAll();
		assertNull(HostLauncher.getFAA(2));
		assertNull(HostLauncher.getFAA(3));
	}
}
