package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.helper.BDJPlaneControlHelper;
import com.cl.bdj.media.BDJJMFPlayerImpl;
import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.BDJPlayListPlayer;
import com.cl.bdj.media.MediaErrorHandler;

import org.bluray.media.PiPControl;
import org.bluray.media.PiPStatusEvent;
import org.bluray.media.PiPStatusListener;
import org.bluray.media.StreamNotAvailableException;
import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;

/**
 * Controls the secondary video stream. Display, sync and full-screen state are read from and
 * written to the media helper on every call; this class keeps no copy of them.
 */
public abstract class PiPControlImpl extends VideoPresentationControlImpl {
	private BDJMediaEventManager m_eventMgr = null;
	private BDJMediaControlHelper m_mediaHelper = BDJMediaControlHelper
			.getInstance();
	private BDJPlayListPlayer m_player;

	public PiPControlImpl(BDJJMFPlayerImpl player,
			BDJMediaEventManager eventMgr) {
		super(BDJPlaneControlHelper.BDJ_PLANE_SECONDARYVIDEO);
		// The player must be a BDJPlayListPlayer; any other BDJJMFPlayerImpl fails here with a
		// ClassCastException.
		m_player = (BDJPlayListPlayer) player;
		m_eventMgr = eventMgr;
	}

	/**
	 * Enables or disables the display of the secondary video.
	 */
	public void setDisplay(boolean on) {
		// Listeners hear about a display change only when the helper reports success; a failed
		// call posts nothing.
		int errorInfo = m_mediaHelper.setPiPDisplay(on);
		if (MediaErrorHandler.isSucceeded(errorInfo)) {
			PiPStatusEvent status = new PiPStatusEvent(on, (PiPControl) this);
			m_eventMgr.postPiPStatusChange(status);
		}
		return;
	}

	/**
	 * Returns true if the secondary video is displayed, false if not.
	 */
	public boolean getDisplay() {
		return m_mediaHelper.getPiPDisplay();
	}

	/**
	 * Returns true if the secondary video stays synchronized during trick
	 * play.
	 */
	public boolean getIsSyncedDuringTrickPlay() {
		return m_mediaHelper.getPiPSyncedDuringTrickPlay();
	}

	/**
	 * Registers a PiPStatusListener to be notified when the display status or
	 * the full-screen status of the secondary video changes.
	 */
	public void addPiPStatusListener(PiPStatusListener listener) {
		m_eventMgr.addPiPStatusListener(listener);
	}

	public void removePiPStatusListener(PiPStatusListener listener) {
		m_eventMgr.removePiPStatusListener(listener);
	}

	/**
	 * Changes the display property of the secondary video stream.
	 */
	public void setFullScreen(boolean screen) {

		// Ignored unless the player is started; no error or event reports the skipped request.
		if (m_player.getState() != BDJPlayListPlayer.Started) {
			return;
		}

		// Listeners hear of a full-screen change as of a display change, with the display state.
		if (MediaErrorHandler.isSucceeded(m_mediaHelper.setPiPFullScreen(screen))) {
			m_eventMgr.postPiPStatusChange(new PiPStatusEvent(getDisplay(), (PiPControl) this));
		}
	}

	public boolean getFullScreen() {
		return m_mediaHelper.getPiPFullScreen();
	}

	/**
	 * Selects the secondary video stream component that is to be accompanied
	 * with the media object.
	 */
	public void selectStreamNumber(int number)
			throws StreamNotAvailableException {
		// Only selectable while the player is started.
		if (m_player.getState() != BDJPlayListPlayer.Started) {
			return;
		}

		int errorInfo = m_mediaHelper.selectSecondaryVideoStream(number);
		try {
			if (!MediaErrorHandler.isSucceeded(errorInfo)) {
				// The locator for the event appends ".V2:" and the number to the current locator,
				// so number 2 adds ".V2:2". The failure event is posted before the exception is
				// thrown.
				m_eventMgr
						.postMediaSelectFailedEvent(new BDLocator[] { new BDLocator(
								m_player.getCurrentLocator().toString()
										+ ".V2:" + number) });
				throw new StreamNotAvailableException();
			} else {
				m_eventMgr
						.postMediaSelectSucceededEvent(new BDLocator[] { new BDLocator(
								m_player.getCurrentLocator().toString()
										+ ".V2:" + number) });
			}
		} catch (InvalidLocatorException e) {
			// If the locator cannot be built, no event is posted; a failed selection still
			// throws.
			e.printStackTrace();
			if (!MediaErrorHandler.isSucceeded(errorInfo)) {
				throw new StreamNotAvailableException();
			}
		}
	}

	public int getCurrentStreamNumber() {

		// 255 is the no-stream value returned whenever the player is not started.
		if (m_player.getState() != BDJPlayListPlayer.Started) {
			// no stream selected
			return 255;
		}

		return m_mediaHelper.getSecondaryVideoStreamNum();
	}
}
