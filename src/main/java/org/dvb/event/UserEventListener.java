/*
 * Receives UserEvent objects through one callback method.
 */
package org.dvb.event;

import java.util.EventListener;

public interface UserEventListener extends EventListener {

	public void userEventReceived(UserEvent e);
}
