/*
 * Starts one disc for the whole class and checks app control through the strings the Xlets log to
 * Probe. Title 1 runs a control Xlet (app 11) whose log lines report on apps 12 and 13, and app 13
 * is expected to fail. Title 2 lists an app id the manager refuses and an app given the quit
 * argument. Every test shares this running disc and its Probe log. The method pinned with
 * @Order(Integer.MAX_VALUE) runs after the unordered ones, because it changes the title and exits
 * everything.
 */
package com.cl.bdj.appmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.cl.bdj.main.BDJCFacade;

import player.HostLauncher;
import testsupport.Probe;
import testsupport.TestDisc;

/** App control through AppProxy, the Xlet's own requests, suspend, host callbacks, a failing Xlet and a refused app. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class AppControlTest {
	@BeforeAll
	public static void start() throws Exception {
		// The disc is started once here; no test restarts it, so the state one test leaves behind
		// is seen by the next.
		new TestDisc().jar("00001", "control")
				.conf("title 1 bdj").conf("title 2 bdj")
				.conf("app 1 0x1 0x11 1 0 00001 ctl.ControlXlet 12")
				.conf("app 1 0x1 0x12 2 0 00001 life.LifeXlet")
				.conf("app 1 0x1 0x13 2 0 00001 ctl.BadXlet")
				.conf("app 2 0x1 0x9001 1 0 00001 life.LifeXlet")
				.conf("app 2 0x1 0x20 1 0 00001 life.LifeXlet quit")
				.start();
	}

	@Test
	public void appProxyDrivesAnotherAppAndItsListenerHearsEachChange() throws Exception {
		// The message argument dumps every logged event, so a timeout shows how far the Xlets got.
		assertNotNull(Probe.await("init 12", 10000), Probe.events().toString());
		assertNotNull(Probe.await("start 12 null caller [by-ctl]", 10000));
		assertNotNull(Probe.await("pause 12", 10000));
		assertNotNull(Probe.await("destroy 12 true", 10000));
		String events = Probe.events().toString();
		// Checks that app 12's listener logged both state transitions, not only the lifecycle
		// calls awaited above.
		assertTrue(events.contains("event 12 3>0") && events.contains("event 12 0>3"), events);
		assertNotNull(Probe.await("event 13 2>0 failed", 10000), Probe.events().toString());
	}

	@Test
	public void xletContextPauseAndResumeRequestsReachTheManager() throws Exception {
		assertNotNull(Probe.await("org 1", 10000), Probe.events().toString());
		assertNotNull(Probe.await("event 11 0>3", 10000), Probe.events().toString());
		assertNotNull(Probe.await("restarted", 10000), Probe.events().toString());
		assertNotNull(Probe.await("tick", 10000));
	}

	@Test
	public void suspendStopsTheAppsAndRefusesMessagesUntilResume() throws Exception {
		// Waits for ticking to be under way, so that a count that later stays flat is due to
		// suspendApps.
		assertNotNull(Probe.await("tick", 20000));
		BDJCFacade.suspendApps();
		// Lets a tick already in flight land before the count is taken.
		Thread.sleep(100);
		long ticks = Probe.events().stream().filter("tick"::equals).count();
		// While apps are suspended, a player message is refused with -1.
		assertEquals(-1, BDJCFacade.sendMessageHelper("KEYDOWN", "&", 0, 0));
		Thread.sleep(300);
		assertEquals(ticks, Probe.events().stream().filter("tick"::equals).count());
		BDJCFacade.resumeApps();
		// After resumeApps, at least one new tick must appear within 300 ms.
		Thread.sleep(300);
		assertTrue(Probe.events().stream().filter("tick"::equals).count() > ticks);
	}

	@Test
	public void hostCallbackRunsOnTheNavigatorQueue() throws Exception {
		// The count is taken relative to its current value, because earlier tests in the class may
		// already have run callbacks.
		int before = HostLauncher.getCallbackCount();
		BDJCFacade.addEvent(42, "test");
		// Waits up to 2000 ms for exactly one more callback from addEvent.
		assertTrue(Probe.until(() -> HostLauncher.getCallbackCount() == before + 1, 2000));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	public void aFailedXletLeavesTheNextTitleRunnableARefusedAppStopsNoOtherAndNotifyDestroyedEndsAnApp() throws Exception {
		assertNotNull(Probe.await("event 13 2>0 failed", 10000), Probe.events().toString());
		// Title 2 holds the refused app 0x9001 and app 0x20.
		HostLauncher.changeTitle(2);
		// 0x9001 is in neither the signed nor the unsigned range: refused, and 0x20 after it still starts
		assertNotNull(Probe.await("start 20 [quit]", 10000), Probe.events().toString());
		// The active count must reach zero: the refused app never runs, and the app started with
		// quit ends itself.
		assertTrue(Probe.until(() -> BDJCFacade.getActiveAppCount() == 0, 5000));

		// the refused app's proxy is released without errors
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// stderr is captured only around exitAll and restored in finally, so later output is kept
		// even if exitAll throws.
		PrintStream stderr = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			BDJCFacade.exitAll();
		} finally {
			System.setErr(stderr);
		}
		// A stack frame from BDJAppProxy in the captured output means releasing the refused app's
		// proxy threw.
		assertFalse(err.toString().contains("at com.cl.bdj.appmanager.BDJAppProxy."), err.toString());
	}
}
