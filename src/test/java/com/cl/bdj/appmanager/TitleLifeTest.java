/*
 * Drives one disc through a title change, exitDisc and exitAll, and checks which apps start and
 * end at each step. Title 1 lists apps 10, 11 and 12; title 2 lists 12 again and 20, so app 12
 * belongs to both titles.
 */
package com.cl.bdj.appmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.cl.bdj.main.BDJCFacade;

import player.HostLauncher;
import testsupport.Probe;
import testsupport.TestDisc;

/** Title start and end, as the player drives them. */
public class TitleLifeTest {
	@Test
	public void titleRunsItsAutoStartAppsAndExitEndsThem() throws Exception {
		new TestDisc().jar("00000", "control")
				.conf("title 1 bdj").conf("title 2 bdj")
				.conf("app 1 0x1 0x10 1 0 00000 life.LifeXlet")
				.conf("app 1 0x1 0x11 2 0 00000 life.LifeXlet")
				.conf("app 1 0x1 0x12 1 1 00000 life.LifeXlet")
				.conf("app 2 0x1 0x12 1 1 00000 life.LifeXlet")
				.conf("app 2 0x1 0x20 1 0 00000 life.LifeXlet")
				.start();
		String init = Probe.await("init 10", 10000);
		assertNotNull(init, Probe.events().toString());
		// The init line carries the thread group and the class loader, showing that the Xlet runs
		// under BDJThreadGroup and BDJClassLoader.
		assertTrue(init.contains("BDJThreadGroup") && init.endsWith("BDJClassLoader"), init);
		assertNotNull(Probe.await("start 10", 10000));
		// Two of title 1's three apps are active; app 11 never logs an init line.
		assertTrue(Probe.until(() -> BDJCFacade.getActiveAppCount() == 2, 5000));

		HostLauncher.changeTitle(2);
		// The title change destroys app 10 and starts app 20, while app 12, listed in both titles,
		// must not be destroyed.
		assertNotNull(Probe.await("destroy 10 true", 10000));
		assertNotNull(Probe.await("start 20", 10000));
		assertTrue(Probe.until(() -> BDJCFacade.getActiveAppCount() == 2, 5000));
		assertTrue(Probe.events().stream().noneMatch(e -> e.startsWith("init 11") || e.startsWith("destroy 12")),
				Probe.events().toString());

		// destroy 12 is awaited after exitDisc, and destroy 20 only after exitAll, which leaves no
		// active app.
		BDJCFacade.exitDisc();
		assertNotNull(Probe.await("destroy 12 true", 10000));
		BDJCFacade.exitAll();
		assertNotNull(Probe.await("destroy 20 true", 10000));
		assertEquals(0, BDJCFacade.getActiveAppCount());
	}
}
