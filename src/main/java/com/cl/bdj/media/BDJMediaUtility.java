package com.cl.bdj.media;

/**
 * Media utility kept by the playlist change control; it holds no state.
 */
public class BDJMediaUtility {

	public BDJMediaUtility() {
	}
}
