package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.media.BDJJMFPlayerImpl;
import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.MediaErrorHandler;

import java.awt.Component;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bluray.media.PlaybackControl;
import org.bluray.media.PlaybackListener;

/**
 * Implementation of the PlaybackControl interface. A mark or play item reached by a skip is a
 * discontinuity: the player posts no event for it when it is reported next.
 */
public class BDJPlaybackControl implements PlaybackControl, ActiveControl {
	private BDJMediaControlHelper m_mediaHelper = BDJMediaControlHelper.getInstance();
	private BDJMediaEventManager m_eventMgr = null;
	private Set m_setSkippedMarks = Collections.synchronizedSet(new HashSet());
	private Set m_setSkippedPlayItems = Collections.synchronizedSet(new HashSet());
	// 255 means no resource allocated
	private int m_nResourceId = 255;

	public BDJPlaybackControl(BDJJMFPlayerImpl player, BDJMediaEventManager eventMgr) {
		m_eventMgr = eventMgr;
	}

	public void activeControl(int nResId) {
		m_nResourceId = nResId;
	}

	public Component getControlComponent() {
		return null;
	}

	public void addPlaybackControlListener(PlaybackListener listener) {
		m_eventMgr.addPlaybackControlListener(listener);
	}

	public void removePlaybackControlListener(PlaybackListener listener) {
		m_eventMgr.removePlaybackControlListener(listener);
	}

	/**
	 * @throws IllegalArgumentException if the helper refuses the mark
	 */
	public void skipToMark(int mark) {
		m_setSkippedMarks.add(Integer.valueOf(mark));
		int ret = m_mediaHelper.skipToMark(mark);
		if (!MediaErrorHandler.isSucceeded(ret)) {
			m_setSkippedMarks.remove(Integer.valueOf(mark));
			MediaErrorHandler.errorTrace(ret);
			throw new IllegalArgumentException("mark " + mark);
		}
	}

	/**
	 * True once for a mark reached by a skip; the flag is then cleared.
	 */
	public boolean isMarkDiscontinuities(int markId) {
		return m_setSkippedMarks.remove(Integer.valueOf(markId));
	}

	public boolean isPlayItemDiscontinuities(int itemIdx) {
		return m_setSkippedPlayItems.remove(Integer.valueOf(itemIdx));
	}

	/**
	 * Called at each play.
	 */
	public void resetDiscontinuitiesFlags() {
		m_setSkippedMarks.clear();
		m_setSkippedPlayItems.clear();
	}
}
