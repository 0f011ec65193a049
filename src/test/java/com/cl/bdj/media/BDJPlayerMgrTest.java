/*
 * Runs one Xlet that opens ten audio clip players and one playlist player, then checks how the
 * manager hands out slots. Players of type 2, the clips here, hold slots 0 to 7, and the playlist
 * holds a type 1 slot of its own. Switching to title 2, which has no app, must bring every player
 * from Started back to Prefetched and clear the interactive audio state of all eight slots.
 */
package com.cl.bdj.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.cl.bdj.helper.BDJMediaControlHelper;

import java.util.Set;
import java.util.TreeSet;

import javax.media.Controller;

import org.junit.jupiter.api.Test;

import player.HostLauncher;
import testsupport.Probe;
import testsupport.TestDisc;

/** Resource slots per player type, and a title change with no app left stopping every player. */
public class BDJPlayerMgrTest {
	@Test
	public void slotsAreRevokedOldestFirstAndATitleWithoutAppsStopsAllPlayers() throws Exception {
		new TestDisc().jar("40002", "players").conf("title 1 bdj 1").conf("title 2 bdj").conf("playlist 1 60000")
				.conf("sound 1 60000").conf("app 1 0x1 0x42 1 0 40002 players.PlayerXlet bd://SOUND:1=10 bd://PLAYLIST:00001").start();
		assertNotNull(Probe.await("done", 20000), Probe.events().toString());
		// the ninth and tenth clip took the slots of the first two; the playlist has a slot of its own
		assertNotNull(Probe.await("0 ResourceWithdrawnEvent", 5000), Probe.events().toString());
		assertNotNull(Probe.await("1 ResourceWithdrawnEvent", 5000), Probe.events().toString());
		BDJPlayerMgr mgr = BDJPlayerMgr.getInstance();
		// The TreeSet drops duplicates, so together with the length check of 8 below this shows
		// eight distinct slots, numbered 0 to 7.
		Set<Integer> slots = new TreeSet<>();
		for (BDJJMFPlayerImpl clip : mgr.getActivePlayer(2)) {
			slots.add(clip.getResourceID());
		}
		assertEquals(Set.of(0, 1, 2, 3, 4, 5, 6, 7), slots);
		// Ten clips opened, two withdrawn, eight left.
		assertEquals(8, mgr.getActivePlayer(2).length);
		assertEquals(1, mgr.getActivePlayer(1).length);

		// The players are captured before the title change, and the same array is checked after
		// it.
		BDJJMFPlayerImpl[] players = mgr.getAllActivePlayer();
		for (BDJJMFPlayerImpl p : players) {
			assertEquals(Controller.Started, p.getState(), p.toString());
		}
		HostLauncher.changeTitle(2);
		for (BDJJMFPlayerImpl p : players) {
			assertEquals(Controller.Prefetched, p.getState(), p.toString());
		}
		// Same range as the clip slots above.
		for (int slot = 0; slot < 8; slot++) {
			assertEquals(0, BDJMediaControlHelper.getInstance().getInteractiveAudioPBState(slot));
		}
	}
}
