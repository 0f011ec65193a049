/*
 * Receives adjustment requests, each passed to valueChanged as an HAdjustmentEvent.
 */
package org.havi.ui.event;

import java.util.EventListener;

public interface HAdjustmentListener extends EventListener {

	public void valueChanged(HAdjustmentEvent e);
}
