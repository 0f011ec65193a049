/*
 * Plays an audio clip through the media helper's interactive audio calls, keyed by m_nResourceId,
 * from the source held in a BDJDataSourceImpl. The source is checked in a fixed order (file path,
 * then byte array, then sound id) whenever playback or duration is needed. hookSetDataSource must
 * run first, since almost every other hook dereferences m_dataSource. When the helper reports
 * status 20 for this resource, the player posts an end-of-media or stop-at-time event and then
 * runs hookStop, which records the stop position, stops the audio and returns the state to
 * Prefetched.
 */
package com.cl.bdj.media;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.util.BDJTrace;

import java.io.IOException;

import javax.media.Clock;
import javax.media.IncompatibleSourceException;
import javax.media.Time;
import javax.media.protocol.DataSource;

public class BDJAudioClipPlayer extends BDJJMFPlayerImpl {

	// data source for audio clip player
	private BDJDataSourceImpl m_dataSource = null;
	// media helper
	private BDJMediaControlHelper m_mediaHelper = BDJMediaControlHelper.getInstance();
	// media time at which playback was stopped
	private Time m_StopTime = null;

	public BDJAudioClipPlayer() {
		// The value 2 is the same number BDJControlFactory's constructor switches on to build the
		// gain, media time position and panning controls.
		super(2);
	}

	/**
	 * @see BDJJMFPlayerImpl#hookUpdatePlaybackStatus(int nStatus, long nResourceId, long lPlaybackError)
	 */
	public void hookUpdatePlaybackStatus(int nStatus, long nResourceId, long lPlaybackError) {
		switch (nStatus) {
			// playback finished
			case 20:
				// The resource id arrives as a long and is narrowed to int, so only its low 32
				// bits are compared; events for other resources are ignored.
				if (m_nResourceId == (int) nResourceId) {
					// A stop time equal to Clock.RESET (compared by reference) means no stop time
					// was set, so reaching the end is end-of-media; otherwise the configured stop
					// time was reached.
					if (getStopTime() == Clock.RESET) {
						m_EventManager.postEndOfMediaEvent(getPreviousState(), 
							getState(), 
							getTargetState(), 
							hookGetDuration());
					} else {
						m_EventManager.postStopAtTimeEvent(getPreviousState(), 
							getState(), 
							getTargetState(), 
							hookGetDuration());
					}
					// stop the player
					hookStop();
				}
				break;
		}
	}
	
	/**
	 * Sets audio source.
	 * @param byClip
	 * @throws IncompatibleSourceException 
	 */
	public void setSourceByte(byte[] byClip) throws IncompatibleSourceException {
		// Before a data source has been set the bytes are dropped silently; otherwise they replace
		// any file path or sound id in the source.
		if (m_dataSource != null) {
			m_dataSource.setSourceByte(byClip);
		}
	}

