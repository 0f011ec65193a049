package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.helper.RegisterAccessHelper;
import com.cl.bdj.media.BDJJMFPlayerImpl;
import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.BDJPlayListPlayer;
import com.cl.bdj.media.MediaErrorHandler;

import org.bluray.media.StreamNotAvailableException;
import org.bluray.media.SubtitleStyleNotAvailableException;
import org.bluray.media.SubtitlingControl;
import org.bluray.media.TextSubtitleNotAvailableException;
import org.bluray.net.BDLocator;
import org.bluray.system.RegisterAccess;
import org.bluray.ti.CodingType;
import org.davic.net.InvalidLocatorException;
import org.dvb.media.SubtitleListener;

/**
 * 对应于SubtitlingControl接口的实现类
 */
public class BDJSubtitlingControl extends StreamSelectImpl implements SubtitlingControl, ActiveControl {
	private BDJMediaControlHelper m_mediaHelper = BDJMediaControlHelper.getInstance();
	private BDJPlayListPlayer m_Player = null;

	public BDJSubtitlingControl(BDJJMFPlayerImpl player, BDJMediaEventManager eventMgr) {
		super(player, eventMgr);
		// Throws ClassCastException unless the player is a BDJPlayListPlayer.
		m_Player = (BDJPlayListPlayer) player;
	}

	public CodingType getCurrentSubtitleType() {
		int streamType = m_mediaHelper.getCurrentSTStreamType();
		CodingType type = null;
		// 1: presentation graphics, 2: text subtitle
		if (streamType == 1) {
			type = CodingType.PRESENTATION_GRAPHICS;
		}
		else if (streamType == 2) {
			type = CodingType.TEXT_SUBTITLE;
		}
		// Any stream type other than 1 or 2 gives null.
		return type;
	}

	public int getSubtitleStyle() throws TextSubtitleNotAvailableException, SubtitleStyleNotAvailableException {
		// Style queries are only valid while a text subtitle stream is current.
		if (getCurrentSubtitleType() != CodingType.TEXT_SUBTITLE) {
			throw new TextSubtitleNotAvailableException();
		}
		int style = m_mediaHelper.getCurrenrUserStyle();
		int ret = m_mediaHelper.getResult();
		if (!MediaErrorHandler.isSucceeded(ret)) {
			throw new SubtitleStyleNotAvailableException();
		}

		return style;
	}

	/**
	 * return the stream id of the current stream, or 4095 on failure.
	 */
	protected int hookGetCurrentStreamNum() {
		int ret;
		int streamId;

		streamId = m_mediaHelper.getCurrentSTStreamNum();
		ret = m_mediaHelper.getResult();

		if (MediaErrorHandler.isSucceeded(ret)) {
			return streamId;
		}

		MediaErrorHandler.errorTrace(ret);
		// 4095 is the subtitle "no stream" value, where the audio controls use 255.
		return 4095;
	}

	/**
	 * Get default language stream number.
	 */
	@Override
	protected int hookGetDefaultLanguageNum() {
		// no matching against the system language is done; always report no stream
		return 4095;
	}

	/**
	 * get the language name of the stream.
	 */
	protected String hookGetLanguageFromNum(int streamNum) {
		String lang;
		int ret;

		lang = m_mediaHelper.getSTStreamLanguage(streamNum);
		ret = m_mediaHelper.getResult();
		if (MediaErrorHandler.isSucceeded(ret)) {
			return lang;
		}

		return "";
	}

	/**
	 * retrieves an array of the language names in the order of stream id
	 * including duplication.
	 */
	protected String[] hookGetLanguages() {
		return m_mediaHelper.getSTStreamLanguage();
	}

	/**
	 * return the number of streams of this type broadcast on the current
	 * service context.
	 */
	protected int hookGetNumberOfStream() {
		int elementary_number;
		int ret;

		elementary_number = m_mediaHelper.getNumberOfSTStreams();
		ret = m_mediaHelper.getResult();
		if (MediaErrorHandler.isSucceeded(ret)) {
			return elementary_number;

		}
		MediaErrorHandler.errorTrace(ret);
		return 0;
	}

