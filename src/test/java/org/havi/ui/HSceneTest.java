/*
 * Tests Xlets' scenes by starting one disc whose titles 2 to 6 each run SceneXlet, switching
 * titles through HostLauncher and reading the window's pixels back with an AWT Robot, relative to
 * the root scene's place on screen. Commands reach an Xlet through the Probe log, and each is
 * confirmed only when that Xlet logs "<name> did <n>". The disc is started once for the whole
 * class, so all tests share one runtime. Each test first switches to its own title, and the text
 * test is ordered first because it needs a runtime in which no Xlet has used a font yet.
 */
package org.havi.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.cl.bdj.main.BDRootScene;

import player.HostLauncher;
import testsupport.Probe;
import testsupport.TestDisc;

/** Xlets' scenes in the root window, read back from the screen. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class HSceneTest {
	/**
	 * Colours are 24-bit RGB, to be compared with Robot's getRGB() once its alpha byte is masked
	 * off.
	 */
	static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff, YELLOW = 0xffff00, WHITE = 0xffffff, BLACK = 0;

	@BeforeAll
	public static void start() throws Exception {
		// Title 1 has no app line, so the runtime starts on a title without a scene and each test
		// chooses its title.
		TestDisc disc = new TestDisc().jar("10000", "scene");
		// the scene's default font: the title's font file (disc.conf "font") gives the style in the font index
		Files.createDirectories(disc.root().resolve("BDMV/AUXDATA"));
		// The font index gives 00001.otf the BOLD style and 00001 is the title's font, so the
		// default scene font asserted later is bold.
		Files.writeString(disc.root().resolve("BDMV/AUXDATA/dvb.fontindex"), "<fontindex><font><filename>00001.otf"
				+ "</filename><style>BOLD</style></font><font><filename>00002.otf</filename></font></fontindex>");
		// Title 3 carries two apps, b and c, so their scenes can stack; the words after the class
		// name are SceneXlet's arguments, the first being the name that prefixes its Probe events.
		disc.conf("font 00001").conf("title 1 bdj").conf("title 2 bdj").conf("title 3 bdj")
				.conf("app 2 0x1 0x1 1 0 10000 scene.SceneXlet a default ff0000")
				.conf("app 3 0x1 0x2 1 0 10000 scene.SceneXlet b full ff0000")
				.conf("app 3 0x1 0x3 1 0 10000 scene.SceneXlet c best 0000ff")
				.conf("title 4 bdj").conf("app 4 0x1 0x4 1 0 10000 scene.SceneXlet late late ffffff")
				.conf("title 5 bdj").conf("app 5 0x1 0x5 1 0 10000 scene.SceneXlet text text ffffff")
				.conf("title 6 bdj").conf("app 6 0x1 0x6 1 0 10000 scene.SceneXlet d default ff0000")
				.start();
	}

	/**
	 * Probe.await matches any event logged so far, so n must be new for each command to the same
	 * Xlet; a reused n would match the old acknowledgement at once.
	 */
	private static void command(String xlet, int n, String verb) throws Exception {
		Probe.log(xlet + " " + n + " " + verb);
		assertNotNull(Probe.await(xlet + " did " + n, 10000), Probe.events().toString());
	}

	/** Waits until the window shows the colour at (x, y) of the root window; returns what it shows. */
	static int pixel(int x, int y, int rgb) throws Exception {
		// Polls up to 100 times at 100 ms, about 10 s, and returns the last colour seen, so a
		// failing assert reports what was actually shown.
		Robot robot = new Robot();
		Point at = BDRootScene.getRootScene().getLocationOnScreen();
		int seen = 0;
		for (int i = 0; i < 100 && seen != rgb; i++) {
			Thread.sleep(100);
			// Masking with 0xffffff drops the alpha byte so the value compares with the colour
			// constants.
			seen = robot.getPixelColor(at.x + x, at.y + y).getRGB() & 0xffffff;
		}
		return seen;
	}

	/** First, before any Xlet used a font: the first use comes from the paint of an Xlet a title change released. */
	@Test
	@Order(1)
	public void textShowsAfterQuickTitleChanges() throws Exception {
		// Title 4's "late" Xlet is released by the switch to title 5 right after its first paint
		// is reported.
		HostLauncher.changeTitle(4);
		assertNotNull(Probe.await("late paints", 10000));
		HostLauncher.changeTitle(5);
		// the released Xlet's paint finds the fonts set up, and the next title's scene shows its text
		assertNotNull(Probe.await("late font Dialog", 10000), Probe.events().toString());
		Robot robot = new Robot();
		Point at = BDRootScene.getRootScene().getLocationOnScreen();
		Rectangle text = new Rectangle(at.x + 100, at.y + 100, 300, 100);
		// Scans a 300 by 100 area at (100, 100) of the window for any white pixel, which is the
		// ffffff argument of the text Xlet, for up to 10 s.
		assertTrue(Probe.until(() -> Arrays.stream(robot.createScreenCapture(text).getRGB(0, 0, 300, 100, null, 0, 300))
				.anyMatch(rgb -> (rgb & 0xffffff) == WHITE), 10000));
	}

	@Test
	public void sceneShowsInTheWindowAndFollowsRepaint() throws Exception {
		HostLauncher.changeTitle(2);
		String shown = Probe.await("a shown", 10000);
		// Expects full-window bounds, the bold font from the font index at size 26, and the two
		// trailing flags the Xlet appends.
		assertEquals("a shown java.awt.Rectangle[x=0,y=0,width=1920,height=1080] "
				+ "java.awt.Font[family=Dialog,name=Dialog,style=bold,size=26] truetrue", shown);
		assertEquals(RED, pixel(100, 100, RED));
		assertEquals(YELLOW, pixel(250, 250, YELLOW));
		// After the repaint command, the point that was red must turn green.
		command("a", 1, "repaint");
		assertEquals(GREEN, pixel(100, 100, GREEN));
		command("a", 2, "graphics");
		// Checked with contains rather than await, so the event must already be logged by the time
		// "a did 2" arrives.
		assertTrue(Probe.events().contains("a graphics dropped true"), Probe.events().toString());
	}

	@Test
	public void scenesStackAndLeaveTheScreen() throws Exception {
		HostLauncher.changeTitle(3);
		assertNotNull(Probe.await("b shown java.awt.Rectangle[x=0,y=0,width=1920,height=1080]", 10000));
		// Scene c covers x 192 to 672 and y 108 to 378, so the sampled point (195, 110) lies
		// inside both b and c, and its colour shows which scene is on top.
		assertNotNull(Probe.await("c shown java.awt.Rectangle[x=192,y=108,width=480,height=270]", 10000));
		command("b", 1, "front");
		assertEquals(RED, pixel(195, 110, RED));
		command("c", 1, "front");
		assertEquals(BLUE, pixel(195, 110, BLUE));
		command("c", 2, "back");
		assertEquals(YELLOW, pixel(195, 110, YELLOW));
		command("c", 3, "dispose");
		// Once c is disposed, b's red shows again; black after "end" means neither scene is left
		// on screen.
		assertEquals(RED, pixel(195, 110, RED));
		command("b", 2, "end");
		assertEquals(BLACK, pixel(195, 110, BLACK));
	}

	@Test
	public void inactiveSceneLeavesTheScreenAndTellsItsListener() throws Exception {
		HostLauncher.changeTitle(6);
		assertNotNull(Probe.await("d shown", 10000));
		assertEquals(RED, pixel(100, 100, RED));
		// Making d's scene inactive must both reach its listener ("d deactivated") and take it off
		// the screen.
		command("d", 1, "inactive");
		assertNotNull(Probe.await("d deactivated", 10000));
		assertEquals(BLACK, pixel(100, 100, BLACK));
	}
}
