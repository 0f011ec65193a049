package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.media.BDJJMFPlayerImpl;
import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.BDJPlayListPlayer;
import com.cl.bdj.media.MediaErrorHandler;

import org.bluray.media.PrimaryAudioControl;
import org.bluray.media.StreamNotAvailableException;
import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;

/**
 * 对应于PrimaryAudioControl接口的实现类
 */
public class BDJPrimaryAudioControl extends StreamSelectImpl implements PrimaryAudioControl, ActiveControl {
	private BDJMediaControlHelper m_mediaHelper = BDJMediaControlHelper.getInstance();
	private BDJPlayListPlayer m_Player = null;

	public BDJPrimaryAudioControl(BDJJMFPlayerImpl player, BDJMediaEventManager eventMgr) {
		super(player, eventMgr);
		// Throws ClassCastException unless the player is a BDJPlayListPlayer, so this control only
		// works for playlist players.
		m_Player = (BDJPlayListPlayer) player;
	}

	/**
	 * return the stream id of the current stream, or 255 on failure.
	 */
	protected int hookGetCurrentStreamNum() {
		int ret;
		int streamId;

		streamId = m_mediaHelper.getCurrentAudioStreamNum();
		// The status is read from the helper after the call, so no other helper call may run in
		// between.
		ret = m_mediaHelper.getResult();

		if (MediaErrorHandler.isSucceeded(ret)) {
			return streamId;
		}

		MediaErrorHandler.errorTrace(ret);
		// 255 is this control's "no stream" value, the same one hookGetDefaultLanguageNum returns.
		return 255;
	}

	/**
	 * Get default language stream number.
	 */
	@Override
	protected int hookGetDefaultLanguageNum() {
		// no matching against the system language is done; always report no stream
		return 255;
	}

	/**
	 * get the language name of the stream.
	 */
	protected String hookGetLanguageFromNum(int streamNum) {
		String lang;
		int ret;

		lang = m_mediaHelper.getAudioLanguage(streamNum);
		ret = m_mediaHelper.getResult();
		if (MediaErrorHandler.isSucceeded(ret)) {
			return lang;
		}

		// On failure an empty string is returned, without a trace.
		return "";
	}

	/**
	 * retrieves an array of the language names in the order of stream id
	 * including duplication.
	 */
	protected String[] hookGetLanguages() {
		// Unlike the other hooks, no result status is checked here.
		return m_mediaHelper.getAudioLanguage();
	}

	/**
	 * return the number of streams of this type broadcast on the current
	 * service context.
	 */
	protected int hookGetNumberOfStream() {
		int elementary_number;
		int ret;

		elementary_number = m_mediaHelper.getNumberOfAudioStreams();
		ret = m_mediaHelper.getResult();
		if (MediaErrorHandler.isSucceeded(ret)) {
			return elementary_number;

		}
		MediaErrorHandler.errorTrace(ret);
		// A failed query is reported as zero streams.
		return 0;
	}

	/**
	 * select the audio stream.
	 * 
	 * @param streamNum
	 * @throws StreamNotAvailableException
	 */
	protected void hookSelectStream(int streamNum) throws StreamNotAvailableException {
		int ret;
		ret = m_mediaHelper.selectAudioStream(streamNum);
		try {
			if (!MediaErrorHandler.isSucceeded(ret)) {
				// send an event
				m_eventMgr.postMediaSelectFailedEvent(new BDLocator[] { new BDLocator(m_Player.getCurrentLocator()
					.toString() + ".A1:" + streamNum) });
				// The failed event is posted before the exception is thrown.
				throw new StreamNotAvailableException();
			}
			else {
				// send an event
				m_eventMgr.postMediaSelectSucceededEvent(new BDLocator[] { new BDLocator(m_Player
					.getCurrentLocator().toString() + ".A1:" + streamNum) });
			}
		} catch (InvalidLocatorException e) {
			// If the built locator string is invalid, only a trace is printed and no event is
			// posted; a failed selection still throws.
			e.printStackTrace();
			if (!MediaErrorHandler.isSucceeded(ret)) {
				throw new StreamNotAvailableException();
			}
		}
	}
}
