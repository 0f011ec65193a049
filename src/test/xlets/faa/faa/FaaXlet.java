/*
 * Runs on its own thread so that startXlet returns at once. It first logs the default frame rate
 * and the results of setting it to 50, to 24 and to 10, then checks that a free animation runs and
 * stops counting frames once stopped, while a timed one stays idle. It then plays playlist 1 and
 * starts two timed animations, logs whether each is animating, and destroys the first once "go" is
 * logged or 10 s pass. Any exception ends up as an "error" event.
 */
package faa;

import java.awt.Dimension;

import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.Time;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.ui.AnimationParameters;
import org.bluray.ui.FrameAccurateAnimation;
import org.bluray.ui.FrameAccurateAnimationTimer;
import org.bluray.ui.SyncFrameAccurateAnimation;

import testsupport.Probe;

/**
 * Makes an animation timed 0-5 s (id 1) and a free one (id 2), runs the free one, then plays
 * playlist 1 and starts the timed one and one timed 8-9 s (id 3); destroys the first on "go".
 */
public class FaaXlet implements Xlet, Runnable {
	public void initXlet(XletContext context) {
	}

	public void startXlet() {
		new Thread(this).start();
	}

	public void run() {
		try {
			float rate = FrameAccurateAnimation.getDefaultFrameRate();
			Probe.log("rate " + rate + " " + FrameAccurateAnimation.setDefaultFrameRate(FrameAccurateAnimation.FRAME_RATE_50)
					+ " " + FrameAccurateAnimation.setDefaultFrameRate(FrameAccurateAnimation.FRAME_RATE_24)
					+ " " + FrameAccurateAnimation.setDefaultFrameRate(10f) + " " + FrameAccurateAnimation.getDefaultFrameRate());
			FrameAccurateAnimation timed = timed(0, 5);
			timed.start();
			FrameAccurateAnimation faa = SyncFrameAccurateAnimation.getInstance(new Dimension(100, 50), 10,
					new AnimationParameters());
			faa.setLocation(20, 30);
			faa.start();
			Thread.sleep(500);
			boolean animated = faa.isAnimated();
			faa.stop();
			// The frame count is read right after stop and compared again 100 ms later, so "true"
			// shows that counting stopped.
			long frames = faa.getCompletedFrameCount();
			Thread.sleep(100);
			Probe.log("run " + timed.isAnimated() + " " + animated + " " + faa.isAnimated() + " "
					+ (frames == faa.getCompletedFrameCount()) + " " + faa.getFrameRate() + " " + frames);

			Player p = Manager.createPlayer(new MediaLocator("bd://1.PLAYLIST:00001"));
			p.start();
			// Polls every 10 ms, with no time limit, until the player reports Started.
			while (p.getState() != Player.Started) {
				Thread.sleep(10);
			}
			FrameAccurateAnimation late = timed(8, 9);
			// The 0 to 5 s animation is started a second time, now with the playlist running.
			timed.start();
			late.start();
			Probe.log("playing " + timed.isAnimated() + " " + late.isAnimated() + " " + faa.getFrameRate());
			// The destroy follows whether or not "go" arrived within the 10 s.
			Probe.await("go", 10000);
			timed.destroy();
			Probe.log("destroyed");
		} catch (Exception e) {
			Probe.log("error " + e);
		}
	}

	private static FrameAccurateAnimation timed(long start, long stop) {
		AnimationParameters params = new AnimationParameters();
		// Seconds become nanoseconds as a long: 5 gives 5,000,000,000, which would overflow an int
		// multiplication.
		params.faaTimer = FrameAccurateAnimationTimer.getInstance(new Time(start * 1000000000L), new Time(stop * 1000000000L));
		return SyncFrameAccurateAnimation.getInstance(new Dimension(10, 10), 1, params);
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
