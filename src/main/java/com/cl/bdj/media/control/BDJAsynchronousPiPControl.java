package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.media.BDJJMFPlayerImpl;
import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.MediaErrorHandler;

import javax.media.Time;

import org.bluray.media.AsynchronousPiPControl;
import org.bluray.media.PiPControl;

/**
 * Implementation of the AsynchronousPiPControl interface: a PiP control whose secondary video
 * plays apart from the primary playlist.
 */
public class BDJAsynchronousPiPControl extends PiPControlImpl implements AsynchronousPiPControl, PiPControl,
		ActiveControl {
	private BDJMediaControlHelper m_mediaHelper = BDJMediaControlHelper.getInstance();

	public BDJAsynchronousPiPControl(BDJJMFPlayerImpl player, BDJMediaEventManager eventMgr) {
		super(player, eventMgr);
	}

	public void start() {
		MediaErrorHandler.errorTrace(m_mediaHelper.startAsynchronousPiP());
	}

	public void stop() {
		MediaErrorHandler.errorTrace(m_mediaHelper.stopAsynchronousPiP());
	}

	public void pause() {
		MediaErrorHandler.errorTrace(m_mediaHelper.pauseAsynchronousPiP(true));
	}

	public void resume() {
		MediaErrorHandler.errorTrace(m_mediaHelper.pauseAsynchronousPiP(false));
	}

	/**
	 * The time of the secondary video, in nanoseconds.
	 */
	public Time getElapsedTime() {
		return new Time(m_mediaHelper.getPiPCurrentTime());
	}
}
