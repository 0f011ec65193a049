package com.cl.bdj.titleinfo;

/**
 * Thrown when the player fails a title information request; the code is the player's error code.
 */
public class TitleInfoError extends Error {
	public TitleInfoError() {
	}

	public TitleInfoError(int errorCode) {
		super("error code 0x" + Integer.toHexString(errorCode));
	}
}
