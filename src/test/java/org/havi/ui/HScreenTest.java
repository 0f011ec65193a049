/*
 * Builds its own disc with ScreenXlet and adds an image to the Xlet's jar, then checks the exact
 * sequence of device events the Xlet logs and what the player was left with. It then changes the
 * player's resolution through HostLauncher and checks that the root scene and the graphics and
 * background devices follow it. HSceneTest.pixel reads the result back from the screen.
 */
package org.havi.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.spi.ToolProvider;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.cl.bdj.helper.BDJPlaneControlHelper;
import com.cl.bdj.main.BDRootScene;

import player.HostLauncher;
import testsupport.Probe;
import testsupport.TestDisc;

/** The screen's devices from an Xlet, and the player's resolution change. */
public class HScreenTest {
	@Test
	public void devicesReachThePlayerAndFollowItsResolution() throws Exception {
		TestDisc disc = new TestDisc().jar("10001", "screen");
		Path image = disc.root().resolve("bg.png");
		// An 8 by 8 PNG is written at the disc root, then added to the jar at its top level by the
		// jar tool's update mode with -C.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image.toFile());
		// an unsigned Xlet reads only its own jar's files
		ToolProvider.findFirst("jar").get().run(System.out, System.err, "uf",
				disc.root().resolve("BDMV/JAR/10001.jar").toString(), "-C", disc.root().toString(), "bg.png");
		// The Xlet's argument is the path under which it reads the image added to its own jar.
		disc.conf("title 1 bdj").conf("app 1 0x1 0x1 1 0 10001 screen.ScreenXlet /DOCR/unsigned/10001/bg.png").start();

		assertNotNull(Probe.await("background done", 10000), Probe.events().toString());
		// The whole event list must match in order, so any extra or missing Probe event fails the
		// test.
		assertEquals("[configs 7 7 1920 720, not reserved: denied, status HScreenDeviceReservedEvent, report true, "
				+ "graphics 1280, coherent 2 null, report true, coherent set 1920, status HScreenDeviceReleasedEvent, "
				+ "background done]", Probe.events().toString());
		assertTrue(BDJPlaneControlHelper.getScreenKeepResolution());
		int[] background = HostLauncher.getBackground();
		// Only index 3 must be nonzero, and its exact value is not asserted; the other seven
		// values must match exactly.
		assertNotEquals(0, background[3]);
		assertArrayEquals(new int[] { 1, 2, 3, 960, 540, 480, 270 },
				new int[] { background[0], background[1], background[2], background[4], background[5], background[6], background[7] });

		BDRootScene root = BDRootScene.getRootScene();
		// After the change to 1280x720, the root scene and both devices' current configurations
		// must report 1280x720.
		HostLauncher.changeResolution(1280, 720, 16, 9);
		assertEquals(new Dimension(1280, 720), root.getSize());
		HGraphicsDevice gd = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice();
		assertEquals(new Dimension(1280, 720), gd.getCurrentConfiguration().getPixelResolution());
		HBackgroundDevice bd = HScreen.getDefaultHScreen().getDefaultHBackgroundDevice();
		assertEquals(new Dimension(1280, 720), bd.getCurrentConfiguration().getPixelResolution());
		// shown over the smaller plane
		assertEquals(HSceneTest.BLUE, HSceneTest.pixel(100, 100, HSceneTest.BLUE));
		// A width of 0 must leave the window at its previous 1280x720.
		HostLauncher.changeResolution(0, 720, 16, 9);
		assertEquals(new Dimension(1280, 720), root.getSize());
		HostLauncher.changeResolution(1920, 1080, 16, 9);
		assertEquals(new Dimension(1920, 1080), bd.getCurrentConfiguration().getPixelResolution());
		// the full-screen scene fills the window again, below the 720 lines of the smaller plane too
		assertEquals(HSceneTest.BLUE, HSceneTest.pixel(100, 900, HSceneTest.BLUE));
	}
}
