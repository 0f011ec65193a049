package org.havi.ui.event;

import java.awt.event.FocusListener;

/**
 * Receives the HFocusEvents of an HNavigable through focusGained / focusLost.
 */
public interface HFocusListener extends FocusListener {
}
