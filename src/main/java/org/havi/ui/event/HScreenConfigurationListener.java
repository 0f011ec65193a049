/*
 * Receives configuration-change events through report, one event per call.
 */
package org.havi.ui.event;

import java.util.EventListener;

public interface HScreenConfigurationListener extends EventListener {

	public void report(HScreenConfigurationEvent gce);
}
