/*
 * Component that handles focus events and gives its navigation target for a key code.
 */
package org.havi.ui;

import org.havi.ui.event.HFocusEvent;

public interface HNavigable {

	public void processHFocusEvent(HFocusEvent evt);

	public HNavigable getMove(int keyCode);
}
