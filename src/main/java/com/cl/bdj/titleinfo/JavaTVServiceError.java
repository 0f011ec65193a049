package com.cl.bdj.titleinfo;

/**
 * Thrown when a locator names a component type that is not supported.
 */
public class JavaTVServiceError extends Error {
	public JavaTVServiceError() {
	}
}