	/**
	 * @see BDJJMFPlayerImpl#getPlayerName()
	 */
	protected String getPlayerName() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("AudioClipPlayer(").append(m_dataSource.getLocator()).append(")");
		return buffer.toString();
	}

	/**
	 * @see BDJJMFPlayerImpl#getResourceID()
	 */
	protected int getResourceID() {
		return m_nResourceId;
	}

	protected void hookChangeMediaRate(float fChangedRate) {
		// nothing to do
	}

	/**
	 * @see com.cl.bdj.media.BDJJMFPlayerImpl#hookGetDuration()
	 */
	protected Time hookGetDuration() {
		// Returns DURATION_UNKNOWN when the source is neither playlist nor audio content, or when
		// the helper reports a failure.
		return m_dataSource.getDuration();
	}

	/**
	 * @see BDJJMFPlayerImpl#hookGetMediaNanoseconds()
	 */
	protected long hookGetMediaNanoseconds() {
		int nState = m_mediaHelper.getInteractiveAudioPBState(m_nResourceId);
		// idle state
		if (nState == 0) {
			return 0;
		}
		long nTime = m_mediaHelper.getIACurrentNanosecondTime(m_nResourceId);
		int nResult = m_mediaHelper.getResult();
		if (!MediaErrorHandler.isSucceeded(nResult)) {
			nTime = 0;
		}
		return nTime;
	}

	/**
	 * @see BDJJMFPlayerImpl#hookGetRate()
	 */
	protected float hookGetRate() {
		return 1.0f;
	}

	protected void hookPlayAtPeriod(long nStartNanoSeconds, long nStopNanoSeconds) {
		// If none of the three sources is present, no play call is made and 0 is passed to
		// errorTrace.
		int nResult = 0;
		// file data source 
		String filePath = m_dataSource.getAudioFilePath();
		if (filePath != null) {
			nResult = m_mediaHelper.playInteractiveAudioAtTime(m_nResourceId, filePath, 
				nStartNanoSeconds, nStopNanoSeconds);
		}
		// sourcebyte audio data source
		else if (m_dataSource.getAudioClipData() != null) {
			nResult = m_mediaHelper.playInteractiveAudioAtTime(m_nResourceId, 
				m_dataSource.getAudioClipData(), 
				nStartNanoSeconds, nStopNanoSeconds);
		}
		// sound id audio data source
		else if (m_dataSource.getSoundId() != -1) {
			nResult = m_mediaHelper.playInteractiveAudioAtTime(m_nResourceId, 
				m_dataSource.getSoundId(), nStartNanoSeconds, nStopNanoSeconds);
		}
		MediaErrorHandler.errorTrace(nResult);
	}

	protected void hookPlayAtTime(long nStartNanoSeconds) {
		if (DEBUG) {
			BDJTrace.info("Audio Player Start: " + m_dataSource.getLocator());
		}
		int nResult = 0;
		String filePath = m_dataSource.getAudioFilePath();
		// The start argument is not passed on: playInteractiveAudio takes only the resource and
		// the source, and notifyPlaybackReady runs even when the start failed, which is only
		// traced.
		if (filePath != null) {
			nResult = m_mediaHelper.playInteractiveAudio(m_nResourceId, filePath);
		} else if (m_dataSource.getAudioClipData() != null) {
			// sourcebyte audio data source
			nResult = m_mediaHelper.playInteractiveAudio(m_nResourceId, m_dataSource.getAudioClipData());
		} else if (m_dataSource.getSoundId() != -1) {
			nResult = m_mediaHelper.playInteractiveAudio(m_nResourceId, m_dataSource.getSoundId());
		}
		if (!MediaErrorHandler.isSucceeded(nResult)) {
			MediaErrorHandler.trace("AudioClipPlayer hookPlayAtBeginning error:" + nResult);
		}
		super.notifyPlaybackReady(m_nResourceId);
	}

	protected void hookPrefetch() {
		String filePath = m_dataSource.getAudioFilePath();
		// from audio file
		if (filePath != null) {
			int nErrorCode = m_mediaHelper.loadAudioFileToBuffer(filePath);
			MediaErrorHandler.errorTrace(nErrorCode);
		}
	}

	protected boolean hookQueryPlayerCapability(String capabilityType) {
		// Every capability, rate change included, answers false; a null argument throws
		// NullPointerException from equals.
		if (capabilityType.equals("rate change")) {
			return false;
		}
		return false;
	}

	protected void hookSetDataSource(DataSource objDataSource) throws IOException, IncompatibleSourceException {
		if (objDataSource instanceof BDJDataSourceImpl) {
			// The field is assigned before validation, so after a rejected source it still refers
			// to that source.
			m_dataSource = (BDJDataSourceImpl) objDataSource;
			// special locator for the audio setting source
			if (m_dataSource.getLocator().toString().endsWith(
				"AUDIO_SOURCE_SETTING")) {
				// The audio-setting locator is accepted without a duration check, since
				// parseAudioSource leaves such a source with no file, bytes or sound id.
				return;
			}
			if (DEBUG) {
				BDJTrace.info("Audio Player Set Data Source: " + m_dataSource.getLocator());
			}
			Time dur = m_dataSource.getDuration();
			// An unknown duration means the source could not be resolved to a playable clip.
			if (dur == BDJAudioClipPlayer.DURATION_UNKNOWN) {
				throw new IncompatibleSourceException();
			}
		} else {
			throw new IncompatibleSourceException();
		}
	}
	
	protected void hookSetStopTime(Time tStopTime) {
		// play an audio at period
		hookPlayAtPeriod(m_tMediaStartTime.getNanoseconds(), tStopTime.getNanoseconds());
	}

	protected void hookStop() {
		if (DEBUG) {
			BDJTrace.info("Audio Player(" + m_dataSource.getLocator() + ") calls hookStop()");
		}
		// The position is read before stopInteractiveAudio, and the state becomes Prefetched
		// before the stop time is published and listeners are notified.
		m_StopTime = new Time(hookGetMediaNanoseconds());
		int nError = m_mediaHelper.stopInteractiveAudio(m_nResourceId);
		MediaErrorHandler.errorTrace(nError);
		// prefetched state
		setState(Prefetched);
		m_tMediaStopTime = m_StopTime;
		notifyPlaybackStop();
	}
}
