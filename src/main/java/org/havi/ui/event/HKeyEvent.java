package org.havi.ui.event;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * A key event from the remote control or the keyboard, with the AWT key codes.
 */
public class HKeyEvent extends KeyEvent {

	public HKeyEvent(Component source, int id, long when, int modifiers, int keyCode, char keyChar) {
		super(source, id, when, modifiers, keyCode, keyChar);
	}
}
