package org.dvb.media;

import java.security.BasicPermission;

/**
 * Permission to feed MPEG-2 drip-feed data to a player. The actions are ignored.
 */
public final class DripFeedPermission extends BasicPermission {

	public DripFeedPermission(String name) {
		super(name);
	}

	public DripFeedPermission(String name, String actions) {
		super(name);
	}
}
