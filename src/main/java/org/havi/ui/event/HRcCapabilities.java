package org.havi.ui.event;

import java.awt.event.KeyEvent;

/**
 * The key codes the remote control can deliver: digits, arrows, enter, the colour keys, the
 * popup menu key and the playback keys.
 */
public class HRcCapabilities extends HKeyCapabilities {

	private static final int[] s_supported = {
		KeyEvent.VK_0, KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_3, KeyEvent.VK_4,
		KeyEvent.VK_5, KeyEvent.VK_6, KeyEvent.VK_7, KeyEvent.VK_8, KeyEvent.VK_9,
		KeyEvent.VK_LEFT, KeyEvent.VK_UP, KeyEvent.VK_RIGHT, KeyEvent.VK_DOWN, KeyEvent.VK_ENTER,
		403, 404, 405, 406,	// VK_COLORED_KEY_0..3
		KeyEvent.VK_PAUSE,	// VK_PAUSE
		412, 413, 415, 417,	// VK_REWIND, VK_STOP, VK_PLAY, VK_FAST_FWD
		424, 425,		// VK_TRACK_PREV, VK_TRACK_NEXT
		461, 462,		// VK_POPUP_MENU, VK_STILL_OFF
		463, 464, 465		// VK_SECONDARY_VIDEO/AUDIO_ENABLE_DISABLE, VK_PG_TEXTST_ENABLE_DISABLE
	};

	HRcCapabilities() {
	}

	/** A new array of every supported key code. */
	public static int[] getSupported() {
		return s_supported.clone();
	}

	public static boolean isSupported(int keyCode) {
		return contains(s_supported, keyCode);
	}
}
