package com.cl.bdj.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.havi.ui.HActionable;
import org.havi.ui.HComponent;
import org.havi.ui.HScene;
import org.havi.ui.event.HActionEvent;
import org.junit.jupiter.api.Test;

import com.cl.bdj.main.BDRootScene;

import player.HostLauncher;
import testsupport.Probe;
import testsupport.TestDisc;

/** Keys to the focused HAVi component, focus moves, shortcuts, actions and adjustments. */
public class FocusActionTest {
	private static void key(String line, String awaited) throws Exception {
		assertEquals("0", HostLauncher.command("key " + line), line);
		assertNotNull(Probe.await(awaited, 5000), Probe.events().toString());
	}

	@Test
	public void keysMoveTheFocusAndFireActions() throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			new TestDisc().jar("20002", "focus").conf("title 1 bdj")
					.conf("app 1 0x1 0x21 1 0 20002 focus.FocusXlet").start();
			assertNotNull(Probe.await("started", 10000), Probe.events().toString());
		} finally {
			System.setErr(stderr);
		}
		// the focus event whose listener went before the queue ran it is dropped
		assertFalse(err.toString().contains("at com.cl.bdj.ui.helper.HNavigableHelper$"), err.toString());

		key("KEYDOWN 403", "action b3");
		HostLauncher.command("key KEYUP 403");
		key("KEYDOWN 49", "gained b1");
		// the shortcut fires whichever component has the focus
		key("KEYDOWN 403", "HKeyEvent b1 403");
		key("KEYUP 403", "released b1");
		key("KEYDOWN 39", "gained b2");
		key("KEYDOWN 10", "action b2 83");
		key("KEYUP 10", "released b2 81");
		// a letter needs a component that prefers keyboard input
		key("KEYCHAR 120", "typed b2 x");
		key("KEYDOWN 53", "value 6");
		assertNotNull(Probe.await("adjust 2022", 5000), Probe.events().toString());
		// not in the scene's key events
		assertEquals("-1", HostLauncher.command("key KEYDOWN 52"));

		List<String> events = Probe.events();
		assertEquals(List.of("adjust 2024", "adjust 2022"),
				events.stream().filter(e -> e.startsWith("adjust")).toList());
		events.removeIf(e -> e.startsWith("adjust"));
		assertEquals(List.of("action b3 82", "scene 403", "scene 49", "gained b1", "HKeyEvent b1 403",
				"action b3 82", "released b1 81", "HKeyEvent b1 39",
				"lost b1", "gained b2", "HKeyEvent b2 10", "action b2 83", "released b2 81", "typed b2 x", "HKeyEvent b2 53",
				"value 6"), events.subList(events.indexOf("started") + 1, events.size()));

		// from a thread of no Xlet, an action reaches b3's listener
		HScene scene = (HScene) BDRootScene.getRootScene().getComponent(0);
		HActionable b3 = (HActionable) Arrays.stream(scene.getComponents())
				.filter(c -> "b3".equals(((HActionable) c).getActionCommand())).findFirst().get();
		b3.processHActionEvent(new HActionEvent(b3, HActionEvent.ACTION_PERFORMED, "b3"));
		assertEquals("action b3 82", Probe.events().get(Probe.events().size() - 1));
		// a component that cannot take the focus does not hold the caller
		HComponent fixed = new HComponent() {
		};
		fixed.setFocusable(false);
		scene.add(fixed);
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> fixed.requestFocus());
	}
}
