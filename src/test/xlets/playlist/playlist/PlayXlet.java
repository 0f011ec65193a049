/*
 * On its own thread it first checks whether a player for playlist 2 is refused. It then realizes,
 * prefetches and starts playlist 1 and takes it through media time, rate, end of media, restart,
 * stop and a stop time that lies before the start position. Each wait passes Probe.await the exact
 * text controllerUpdate logs: StartEvent lines carry a running count and RateChangeEvent lines
 * carry the rate. Any throwable from these steps ends the run with a single "failed" line.
 */
package playlist;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.RateChangeEvent;
import javax.media.Time;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import testsupport.Probe;

/** Plays playlist 1 through JMF as a disc application does, and reports each step and event. */
public class PlayXlet implements Xlet, ControllerListener {
	public void initXlet(XletContext context) {
	}

	public void startXlet() {
		new Thread(() -> {
			try {
				play();
			} catch (Throwable e) {
				Probe.log("failed " + e);
			}
		}).start();
	}

	private void play() throws Exception {
		try {
			Manager.createPlayer(new MediaLocator("bd://1.PLAYLIST:00002"));
			Probe.log("playlist 2 not refused");
		} catch (NoPlayerException e) {
			Probe.log("playlist 2 refused");
		}
		Player p = Manager.createPlayer(new MediaLocator("bd://1.PLAYLIST:00001"));
		Probe.log("player " + p.getClass().getSuperclass().getName());
		p.addControllerListener(this);
		p.realize();
		p.prefetch();
		p.start();
		// The first StartEvent is logged with count 1, and the media time is read only after it.
		Probe.await("event StartEvent 1", 5000);
		long t0 = p.getMediaNanoseconds();
		Thread.sleep(300);
		Probe.log("time advances " + (p.getMediaNanoseconds() > t0) + " state " + p.getState());
		p.setMediaTime(new Time(2.0));
		// 2.0 s is 2000000000 ns, so true means the seek landed at or after that point.
		Probe.log("time set " + (p.getMediaNanoseconds() >= 2000000000L));
		Probe.log("rate " + p.setRate(2.0f));
		Probe.await("event EndOfMediaEvent", 5000);
		p.start();
		// The expected count is 3 because m_starts counts every StartEvent the player has sent so
		// far.
		Probe.await("event StartEvent 3", 5000);
		p.stop();
		Probe.log("stopped state " + p.getState());
		// a stop time before the start position refuses the start: nothing plays
		p.setMediaTime(new Time(2.0));
		p.setStopTime(new Time(1.0));
		p.start();
		// A null from await, after 3 s with no fourth StartEvent, is logged as false together with
		// the player state.
		Probe.log("late stop time started " + (Probe.await("event StartEvent 4", 3000) != null) + " state " + p.getState());
		p.close();
	}

	/**
	 * Incremented before it is logged, so the first StartEvent logs as 1.
	 */
	private int m_starts;

	public void controllerUpdate(ControllerEvent e) {
		String name = e.getClass().getSimpleName();
		Probe.log("event " + name + ("StartEvent".equals(name) ? " " + ++m_starts
				: e instanceof RateChangeEvent ? " " + ((RateChangeEvent) e).getRate() : ""));
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
