package org.dvb.media;

import com.cl.bdj.media.BDJVideoDripPlayer;

import java.io.IOException;

import javax.media.Time;
import javax.media.protocol.DataSource;

/**
 * Source of a video drip player: the application feeds MPEG frames with feed(), which the
 * attached player passes on to the drip plane.
 */
public class DripFeedDataSource extends DataSource {
	private BDJVideoDripPlayer m_player = null;

	/**
	 * @throws SecurityException
	 *             if the application may not drip feed.
	 */
	public DripFeedDataSource() {
		super();
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) {
			sm.checkPermission(new DripFeedPermission("*"));
		}
	}

	/**
	 * Called by the player when this source is set on it.
	 */
	public void attachDripPlayer(BDJVideoDripPlayer player) {
		m_player = player;
	}

	/**
	 * Data fed before a player is attached is dropped.
	 */
	public void feed(byte[] clip_part) {
		if (m_player != null) {
			m_player.dripFeedData(clip_part);
		}
	}

	public String getContentType() {
		return "video/dvb.mpeg.drip";
	}

	public void connect() throws IOException {
	}

	public void disconnect() {
	}

	public void start() throws IOException {
	}

	public void stop() throws IOException {
	}

	public Object getControl(String controlType) {
		return null;
	}

	public Object[] getControls() {
		return new Object[0];
	}

	public Time getDuration() {
		return DURATION_UNKNOWN;
	}
}
