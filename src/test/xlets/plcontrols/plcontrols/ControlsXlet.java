/*
 * On its own thread it creates a player for playlist 1 and realizes it. It fetches each control by
 * its interface name and registers this object as the listener of each, then starts playback and
 * drives angle, audio, subtitle, PiP, video size, gain and panning. Each listener method writes
 * one log line. run waits on Probe.await for some of those lines, and also for an "injected" line
 * that no method here writes. After the started phase it tries a playlist change and selections
 * that should be refused, stops, switches to playlist 2, starts again and closes.
 */
package plcontrols;

import java.awt.Rectangle;
import java.util.EventObject;

import javax.media.ClockStartedError;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;
import javax.media.GainControl;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.StartEvent;
import javax.tv.media.AWTVideoSize;
import javax.tv.media.AWTVideoSizeControl;
import javax.tv.media.MediaSelectEvent;
import javax.tv.media.MediaSelectListener;
import javax.tv.service.selection.InvalidServiceComponentException;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.media.AngleChangeEvent;
import org.bluray.media.AngleChangeListener;
import org.bluray.media.AngleControl;
import org.bluray.media.InvalidPlayListException;
import org.bluray.media.PanningChangeEvent;
import org.bluray.media.PanningChangeListener;
import org.bluray.media.PanningControl;
import org.bluray.media.PiPControl;
import org.bluray.media.PiPStatusEvent;
import org.bluray.media.PiPStatusListener;
import org.bluray.media.PlayListChangeControl;
import org.bluray.media.PlaybackControl;
import org.bluray.media.PlaybackListener;
import org.bluray.media.PlaybackMarkEvent;
import org.bluray.media.PlaybackPlayItemEvent;
import org.bluray.media.PrimaryAudioControl;
import org.bluray.media.StreamNotAvailableException;
import org.bluray.media.SubtitlingControl;
import org.bluray.net.BDLocator;
import org.davic.media.MediaTimeEvent;
import org.davic.media.MediaTimeEventControl;
import org.davic.media.MediaTimeEventListener;
import org.dvb.media.DVBMediaSelectControl;
import org.dvb.media.SubtitleListener;

import testsupport.Probe;