	/**
	 * select the subtitle stream.
	 * 
	 * @param streamNum
	 * @throws StreamNotAvailableException
	 */
	protected void hookSelectStream(int streamNum) throws StreamNotAvailableException {
		int ret;
		ret = m_mediaHelper.selectPGtextSTStream(streamNum);
		try {
			if (!MediaErrorHandler.isSucceeded(ret)) {
				// send an event
				m_eventMgr.postMediaSelectFailedEvent(new BDLocator[] { new BDLocator(m_Player.getCurrentLocator()
					.toString() + ".P:" + streamNum) });
				// Both the media select failed event and the subtitle-not-selected event are
				// posted before the exception.
				m_eventMgr.postSubtitleNotSelectedEvent();
				throw new StreamNotAvailableException();
			}
			else {
				// send an event
				m_eventMgr.postMediaSelectSucceededEvent(new BDLocator[] { new BDLocator(m_Player
					.getCurrentLocator().toString() + ".P:" + streamNum) });

				// Subtitle listeners hear of the selection only after the media select event.
				m_eventMgr.postSubtitleSelectedEvent();
			}
		} catch (InvalidLocatorException e) {
			// An invalid locator string is only traced and no media select event is posted; the
			// subtitle event, which needs no locator, still is, and a failed selection still throws.
			e.printStackTrace();
			if (!MediaErrorHandler.isSucceeded(ret)) {
				m_eventMgr.postSubtitleNotSelectedEvent();
				throw new StreamNotAvailableException();
			}
			m_eventMgr.postSubtitleSelectedEvent();
		}
	}

	public void addSubtitleListener(SubtitleListener listener) {
		m_eventMgr.addSubtitleListener(listener);
	}

	public boolean isPipSubtitleMode() {
		// The helper status is not checked for this query.
		return m_mediaHelper.getPiPPGtextSTStreamValid();
	}

	public boolean isSubtitlingOn() {
		boolean state = m_mediaHelper.getSTStreamState();
		int ret = m_mediaHelper.getResult();

		// A failed query reports subtitles as off.
		if (!MediaErrorHandler.isSucceeded(ret)) {
			return false;
		}
		return state;
	}

	public void removeSubtitleListener(SubtitleListener listener) {
		m_eventMgr.removeSubtitleListener(listener);
	}

	public void selectSubtitle(int subtitle) throws StreamNotAvailableException {
		// Goes straight through hookSelectStream, so the same events are posted as for any stream
		// selection.
		hookSelectStream(subtitle);
	}

	public boolean setPipSubtitleMode(boolean mode) {
		// Like setSubtitling, the previous mode is returned; a failure is only traced.
		boolean old = isPipSubtitleMode();
		int ret = m_mediaHelper.setPiPPGtextSTStreamValid(mode);
		if (!MediaErrorHandler.isSucceeded(ret)) {
			MediaErrorHandler.errorTrace(ret);
		}
		return old;
	}

	public void setSubtitleStyle(int index) throws TextSubtitleNotAvailableException,
		SubtitleStyleNotAvailableException {
		if (getCurrentSubtitleType() != CodingType.TEXT_SUBTITLE) {
			throw new TextSubtitleNotAvailableException();
		}

		// Only indexes above the style count are rejected here. An index equal to the count, or a
		// negative one, is left to selectUserStyle.
		if (index > m_mediaHelper.getNumberOfUserStyles()) {
			throw new SubtitleStyleNotAvailableException();
		}

		int ret = m_mediaHelper.selectUserStyle(index);
		// PSR 12 is written only when the helper reports success.
		if (!MediaErrorHandler.isSucceeded(ret)) {
			throw new SubtitleStyleNotAvailableException();
		}
		// store the selected user style in PSR 12
		RegisterAccessHelper.setPSR(RegisterAccess.PSR_USER_STYLE_NR, index);
	}

	public boolean setSubtitling(boolean on) {
		// The previous state is read first and returned whether or not the change succeeds; a
		// failed read gives false.
		boolean old = isSubtitlingOn();
		int ret = m_mediaHelper.setPGtextSTStreamState(on);
		if (!MediaErrorHandler.isSucceeded(ret)) {
			MediaErrorHandler.errorTrace(ret);
		}
		return old;
	}

	
}
