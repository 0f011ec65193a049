package faa;

import java.awt.Dimension;

import javax.media.Time;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.ui.AnimationParameters;
import org.bluray.ui.FrameAccurateAnimation;
import org.bluray.ui.FrameAccurateAnimationTimer;
import org.bluray.ui.SyncFrameAccurateAnimation;

import testsupport.Probe;

/** Makes a timed animation (id 1) and a free one (id 2), runs the free one, then destroys the timed one on "go". */
public class FaaXlet implements Xlet, Runnable {
	public void initXlet(XletContext context) {
	}

	public void startXlet() {
		new Thread(this).start();
	}

	public void run() {
		try {
			float rate = FrameAccurateAnimation.getDefaultFrameRate();
			Probe.log("rate " + rate + " " + FrameAccurateAnimation.setDefaultFrameRate(FrameAccurateAnimation.FRAME_RATE_24)
					+ " " + FrameAccurateAnimation.setDefaultFrameRate(10f) + " " + FrameAccurateAnimation.getDefaultFrameRate());
			AnimationParameters params = new AnimationParameters();
			params.faaTimer = FrameAccurateAnimationTimer.getInstance(new Time(0L), new Time(5000000000L));
			FrameAccurateAnimation timed = SyncFrameAccurateAnimation.getInstance(new Dimension(10, 10), 1, params);
			timed.start();
			FrameAccurateAnimation faa = SyncFrameAccurateAnimation.getInstance(new Dimension(100, 50), 10,
					new AnimationParameters());
			faa.setLocation(20, 30);
			faa.start();
			Thread.sleep(500);
			boolean animated = faa.isAnimated();
			faa.stop();
			long frames = faa.getCompletedFrameCount();
			Thread.sleep(100);
			Probe.log("run " + timed.isAnimated() + " " + animated + " " + faa.isAnimated() + " "
					+ (frames == faa.getCompletedFrameCount()) + " " + faa.getFrameRate() + " " + frames);
			Probe.await("go", 10000);
			timed.destroy();
			Probe.log("destroyed");
		} catch (Exception e) {
			Probe.log("error " + e);
		}
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
