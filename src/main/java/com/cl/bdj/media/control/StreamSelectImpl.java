package com.cl.bdj.media.control;

import com.cl.bdj.helper.RegisterAccessHelper;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.media.BDJJMFPlayerImpl;
import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.BDJPlayListPlayer;
import com.cl.bdj.media.MediaErrorHandler;
import com.cl.bdj.util.BDJTrace;

import java.awt.Component;

import org.bluray.media.StreamNotAvailableException;
import org.davic.media.LanguageNotAvailableException;
import org.davic.media.NotAuthorizedException;

/**
 * The <code>StreamSelectImpl</code> is the base control for different stream
 * types with language items, such as audio and subtitle stream. It provides the
 * basic function which is related to stream information.
 * <p>
 * These functions must be implemented by derived classes:
 * <ul>
 * <li>hookGetCurrentStreamNum
 * <li>hookGetDefaultLanguageNum
 * <li>hookGetLanguageFromNum
 * <li>hookGetLanguages
 * <li>hookGetNumberOfStream
 * <li>hookSelectStream
 * </ul>
 */
public abstract class StreamSelectImpl {

	/**
	 * Read once in the constructor; later changes to the registry setting do not affect an
	 * existing control.
	 */
	private final boolean DEBUG;
	protected BDJMediaEventManager m_eventMgr = null;
	private BDJJMFPlayerImpl m_player;
	// 255 means no resource allocated
	private int m_nResourceId = 255;

	/**
	 * Create one StreamSelectImpl instance for a player.
	 * 
	 * @param player
	 *            The player.
	 * @param eventMgr
	 *            The media event manager.
	 */
	public StreamSelectImpl(BDJJMFPlayerImpl player,
			BDJMediaEventManager eventMgr) {
		m_player = player;
		m_eventMgr = eventMgr;
		DEBUG = RegistryHelper.isDebugLogEnabled();
	}

	/**
	 * Until a value other than 255 is stored here, the language and selection methods return an
	 * empty result or do nothing.
	 */
	public void activeControl(int nResId) {
		m_nResourceId = nResId;
	}

	public java.awt.Component getControlComponent() {
		return null;
	}

	protected abstract String hookGetLanguageFromNum(int iStreamNum);

	protected abstract int hookGetDefaultLanguageNum();

	protected abstract int hookGetNumberOfStream();

	protected abstract int hookGetCurrentStreamNum();

	protected abstract void hookSelectStream(int iStream)
			throws StreamNotAvailableException;

	protected abstract String[] hookGetLanguages();

	/**
	 * Get the language for current stream number. Invalid stream numbers are
	 * filtered out first, otherwise the derived class returns the language.
	 * 
	 * @return the language, an empty string if none, or null if the player is
	 *         not started.
	 */
	public String getCurrentLanguage() {
		// Only available while the player is started.
		if (m_player.getState() != BDJPlayListPlayer.Started) {
			Thread.dumpStack();
			return null;
		}

		if (m_nResourceId == 255) {
			return "";
		}

		int streamNum = hookGetCurrentStreamNum();

		// 255: not selected, 4095: subtitle not enabled, 254: invalid
		if ((streamNum == 255)
				|| (streamNum == 4095)
				|| (streamNum == 254)) {
			return "";
		}
		return hookGetLanguageFromNum(streamNum);
	}

	/**
	 * Get current stream number. Not-selected values are mapped to -1,
	 * otherwise the number from the derived class is returned.
	 * 
	 * @return the current stream number.
	 */
	public int getCurrentStreamNumber() {
		int nCurNumber = hookGetCurrentStreamNum();
		// 255 and 4095 are both reported as -1; every other value, including 254, is passed
		// through unchanged.
		if (255 == nCurNumber) {
			BDJTrace.info("AUDIOSTREAM_NOTSELECTED");
			return -1;
		} else if (4095 == nCurNumber) {
			BDJTrace.info("SUBTITLESTREAM_NOTSELECTED");
			return -1;
		}
		return nCurNumber;
	}

