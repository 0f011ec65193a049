package org.dvb.application;

/**
 * Accepts every application of the current service (the current title).
 */
public class CurrentServiceFilter extends AppsDatabaseFilter {
	public CurrentServiceFilter() {
	}

	public boolean accept(AppID appid) {
		return true;
	}
}
