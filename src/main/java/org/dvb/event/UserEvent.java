package org.dvb.event;

import java.awt.event.KeyEvent;
import java.util.EventObject;

/**
 * A user input event, independent of AWT. Key events use the AWT event types and key codes.
 */
public class UserEvent extends EventObject {

	public static final int UEF_KEY_EVENT = 1;

	private int m_family;
	private int m_type;
	private int m_code;
	private char m_keyChar;
	private int m_modifiers;
	private long m_when;

	/** A pressed or released key: type is KEY_PRESSED or KEY_RELEASED, code a VK_ key code. */
	public UserEvent(Object source, int family, int type, int code, int modifiers, long when) {
		super(source);
		m_family = family;
		m_type = type;
		m_code = code;
		m_keyChar = KeyEvent.CHAR_UNDEFINED;
		m_modifiers = modifiers;
		m_when = when;
	}

	/** A typed character: the type is KEY_TYPED and the code VK_UNDEFINED. */
	public UserEvent(Object source, int family, char keyChar, long when) {
		super(source);
		m_family = family;
		m_type = KeyEvent.KEY_TYPED;
		m_code = KeyEvent.VK_UNDEFINED;
		m_keyChar = keyChar;
		m_modifiers = 0;
		m_when = when;
	}

	public int getFamily() {
		return m_family;
	}

	public int getType() {
		return m_type;
	}

	public int getCode() {
		return m_code;
	}

	public char getKeyChar() {
		return m_keyChar;
	}

	public int getModifiers() {
		return m_modifiers;
	}

	public long getWhen() {
		return m_when;
	}

	/** The name of the event type, for traces. */
	public String getTypeName() {
		switch (m_type) {
		case KeyEvent.KEY_TYPED:
			return "KEY_TYPED";
		case KeyEvent.KEY_PRESSED:
			return "KEY_PRESSED";
		case KeyEvent.KEY_RELEASED:
			return "KEY_RELEASED";
		default:
			return "UNKNOWN(" + m_type + ")";
		}
	}
}
