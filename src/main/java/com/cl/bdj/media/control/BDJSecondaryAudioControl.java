package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.media.BDJJMFPlayerImpl;
import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.BDJPlayListPlayer;
import com.cl.bdj.media.MediaErrorHandler;

import org.bluray.media.SecondaryAudioControl;
import org.bluray.media.StreamNotAvailableException;
import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;

/**
 * 对应于SecondaryAudioControl接口的实现类
 */
public class BDJSecondaryAudioControl extends StreamSelectImpl implements SecondaryAudioControl, ActiveControl {

	private BDJMediaControlHelper m_mediaHelper = BDJMediaControlHelper.getInstance();
	private BDJPlayListPlayer m_Player = null;

	public BDJSecondaryAudioControl(BDJJMFPlayerImpl player, BDJMediaEventManager eventMgr) {
		super(player, eventMgr);
		// Throws ClassCastException unless the player is a BDJPlayListPlayer.
		m_Player = (BDJPlayListPlayer) player;
	}

	/**
	 * return the stream id of the current stream, or 255 on failure.
	 */
	protected int hookGetCurrentStreamNum() {
		int ret;
		int streamId;

		streamId = m_mediaHelper.getCurrentSecondaryAudioStreamNum();
		// The helper status belongs to the call just made, so it must be read before any other
		// helper call.
		ret = m_mediaHelper.getResult();

		if (MediaErrorHandler.isSucceeded(ret)) {
			return streamId;
		}

		MediaErrorHandler.errorTrace(ret);
		// 255 is the secondary audio "no stream" value, matching hookGetDefaultLanguageNum.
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

		lang = m_mediaHelper.getSecondaryAudioLanguage(streamNum);
		ret = m_mediaHelper.getResult();
		if (MediaErrorHandler.isSucceeded(ret)) {
			return lang;
		}

		// A failed lookup gives an empty string, not null, and is not traced.
		return "";
	}

	/**
	 * retrieves an array of the language names in the order of stream id
	 * including duplication.
	 *
	 * @return String[] an array of String, which contains the list of the
	 *         language names.
	 */
	protected String[] hookGetLanguages() {
		// The helper result is not checked for this list.
		return m_mediaHelper.getSecondaryAudioLanguage();
	}

	/**
	 * return the number of streams of this type broadcast on the current
	 * service context.
	 */
	protected int hookGetNumberOfStream() {
		int elementary_number;
		int ret;

		elementary_number = m_mediaHelper.getNumberOfSecondaryAudioStreams();
		ret = m_mediaHelper.getResult();
		if (MediaErrorHandler.isSucceeded(ret)) {
			return elementary_number;

		}
		MediaErrorHandler.errorTrace(ret);
		// A failed count query is treated as no streams.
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
		ret = m_mediaHelper.selectSecondaryAudioStream(streamNum);
		try {
			if (!MediaErrorHandler.isSucceeded(ret)) {
				// send an event
				m_eventMgr.postMediaSelectFailedEvent(new BDLocator[] { new BDLocator(m_Player.getCurrentLocator()
					.toString() + ".A2:" + streamNum) });
				// The failure event is posted first, then the exception is thrown.
				throw new StreamNotAvailableException();
			}
			else {
				// send an event
				m_eventMgr.postMediaSelectSucceededEvent(new BDLocator[] { new BDLocator(m_Player
					.getCurrentLocator().toString() + ".A2:" + streamNum) });
			}
		} catch (InvalidLocatorException e) {
			// An invalid locator string is only traced and no event is posted; a failed
			// selection still throws.
			e.printStackTrace();
			if (!MediaErrorHandler.isSucceeded(ret)) {
				throw new StreamNotAvailableException();
			}
		}
	}

}
