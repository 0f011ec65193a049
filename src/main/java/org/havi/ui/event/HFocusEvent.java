package org.havi.ui.event;

import java.awt.Component;
import java.awt.event.FocusEvent;

/**
 * A focus change of an HNavigable: FOCUS_GAINED or FOCUS_LOST.
 */
public class HFocusEvent extends FocusEvent {

	public HFocusEvent(Component source, int id) {
		super(source, id);
	}
}
