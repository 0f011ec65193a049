package com.cl.bdj.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import testsupport.Probe;
import testsupport.TestDisc;

/** A playlist played through JMF by a disc application. */
public class PlayListPlayerTest {
	@Test
	public void playlistPlaysThroughItsStatesAndOthersAreRefused() throws Exception {
		new TestDisc().jar("30000", "playlist")
				.conf("title 1 bdj 1")
				.conf("app 1 0x1 0x30 1 0 30000 playlist.PlayXlet")
				.conf("playlist 1 3000 0 1000")
				.conf("playlist 2 3000")
				.start();
		assertNotNull(Probe.await("event ControllerClosedEvent", 20000), Probe.events().toString());
		List<String> events = Probe.events();
		for (String step : List.of("playlist 2 refused", "player com.cl.bdj.media.BDJPlayListPlayer",
				"time advances true state 600", "time set true", "rate 2.0", "event RateChangeEvent 2.0",
				"stopped state 500")) {
			assertTrue(events.contains(step), step + " in " + events);
		}
		List<String> order = List.of("event TransitionEvent", "event RealizeCompleteEvent", "event TransitionEvent",
				"event PrefetchCompleteEvent", "event StartEvent 1", "event RestartingEvent", "event MediaTimeSetEvent",
				"event StartEvent 2", "event MediaTimePositionChangedEvent", "event EndOfMediaEvent", "event StartEvent 3",
				"event StopByRequestEvent", "event DeallocateEvent", "event ControllerClosedEvent");
		int next = 0;
		for (String e : events) {
			if (next < order.size() && e.equals(order.get(next))) {
				next++;
			}
		}
		assertEquals(order.size(), next, "events in order " + order + ": " + events);
	}
}
