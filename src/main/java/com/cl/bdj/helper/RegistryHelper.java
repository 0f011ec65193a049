/*
 * Loads runtime tuning and tracing switches from the registry through CUtil.getRegistryInt into
 * static fields, which the static getters expose. initRegistry must run first; until then each
 * getter returns its field initializer, for example 60 for the painting frame cap, whereas a
 * missing registry key yields 80. A boolean switch is on only when the stored integer is exactly
 * 1, so 2 or -1 read as off. The trace group is read only while DebugLogEnabled is true, and
 * BDJTraceAll then overrides the individual trace keys.
 */
package com.cl.bdj.helper;

import java.lang.reflect.Method;

public final class RegistryHelper {

	private static boolean Enable_LogoTesting = false;

	private static int PaintingMaxFPS = 60;

	private static boolean DisableBDJGraphic = false;

	private static int PaintingLatency = 100;

	private static int LogThreshold = 0;

	private static boolean LOG_SHOWTIME = false;

	private static boolean LOG_FULL_CLASSNAME = false;

	private static boolean DebugLogEnabled = false;

	private static boolean Dump_Graphic_Command = false;

	/**
	 * Media command dumping, like Dump_JALBEVIO, is an int level taken verbatim from the registry
	 * rather than a 0/1 switch; BDJTraceAll sets it to 1.
	 */
	private static int Dump_BDJ_Media_Command = 0;

	private static boolean Dump_BDJ_Media_Event = false;

	private static int Dump_JALBEVIO = 0;

	private static boolean Trace_Key_Event = false;

	private static boolean Ignore_Security = false;

	private static boolean Trace_All = false;

	private static boolean Trace_AppManager = false;

	private static boolean Trace_SecurityManager = false;

	private static boolean Trace_VFSManager = false;

	private static boolean Trace_FrameAccurateAnimation = false;

	public static int getLogThreshold() {
		return LogThreshold;
	}

	public static int getPaintingLatency() {
		return PaintingLatency;
	}

	public static int getPaintingMaxFPS() {
		return PaintingMaxFPS;
	}

	public static void initRegistry() {
		Enable_LogoTesting = 1 == CUtil.getRegistryInt("ENABLE_LOGOTESTING", 0) ? true
				: false;
		PaintingMaxFPS = CUtil.getRegistryInt("PaintingMaxFPS", 80);
		DisableBDJGraphic = 1 == CUtil.getRegistryInt("DisableBDJGraphic", 0) ? true
				: false;
		PaintingLatency = CUtil.getRegistryInt("PaintingLatency", 100);

		// A missing key gives 100 here, while the field initializer returned before initRegistry
		// is 0.
		LogThreshold = CUtil.getRegistryInt("LogThreshold", 100);
		LOG_SHOWTIME = 1 == CUtil.getRegistryInt("LogShowTime", 0) ? true
				: false;
		LOG_FULL_CLASSNAME = 1 == CUtil.getRegistryInt("LogFullClassname", 0) ? true
				: false;

		if (DebugLogEnabled) {
			Dump_Graphic_Command = 1 == CUtil.getRegistryInt(
					"BDJTraceGraphicCommand", 0) ? true : false;
			// Graphic command tracing is turned on by calling the static no-argument enableDebug
			// of java.awt.QtGraphics through reflection. setAccessible allows a non-public method.
			// Any failure, such as the class being absent, is printed and ignored so the remaining
			// keys still load.
			if (true == Dump_Graphic_Command) {
				Method method;
				try {
					method = Class.forName("java.awt.QtGraphics")
							.getDeclaredMethod("enableDebug");
					method.setAccessible(true);
					method.invoke(null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Trace_Key_Event = 1 == CUtil.getRegistryInt("BDJTraceKeyEvent", 0) ? true
					: false;
			Trace_All = 1 == CUtil.getRegistryInt("BDJTraceAll", 0) ? true
					: false;
			// With BDJTraceAll set, every trace flag below is forced on without reading its own
			// key, including the key-event flag read just above. Dump_Graphic_Command is outside
			// this group and follows BDJTraceGraphicCommand alone.
			if (Trace_All) {
				Dump_BDJ_Media_Command = 1;
				Dump_BDJ_Media_Event = true;
				Dump_JALBEVIO = 1;
				Trace_Key_Event = true;
				Trace_AppManager = true;
				Trace_SecurityManager = true;
				Trace_VFSManager = true;
				Trace_FrameAccurateAnimation = true;
			} else {
				Dump_BDJ_Media_Command = CUtil.getRegistryInt(
						"BDJTraceMediaCommand", 0);
				Dump_BDJ_Media_Event = 1 == CUtil.getRegistryInt(
						"BDJTraceMediaEvent", 0) ? true : false;
				Dump_JALBEVIO = CUtil.getRegistryInt("BDJTraceJALBEVIO", 0);
				Trace_AppManager = 1 == CUtil.getRegistryInt(
						"BDJTraceAppManager", 0) ? true : false;
				Trace_SecurityManager = 1 == CUtil.getRegistryInt(
						"BDJTraceSecurityManager", 0) ? true : false;
				Trace_VFSManager = 1 == CUtil.getRegistryInt(
						"BDJTraceVFSManager", 0) ? true : false;
				Trace_FrameAccurateAnimation = 1 == CUtil.getRegistryInt(
						"BDJTraceFAA", 0) ? true : false;
			}
		}
	}

	public static boolean isDebugLogEnabled() {
		return DebugLogEnabled;
	}

	public static boolean isDisableBDJGraphic() {
		return DisableBDJGraphic;
	}

	public static int isDumpJALBEVIO() {
		return Dump_JALBEVIO;
	}

	public static int isDumpBDJMediaCommand() {
		return Dump_BDJ_Media_Command;
	}

	public static boolean isDumpBDJMediaEvent() {
		return Dump_BDJ_Media_Event;
	}

	/**
	 * Returns the frame-accurate animation trace flag, set by BDJTraceFAA or BDJTraceAll.
	 */
	public static boolean isDumpFAACommand() {
		return Trace_FrameAccurateAnimation;
	}

	public static boolean isDumpGraphicCommand() {
		return Dump_Graphic_Command;
	}

	public static boolean isEnableLogoTesting() {
		return Enable_LogoTesting;
	}

	public static boolean isIgnoreSecurity() {
		return Ignore_Security;
	}

	public static boolean isLogFullClassname() {
		return LOG_FULL_CLASSNAME;
	}

	public static boolean isLogShowTime() {
		return LOG_SHOWTIME;
	}

	public static boolean isTraceAppManager() {
		return Trace_AppManager;
	}

	public static boolean isTraceKeyEvent() {
		return Trace_Key_Event;
	}

	public static boolean isTraceSecurityManager() {
		return Trace_SecurityManager;
	}

	public static boolean isTraceVFSManager() {
		return Trace_VFSManager;
	}
}
