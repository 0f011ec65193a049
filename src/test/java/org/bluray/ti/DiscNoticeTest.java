/*
 * Starts one disc with two NoteXlet instances, 0x60 and 0x61, once for both tests. Each test
 * pushes a single notice through BDJCFacade and waits until each instance reports it with the
 * value that was sent.
 */
package org.bluray.ti;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.cl.bdj.main.BDJCFacade;

import testsupport.Probe;
import testsupport.TestDisc;

/** The player's disc change and BD+ status reach each listening Xlet on its own threads. */
public class DiscNoticeTest {
	@BeforeAll
	public static void start() throws Exception {
		new TestDisc().jar("50030", "notice").conf("title 1 bdj")
				.conf("app 1 0x1 0x60 1 0 50030 note.NoteXlet")
				.conf("app 1 0x1 0x61 1 0 50030 note.NoteXlet").start();
		// Both waits finish before any test runs, so each notice is sent only after both Xlets
		// report listening.
		assertNotNull(Probe.await("listening 60", 10000), Probe.events().toString());
		assertNotNull(Probe.await("listening 61", 10000), Probe.events().toString());
	}

	/**
	 * Each event gets its own 10-second limit, and a failure message shows the whole log.
	 */
	private static void await(String... events) throws Exception {
		for (String e : events) {
			assertNotNull(Probe.await(e, 10000), e + " in " + Probe.events());
		}
	}

	@Test
	public void discChangeReachesTheListeners() throws Exception {
		// The value 3 is echoed back in each Xlet's event, along with its id.
		BDJCFacade.notifyDiscChange(3);
		await("disc 3 60 true", "disc 3 61 true");
	}

	@Test
	public void bdplusStatusReachesTheListeners() throws Exception {
		BDJCFacade.notifyMessage(7);
		await("bdplus 7 60 true", "bdplus 7 61 true");
	}
}
