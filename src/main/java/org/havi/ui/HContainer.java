package org.havi.ui;

import com.cl.bdj.ui.helper.HEventHelper;

import java.awt.AWTEvent;
import java.awt.Container;

/**
 * As HComponent: every event runs normal AWT handling first, then HEventHelper.
 */
public class HContainer extends Container {

	public void processHEvent(AWTEvent e) {
		super.processEvent(e);
		HEventHelper.processEvent(this, e);
	}

	protected void processEvent(AWTEvent e) {
		processHEvent(e);
	}

	public void addMouseListener(java.awt.event.MouseListener l) {
		super.addMouseListener(l);
		// The player sends mouse messages only once an Xlet listens to the mouse.
		com.cl.bdj.main.BDJCFacade.notifyAddMouseListener(new Throwable().getStackTrace());
	}
}
