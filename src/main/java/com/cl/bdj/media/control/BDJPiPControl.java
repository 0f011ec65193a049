/*
 * Exposes PiPControlImpl as a PiPControl with no behaviour of its own; the constructor only passes
 * the player and event manager up.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.media.BDJJMFPlayerImpl;
import com.cl.bdj.media.BDJMediaEventManager;

import org.bluray.media.PiPControl;

/**
 * Implementation of the PiPControl interface.
 */
public class BDJPiPControl extends PiPControlImpl implements PiPControl, ActiveControl {

	public BDJPiPControl(BDJJMFPlayerImpl player, BDJMediaEventManager eventMgr) {
		super(player, eventMgr);
	}
}