	public String[] listAvailableLanguages() {
		String[] sLagArray;
		if (m_nResourceId == 255) {
			return new String[0];
		}

		sLagArray = hookGetLanguages();
		// Callers always receive an array, never null.
		if (null == sLagArray)
			sLagArray = new String[0];

		return sLagArray;
	}

	public int[] listAvailableStreamNumbers() {

		// Only available while the player is started.
		if (m_player.getState() != BDJPlayListPlayer.Started) {
			Thread.dumpStack();
			return null;
		}

		if (m_nResourceId == 255) {
			// Not allocated, nothing available
			return new int[0];
		}

		int nNum = 0;
		try {
			// A hook that throws is reported as having no streams instead of passing the exception
			// on.
			nNum = hookGetNumberOfStream();
		} catch (Exception e) {
			MediaErrorHandler
					.trace("StreamSelectImpl listAvailableStreamNumbers" + e);
			return new int[0];
		}

		int[] nums = new int[] {};

		if (nNum > 0) {
			nums = new int[nNum];

			// Streams are numbered from 1, so three streams give {1, 2, 3}; a count of zero or
			// below gives an empty array.
			for (int n = 0; n < nNum; n++) {
				nums[n] = n + 1;
			}
		}

		return nums;
	}

	public String selectDefaultLanguage() throws NotAuthorizedException {

		if (DEBUG) {
			BDJTrace.info(this + " SelectDefaultLanguage");
		}

		if (m_nResourceId == 255) {
			return "";
		}

		// The default language number is used directly as a stream number; if that stream cannot
		// be selected, "" is returned instead of an exception.
		int defLan = hookGetDefaultLanguageNum();

		try {
			selectStreamNumber(defLan);
		} catch (StreamNotAvailableException ex) {
			MediaErrorHandler
					.trace("StreamSelectImpl selectDefaultLanguage" + ex);
			return "";
		}

		// The language is read back after selecting, so it reflects what the hook actually
		// selected.
		return getCurrentLanguage();
	}

	public void selectLanguage(String sLn)
			throws LanguageNotAvailableException, NotAuthorizedException {

		if (DEBUG) {
			BDJTrace.info(this + " SelectLanguage(" + sLn + ")");
		}
		if (m_nResourceId == 255) {
			// Not allocated, nothing to do
			return;
		}

		int num = 0;
		String[] languages = hookGetLanguages();
		// A null list and an empty list are both treated as no language available.
		if ((languages == null) || (languages.length == 0)) {
			throw new LanguageNotAvailableException();
		}

		boolean bExist = false;
		// The language at index i is stream number i + 1, matching listAvailableStreamNumbers.
		// Only the first matching entry is used. Once the list is non-empty, a null sLn throws
		// NullPointerException here.
		for (int i = 0; i < languages.length; i++) {
			if (sLn.equals(languages[i])) {
				try {
					num = i + 1;
					selectStreamNumber(num);
				} catch (StreamNotAvailableException ex) {
					MediaErrorHandler
							.trace("StreamSelectImpl selectLanguage" + ex);
					throw new LanguageNotAvailableException();
				}
				bExist = true;
				// PSR 12 is written only after selectStreamNumber returned without throwing.
				RegisterAccessHelper.setPSR(12, i + 1);
				break;
			}
		}

		if (bExist == false) {
			throw new LanguageNotAvailableException();
		}
	}

	/**
	 * Selects the given stream number through the derived class.
	 * 
	 * @param stream
	 * @throws StreamNotAvailableException
	 */
	public void selectStreamNumber(int stream)
			throws StreamNotAvailableException {

		if (DEBUG) {
			BDJTrace.info(this + " SelectStream(" + stream + ")");
		}

		if (m_nResourceId == 255) {
			BDJTrace.info("Resource id invalid");
			return;
		}

		hookSelectStream(stream);
	}

	public String toString() {
		return getClass().getName() + ":OwnerPlayer" + '<' + m_player + '>';
	}
}
