/*
 * Lets an application read the current angle and the number of angles and select an angle, each by
 * asking the media control helper; angle change listeners are only handed on to the player's event
 * manager.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.media.BDJJMFPlayerImpl;
import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.MediaErrorHandler;

import java.awt.Component;

import org.bluray.media.AngleChangeListener;
import org.bluray.media.AngleControl;

/**
 * Implementation of the AngleControl interface. The player posts the AngleChangeEvents (status 10) with this
 * control as source.
 */
public class BDJAngleControl implements AngleControl, ActiveControl {
	/**
	 * Reads and selections go straight to the helper; this control keeps no angle of its own.
	 */
	private BDJMediaControlHelper m_mediaHelper = BDJMediaControlHelper.getInstance();
	private BDJMediaEventManager m_eventMgr = null;
	// 255 means no resource allocated
	private int m_nResourceId = 255;

	public BDJAngleControl(BDJJMFPlayerImpl player, BDJMediaEventManager eventMgr) {
		m_eventMgr = eventMgr;
	}

	public void activeControl(int nResId) {
		m_nResourceId = nResId;
	}

	public Component getControlComponent() {
		return null;
	}

	public int getCurrentAngle() {
		return m_mediaHelper.getCurrentAngleNum();
	}

	public int getAvailableAngles() {
		return m_mediaHelper.getNumberOfAngles();
	}

	/**
	 * @throws IllegalArgumentException if the helper refuses the angle
	 */
	public void selectAngle(int angle) {
		// Any result but 0 (for example -2) is logged first, then reported to the caller as
		// IllegalArgumentException naming the angle.
		int ret = m_mediaHelper.selectAngle(angle);
		if (!MediaErrorHandler.isSucceeded(ret)) {
			MediaErrorHandler.errorTrace(ret);
			throw new IllegalArgumentException("angle " + angle);
		}
	}

	/**
	 * Listeners are kept by the event manager given at construction, not by this control.
	 */
	public void addAngleChangeListener(AngleChangeListener listener) {
		m_eventMgr.addAngleChangeListener(listener);
	}

	public void removeAngleChangeListener(AngleChangeListener listener) {
		m_eventMgr.removeAngleChangeListener(listener);
	}
}
