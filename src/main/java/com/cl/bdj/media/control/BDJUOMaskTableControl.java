package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.media.BDJJMFPlayerImpl;
import com.cl.bdj.media.BDJMediaEventManager;

import java.awt.Component;

import org.bluray.media.UOMaskTableControl;
import org.bluray.media.UOMaskTableListener;

/**
 * Implementation of the UOMaskTableControl interface; the source of the player's UO mask events.
 */
public class BDJUOMaskTableControl implements UOMaskTableControl, ActiveControl {
	private BDJMediaControlHelper m_mediaHelper = BDJMediaControlHelper.getInstance();
	private BDJMediaEventManager m_eventMgr = null;
	// 255 means no resource allocated
	private int m_nResourceId = 255;

	public BDJUOMaskTableControl(BDJJMFPlayerImpl player, BDJMediaEventManager eventMgr) {
		m_eventMgr = eventMgr;
	}

	public void activeControl(int nResId) {
		m_nResourceId = nResId;
	}

	public Component getControlComponent() {
		return null;
	}

	/**
	 * The table as the helper gives it; null if it has none.
	 */
	public boolean[] getMaskedUOTable() {
		return m_mediaHelper.getUOMaskTable();
	}

	public void addUOMaskTableEventListener(UOMaskTableListener listener) {
		m_eventMgr.addUOMaskTableEventListener(listener);
	}

	public void removeUOMaskTableEventListener(UOMaskTableListener listener) {
		m_eventMgr.removeUOMaskTableEventListener(listener);
	}
}
