package com.cl.bdj.media.protocol.file;

import com.cl.bdj.media.BDJDataSourceImpl;

/**
 * The data source JMF makes for "file:" locators: audio clips from a local file.
 */
public class DataSource extends BDJDataSourceImpl {

	protected String getSourceProtocol() {
		return "file";
	}
}