/** Takes each playlist control by its interface name, uses it and reports what it and its listeners saw. */
public class ControlsXlet implements Xlet, ControllerListener, PlaybackListener, MediaSelectListener,
		AngleChangeListener, MediaTimeEventListener, SubtitleListener, PiPStatusListener, GainChangeListener,
		PanningChangeListener {
	/**
	 * Counts StartEvents over the whole run, so the awaits can tell the first start ("start 1")
	 * from the one after the playlist change ("start 2").
	 */
	private int m_starts;

	public void initXlet(XletContext context) {
	}

	public void startXlet() {
		new Thread(() -> {
			try {
				run();
			} catch (Throwable e) {
				Probe.log("failed " + e);
			}
		}).start();
	}

	private void run() throws Exception {
		Player p = Manager.createPlayer(new MediaLocator("bd://1.PLAYLIST:00001"));
		p.addControllerListener(this);
		p.realize();
		// The controls are looked up after realize. If a name returns null, the next call throws
		// NullPointerException, which startXlet logs as "failed".
		PlaybackControl playback = (PlaybackControl) p.getControl("org.bluray.media.PlaybackControl");
		playback.addPlaybackControlListener(this);
		((DVBMediaSelectControl) p.getControl("javax.tv.media.MediaSelectControl")).addMediaSelectListener(this);
		AngleControl angle = (AngleControl) p.getControl("org.bluray.media.AngleControl");
		angle.addAngleChangeListener(this);
		((MediaTimeEventControl) p.getControl("org.davic.media.MediaTimeEventControl")).notifyWhen(this, 1500000000L, 7);
		SubtitlingControl subtitles = (SubtitlingControl) p.getControl("org.bluray.media.SubtitlingControl");
		subtitles.addSubtitleListener(this);
		PiPControl pip = (PiPControl) p.getControl("org.bluray.media.PiPControl");
		pip.addPiPStatusListener(this);
		GainControl gain = p.getGainControl();
		gain.addGainChangeListener(this);
		PanningControl panning = (PanningControl) p.getControl("org.bluray.media.PanningControl");
		panning.addPanningChangeListener(this);
		p.start();
		// Waits for the line controllerUpdate writes on the first StartEvent.
		Probe.await("start 1", 5000);

		angle.selectAngle(1);
		PrimaryAudioControl audio = (PrimaryAudioControl) p.getControl("org.bluray.media.PrimaryAudioControl");
		audio.selectStreamNumber(1);
		// Stream 9 is expected to be missing. Only StreamNotAvailableException is caught here, so
		// any other error ends run.
		try {
			audio.selectStreamNumber(9);
		} catch (StreamNotAvailableException e) {
			Probe.log("audio 9 refused");
		}
		subtitles.selectStreamNumber(2);
		Probe.log("subtitle " + subtitles.getCurrentStreamNumber());
		pip.setDisplay(true);
		AWTVideoSizeControl size = (AWTVideoSizeControl) p.getControl("javax.tv.media.AWTVideoSizeControl");
		// Maps the full 1920x1080 source onto the top-left quarter, 960x540. The log shows
		// setSize's result and whether getSize reports that same destination back.
		Rectangle half = new Rectangle(0, 0, 960, 540);
		Probe.log("size set " + size.setSize(new AWTVideoSize(new Rectangle(0, 0, 1920, 1080), half))
				+ " " + half.equals(size.getSize().getDestination()));
		gain.setLevel(0.5f);
		panning.setLeftRight(-1.0f);
		// These two lines come from receiveMediaTimeEvent and from markReached with mark id 1.
		Probe.await("time event", 5000);
		Probe.await("mark 1", 5000);
		Probe.log("ready");
		// No method in this class logs "injected", so this wait only ends once that line arrives
		// in the log, or when the 5 s wait runs out.
		Probe.await("injected", 5000);
		PlayListChangeControl change = (PlayListChangeControl) p.getControl("org.bluray.media.PlayListChangeControl");
		// The player is still started here, so selectPlayList is expected to throw
		// ClockStartedError.
		try {
			change.selectPlayList(new BDLocator("bd://PLAYLIST:00002"));
		} catch (ClockStartedError e) {
			Probe.log("change refused while started");
		}
		DVBMediaSelectControl select = (DVBMediaSelectControl) p.getControl("org.dvb.media.DVBMediaSelectControl");
		try {
			// Playlist 9 is expected to be refused. The following select names playlist 1, audio
			// stream 1, and its result reaches selectionComplete.
			select.select(new BDLocator("bd://PLAYLIST:00009"));
		} catch (InvalidServiceComponentException e) {
			Probe.log("select refused");
		}
		select.select(new BDLocator("bd://PLAYLIST:00001.A1:1"));
		p.stop();

		try {
			// With the player stopped, playlist 7 is expected to fail with
			// InvalidPlayListException, while playlist 2 is then accepted and its duration logged.
			change.selectPlayList(new BDLocator("bd://PLAYLIST:00007"));
		} catch (InvalidPlayListException e) {
			Probe.log("playlist 7 refused");
		}
		change.selectPlayList(new BDLocator("bd://PLAYLIST:00002"));
		Probe.log("playlist " + change.getCurrentPlayList() + " duration " + p.getDuration().getSeconds());
		p.start();
		// After the change, the next StartEvent is counted as 2.
		Probe.await("start 2", 5000);
		p.close();
		Probe.log("closed");
	}

	public void controllerUpdate(ControllerEvent e) {
		if (e instanceof StartEvent) {
			Probe.log("start " + ++m_starts);
		}
	}

	public void markReached(PlaybackMarkEvent e) {
		Probe.log("mark " + e.getMarkId());
	}

	public void playItemReached(PlaybackPlayItemEvent e) {
		Probe.log("item " + e.getPlayItemId());
	}

	public void selectionComplete(MediaSelectEvent e) {
		// Only the first locator of the selection is logged.
		Probe.log("select " + e.getClass().getSimpleName() + " " + e.getSelection()[0]);
	}

	public void angleChange(AngleChangeEvent e) {
		Probe.log("angle " + e.getAngle());
	}

	public void receiveMediaTimeEvent(MediaTimeEvent e) {
		Probe.log("time event " + e.getEventTime() + " " + e.getEventId());
	}

	public void subtitleStatusChanged(EventObject e) {
		Probe.log("subtitle " + e.getClass().getSimpleName());
	}

	public void piPStatusChange(PiPStatusEvent e) {
		Probe.log("pip " + e.getAvailable());
	}

	public void gainChange(GainChangeEvent e) {
		Probe.log("gain " + e.getLevel());
	}

	public void panningChange(PanningChangeEvent e) {
		Probe.log("panning " + e.getLeftRight());
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
