/*
 * A navigable component that handles action events and names its command.
 */
package org.havi.ui;

import org.havi.ui.event.HActionEvent;

public interface HActionable extends HNavigable {

	public void processHActionEvent(HActionEvent evt);

	public String getActionCommand();
}
