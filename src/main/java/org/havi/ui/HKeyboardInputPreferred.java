package org.havi.ui;

/**
 * Marks a component that needs keyboard input beyond the remote control keys.
 */
public interface HKeyboardInputPreferred {
}
