package org.dvb.application;

import java.util.EventListener;

/**
 * Receives the state changes of an application.
 */
public interface AppStateChangeEventListener extends EventListener {
	void stateChange(AppStateChangeEvent evt);
}
