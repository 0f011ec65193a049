package com.cl.bdj.media.control;

import com.cl.bdj.media.BDJJMFPlayerImpl;
import com.cl.bdj.media.BDJMediaEventManager;

import org.bluray.media.AsynchronousPiPControl;
import org.bluray.media.PiPControl;

/**
 * Implementation of the AsynchronousPiPControl interface: a PiP control whose secondary video
 * plays apart from the primary playlist.
 */
public class BDJAsynchronousPiPControl extends PiPControlImpl implements AsynchronousPiPControl, PiPControl,
		ActiveControl {
	public BDJAsynchronousPiPControl(BDJJMFPlayerImpl player, BDJMediaEventManager eventMgr) {
		super(player, eventMgr);
	}
}
