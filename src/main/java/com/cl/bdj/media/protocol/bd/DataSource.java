package com.cl.bdj.media.protocol.bd;

import com.cl.bdj.media.BDJDataSourceImpl;

/**
 * The data source JMF makes for "bd:" locators: playlists and disc audio clips.
 */
public class DataSource extends BDJDataSourceImpl {

	protected String getSourceProtocol() {
		return "bd";
	}
}
