/*
 * Runs one Xlet against three playlists and waits for it to report "ready". It then feeds two
 * subtitle status updates through BDJCFacade, logs "injected" and waits for "closed". The listed
 * events only have to be present, in any order. For subtitle streams 2, 3 and 4, the first
 * subtitle event following the matching media selection event must be the expected kind.
 */
package com.cl.bdj.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.cl.bdj.main.BDJCFacade;

import testsupport.Probe;
import testsupport.TestDisc;

/** The controls of a playlist player, taken by interface name by a disc application. */
public class PlayListControlsTest {
	@Test
	public void controlsActOnThePlaylistAndReportEvents() throws Exception {
		new TestDisc().jar("30001", "plcontrols")
				.conf("title 1 bdj 1 2")
				.conf("app 1 0x1 0x31 1 0 30001 plcontrols.ControlsXlet")
				.conf("playlist 1 3000 0 1000")
				.conf("playlist 2 4000")
				.conf("playlist 7 5000")
				.start();
		assertNotNull(Probe.await("ready", 20000), Probe.events().toString());
		// the player reports a subtitle stream change of its own: 3 selected, then 4 failed
		BDJCFacade.updatePlaybackStatus(13, 3, 0);
		BDJCFacade.updatePlaybackStatus(13, 4, 1);
		// Marks in the shared log the point after the two injected updates.
		Probe.log("injected");
		assertNotNull(Probe.await("closed", 20000), Probe.events().toString());
		List<String> events = Probe.events();
		// Presence only; the order of these events is not checked.
		for (String e : List.of("start 1", "item 0", "mark 0", "mark 1", "angle 1", "audio 9 refused",
				"playlist 7 refused", "start 2", "subtitle 2", "pip true", "size set true true", "gain 0.5",
				"panning -1.0", "time event 1500000000 7", "change refused while started", "select refused",
				"select MediaSelectFailedEvent bd://PLAYLIST:00009",
				"select MediaSelectSucceededEvent bd://PLAYLIST:00001.A1:1",
				"playlist bd://PLAYLIST:00002 duration 4.0")) {
			assertTrue(events.contains(e), e + " in " + events);
		}
		// Stream 2 comes from the Xlet's own selection; streams 3 and 4 come from the two updates
		// injected above.
		assertEquals("subtitle SubtitleSelectedEvent", subtitleEventAfter(events, "Succeeded", ".P:2"));
		assertEquals("subtitle SubtitleSelectedEvent", subtitleEventAfter(events, "Succeeded", ".P:3"));
		assertEquals("subtitle SubtitleNotSelectedEvent", subtitleEventAfter(events, "Failed", ".P:4"));
	}

	/** The first subtitle event after the media selection event of that outcome and stream. */
	private static String subtitleEventAfter(List<String> events, String outcome, String stream) {
		// The first loop stops at the first event that contains the outcome and ends with the
		// stream. The second loop starts just after it and skips to the first event starting with
		// "subtitle S", passing over lines such as "subtitle 2". Example: [".. Succeeded .. .P:2",
		// "x", "subtitle SubtitleSelectedEvent"] gives i = 0, then 2. If either loop finds
		// nothing, i reaches the list size and the log is returned as the assertion message.
		int i = 0;
		while (i < events.size() && !(events.get(i).contains(outcome) && events.get(i).endsWith(stream))) {
			i++;
		}
		while (++i < events.size() && !events.get(i).startsWith("subtitle S")) {
		}
		return i < events.size() ? events.get(i) : "none in " + events;
	}
}
