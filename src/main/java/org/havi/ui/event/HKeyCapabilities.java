/*
 * Builds the table of keyboard key codes once, when the class is loaded: a fixed list of control,
 * navigation and punctuation keys, followed by every digit and letter code. getSupported hands out
 * copies, so callers cannot change the shared table. isSupported and contains search an array
 * linearly.
 */
package org.havi.ui.event;

import java.awt.event.KeyEvent;

/**
 * The key codes the keyboard can deliver.
 */
public class HKeyCapabilities {

	private static final int[] s_supported = buildSupported();

	HKeyCapabilities() {
	}

	private static int[] buildSupported() {
		int[] fixed = { KeyEvent.VK_BACK_SPACE, KeyEvent.VK_TAB, KeyEvent.VK_ENTER, KeyEvent.VK_SHIFT,
				KeyEvent.VK_CONTROL, KeyEvent.VK_ALT, KeyEvent.VK_ESCAPE, KeyEvent.VK_SPACE,
				KeyEvent.VK_PAGE_UP, KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_END, KeyEvent.VK_HOME,
				KeyEvent.VK_LEFT, KeyEvent.VK_UP, KeyEvent.VK_RIGHT, KeyEvent.VK_DOWN,
				KeyEvent.VK_COMMA, KeyEvent.VK_MINUS, KeyEvent.VK_PERIOD, KeyEvent.VK_SLASH,
				KeyEvent.VK_SEMICOLON, KeyEvent.VK_EQUALS, KeyEvent.VK_DELETE };
		// The array has room for the fixed keys plus 10 digits and 26 letters. VK_0..VK_9 and
		// VK_A..VK_Z are contiguous in KeyEvent, so the two loops fill the array exactly.
		int count = fixed.length + 10 + 26;
		int[] keys = new int[count];
		System.arraycopy(fixed, 0, keys, 0, fixed.length);
		int n = fixed.length;
		for (int k = KeyEvent.VK_0; k <= KeyEvent.VK_9; k++)
			keys[n++] = k;
		for (int k = KeyEvent.VK_A; k <= KeyEvent.VK_Z; k++)
			keys[n++] = k;
		return keys;
	}

	/** A new array of every supported key code. */
	public static int[] getSupported() {
		return s_supported.clone();
	}

	public static boolean isSupported(int keyCode) {
		return contains(s_supported, keyCode);
	}

	/**
	 * Package-level, so HEventGroup can use the same search to reject duplicates.
	 */
	static boolean contains(int[] keys, int keyCode) {
		for (int i = 0; i < keys.length; i++)
			if (keys[i] == keyCode)
				return true;
		return false;
	}
}
