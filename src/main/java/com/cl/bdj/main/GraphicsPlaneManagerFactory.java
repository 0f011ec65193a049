/*
 * Hands out a new GraphicsPlaneManager on each call, reaching its package-private constructor.
 */
package com.cl.bdj.main;

public class GraphicsPlaneManagerFactory {

	private GraphicsPlaneManagerFactory() {
	}

	public static GraphicsPlaneManager createGraphicsPlaneManager() {
		return new GraphicsPlaneManager();
	}
}
