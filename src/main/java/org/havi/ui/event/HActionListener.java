package org.havi.ui.event;

import java.awt.event.ActionListener;

/**
 * Receives the HActionEvents of an HActionable through actionPerformed.
 */
public interface HActionListener extends ActionListener {
}
