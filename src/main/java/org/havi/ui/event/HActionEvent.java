package org.havi.ui.event;

import java.awt.event.ActionEvent;

import org.havi.ui.HActionable;

/**
 * Tells that an HActionable was activated.
 */
public class HActionEvent extends ActionEvent {

	public HActionEvent(HActionable source, int id, String command) {
		super(source, id, command);
	}
}
