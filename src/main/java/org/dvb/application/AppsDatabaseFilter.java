package org.dvb.application;

/**
 * Selects applications of the apps database.
 */
public abstract class AppsDatabaseFilter {
	public AppsDatabaseFilter() {
	}

	public abstract boolean accept(AppID appid);
}
