/*
 * Keeps a left-right and front-rear panning position for one audio path and passes it to the
 * subclass hook whenever a resource is held. Each setter stores its axis, sends both values, then
 * posts a PanningChangeEvent through the event manager. activeControl sends the stored position
 * again when a resource arrives, so a position set before prefetch is not lost.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.MediaErrorHandler;

import java.awt.Component;

import org.bluray.media.PanningChangeEvent;
import org.bluray.media.PanningChangeListener;
import org.bluray.media.PanningControl;

/**
 * Base of the panning controls. The position is kept here and sent to the helper while a resource
 * is held.
 * <p>
 * Derived classes implement hookSetPanning.
 */
public abstract class PanningControlImpl implements PanningControl {
	protected BDJMediaControlHelper m_mediaHelper = BDJMediaControlHelper.getInstance();
	private BDJMediaEventManager m_eventMgr = null;
	// 255 means no resource allocated
	protected int m_nResourceId = 255;
	/**
	 * Both axes start at 0.0, and the setters keep any value as passed, with no range check.
	 */
	private float m_fLeftRight = 0.0f;
	private float m_fFrontRear = 0.0f;

	public PanningControlImpl(BDJMediaEventManager eventMgr) {
		m_eventMgr = eventMgr;
	}

	protected abstract int hookSetPanning(float fLeftRight, float fFrontRear);

	/**
	 * A new resource gets the position set so far.
	 */
	public void activeControl(int nResId) {
		m_nResourceId = nResId;
		applyPanning();
	}

	public Component getControlComponent() {
		return null;
	}

	public void setLeftRight(float leftRight) {
		m_fLeftRight = leftRight;
		applyPanning();
		// The event is posted even with no resource held, so listeners learn of a change that the
		// helper has not yet received.
		m_eventMgr.postPanningChangeEvent(new PanningChangeEvent(this, m_fLeftRight, m_fFrontRear));
	}

	public float getLeftRight() {
		return m_fLeftRight;
	}

	public void setFrontRear(float frontRear) {
		m_fFrontRear = frontRear;
		applyPanning();
		m_eventMgr.postPanningChangeEvent(new PanningChangeEvent(this, m_fLeftRight, m_fFrontRear));
	}

	public float getFrontRear() {
		return m_fFrontRear;
	}

	public void addPanningChangeListener(PanningChangeListener listener) {
		m_eventMgr.addPanningChangeListener(listener);
	}

	public void removePanningChangeListener(PanningChangeListener listener) {
		m_eventMgr.removePanningChangeListener(listener);
	}

	private void applyPanning() {
		if (m_nResourceId != 255) {
			MediaErrorHandler.errorTrace(hookSetPanning(m_fLeftRight, m_fFrontRear));
		}
	}
}
