package com.cl.bdj.util;

/**
 * Runtime-wide settings.
 */
public class GlobalSettings {
	private static final GlobalSettings s_instance = new GlobalSettingsImp();

	public static GlobalSettings getInstance() {
		return s_instance;
	}

	/**
	 * When true the root scene paints through the real frame graphics.
	 */
	public boolean isDebugAWT() {
		return false;
	}
}
