package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.MediaErrorHandler;

import java.awt.Component;

import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;
import javax.media.GainControl;

/**
 * Base of the gain controls. Level and mute are kept here; while a resource is held the helper
 * gets the level, or 0.0 when muted. Level 1.0 is 0 dB.
 * <p>
 * Derived classes implement hookSetGain.
 */
public abstract class GainControlImpl implements GainControl {
	protected BDJMediaControlHelper m_mediaHelper = BDJMediaControlHelper.getInstance();
	private BDJMediaEventManager m_eventMgr = null;
	// 255 means no resource allocated
	protected int m_nResourceId = 255;
	private float m_fLevel = 1.0f;
	private boolean m_bMute = false;

	public GainControlImpl(BDJMediaEventManager eventMgr) {
		m_eventMgr = eventMgr;
	}

	protected abstract int hookSetGain(float fLevel);

	/**
	 * A new resource gets the gain set so far.
	 */
	public void activeControl(int nResId) {
		m_nResourceId = nResId;
		applyGain();
	}

	public Component getControlComponent() {
		return null;
	}

	public void setMute(boolean mute) {
		m_bMute = mute;
		applyGain();
		postGainChange();
	}

	public boolean getMute() {
		return m_bMute;
	}

	public float setDB(float gain) {
		setLevel((float) Math.pow(10.0, gain / 20.0));
		return getDB();
	}

	public float getDB() {
		return (float) (20.0 * Math.log10(m_fLevel));
	}

	/**
	 * The level is kept within 0.0 (silence) and 1.0.
	 */
	public float setLevel(float level) {
		m_fLevel = Math.max(0.0f, Math.min(1.0f, level));
		applyGain();
		postGainChange();
		return m_fLevel;
	}

	public float getLevel() {
		return m_fLevel;
	}

	public void addGainChangeListener(GainChangeListener listener) {
		m_eventMgr.addGainChangeListener(listener);
	}

	public void removeGainChangeListener(GainChangeListener listener) {
		m_eventMgr.removeGainChangeListener(listener);
	}

	private void applyGain() {
		if (m_nResourceId != 255) {
			MediaErrorHandler.errorTrace(hookSetGain(m_bMute ? 0.0f : m_fLevel));
		}
	}

	private void postGainChange() {
		m_eventMgr.postGainChagneEvent(new GainChangeEvent(this, m_bMute, getDB(), m_fLevel));
	}
}
