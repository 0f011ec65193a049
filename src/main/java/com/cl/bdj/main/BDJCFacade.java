/*
 * Static entry points that forward lifecycle, input, playback and settings calls to the app
 * manager, event manager, player manager and helpers. Mouse events are gated by shared state:
 * notifyAddMouseListener sets IsAppSupportMouse, sendMessageHelper drops any code containing
 * "MOUSE" until then, and initTitle clears both when no app is active. exitAll and exitTitle clear
 * the toolkit image cache by reflection and then flush image data, which only happens once no app
 * remains. initBDJ prepares AWT and JMF and is meant to run before any window is shown.
 */
package com.cl.bdj.main;

import com.cl.bdj.appmanager.BDJAppManager;
import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.event.BDJUserEventObject;
import com.cl.bdj.event.EventManager;
import com.cl.bdj.helper.BDJEventHelper;
import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.helper.BDJVFSHelper;
import com.cl.bdj.helper.CUtil;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.media.BDJPlayerMgr;
import com.cl.bdj.ui.helper.HDeviceConfigurationHelper;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.GlobalSettingsImp;
import com.cl.bdj.util.PortingHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;

import javax.media.PackageManager;

public final class BDJCFacade {
	// whether the user application handles mouse events by itself.
	private static volatile boolean IsAppSupportMouse = false;
	/**
	 * Stack traces of each addMouseListener notification; this list's lock also guards
	 * IsAppSupportMouse.
	 */
	private static ArrayList AddMouseListenerEventRecord = new ArrayList();

	/**
	 * Carries a BD+ status value; callEvent delivers it to every listener of the current context
	 * while holding that list's lock, so concurrent changes to the list wait.
	 */
	private static class BDPlusStatusEvent implements BDJUserEventObject {
		private final int m_data;

		public BDPlusStatusEvent(int nData) {
			m_data = nData;
		}

		public void callEvent() {
			synchronized (MainXletContext.getCurrentContext().m_BDPlusStatusListener) {
				ArrayList listeners = MainXletContext.getCurrentContext().m_BDPlusStatusListener;

				for (int i = 0; i < listeners.size(); i++)
					((org.bluray.bdplus.StatusListener) listeners.get(i))
							.receive(m_data);

			}
		}
	}

	/**
	 * The Error is printed and rethrown, so the caller still sees it.
	 */
	public static void addEvent(long ulTime, String sEventName) {
		try {
			BDJEventHelper.addEvent(ulTime, sEventName);
		} catch (Error e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * A failed reflective cache clear is only logged; flushAllImageData still runs afterwards.
	 */
	public static void exitAll() {
		BDJTrace.info("exitAll()");
		BDJAppManager.getAppManager().exitAll();

		BDJTrace.info("end exitAll(), clear Image Cache");
		try {
			Class sunToolkitClass = Class.forName("sun.awt.SunToolkit");
			Method clearImageCache = sunToolkitClass.getMethod("ClearImageCache", null);
			clearImageCache.setAccessible(true);
			clearImageCache.invoke(null, null);
		} catch (Exception e) {
			BDJTrace.error(e.getMessage());
			e.printStackTrace();
		} finally {
			BDJTrace.info("Finish clear image cache");
		}

		flushAllImageData();
	}

	public static void exitDisc() {
		BDJTrace.info("exitDisc()");
		// Note : should consider unbound app situation.
		if (true == BDJAppManager.getAppManager().hasDiscUnboundApp()) {
			BDJMediaControlHelper.getInstance().activateVideo(false, false);
		}

		BDJAppManager.getAppManager().exitDisc();

		BDJTrace.info("end exitDisc()");
	}

	/**
	 * Follows exitAll's order: apps exit first, then the image cache is cleared, then image data
	 * is flushed when no app remains.
	 */
	public static void exitTitle() {
		BDJTrace.info("exitTitle()");
		BDJAppManager am = BDJAppManager.getAppManager();
		am.exitTitle();

		BDJTrace.info("end exitTitle(), clear Image Cache");
		try {
			Class sunToolkitClass = Class.forName("sun.awt.SunToolkit");
			Method clearImageCache = sunToolkitClass.getMethod("ClearImageCache", null);
			clearImageCache.setAccessible(true);
			clearImageCache.invoke(null, null);
		} catch (Exception e) {
			BDJTrace.error(e.getMessage());
			e.printStackTrace();
		} finally {
			BDJTrace.info("Finish clear image cache");
		}

		flushAllImageData();
	}

	public static int getActiveAppCount() {
		return BDJAppManager.getAppManager().getActiveAppCount();
	}

	public synchronized static void initBDJ() {
		// AWT's event queue and dispatch thread join the group of the first thread that uses AWT.
		java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue();
		// MouseEvent's class initialisation takes the toolkit lock, which the toolkit thread holds while
		// it waits for that class: initialise it here, before any window is shown.
		java.awt.event.MouseEvent.getMouseModifiersText(0);
		// The font manager's class initialisation reads properties: on the paint thread of an app just
		// released, every check is refused and text fails for good, so set fonts up here.
		new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB).createGraphics().drawString("A", 0, 0);
		// JMF finds the runtime's players under com.cl.bdj.media.protocol.<protocol>.DataSource and
		// com.cl.bdj.media.content.<type>.Handler
		Vector prefixes = PackageManager.getProtocolPrefixList();
		// Inserting at index 0 puts the runtime's packages ahead of other prefixes; the contains
		// check keeps repeated calls from adding duplicates.
		if (!prefixes.contains("com.cl.bdj")) {
			prefixes.insertElementAt("com.cl.bdj", 0);
			PackageManager.setProtocolPrefixList(prefixes);
		}
		// The same insertion for content-handler lookup.
		prefixes = PackageManager.getContentPrefixList();
		if (!prefixes.contains("com.cl.bdj")) {
			prefixes.insertElementAt("com.cl.bdj", 0);
			PackageManager.setContentPrefixList(prefixes);
		}
		BDJAppManager.getAppManager();
	}

	public static void initNativeLib(String libName) {
		System.load(libName);
	}

	public static void initTitle(int type) {
		// Stop playing back when traversing title
		if (0 == getActiveAppCount()) {
			synchronized (AddMouseListenerEventRecord) {
				AddMouseListenerEventRecord.clear();
				IsAppSupportMouse = false;
			}
			BDJPlayerMgr.getInstance().stopAllActivePlayers();
		}

		// Type 1 maps to true and any other value to false in the call below; garbage collection
		// runs first.
		System.gc();
		BDJAppManager.getAppManager().initTitle(
				(1 == type ? true : false));
	}

	public static void logMessage(java.lang.String msg) {
		com.cl.bdj.util.BDJTrace.trace(msg);
	}

	/**
	 * The flag is set under the record's lock; when key tracing is on, each frame is also logged.
	 */
	public static void notifyAddMouseListener(StackTraceElement[] aryStackTrace) {
		synchronized (AddMouseListenerEventRecord) {
			IsAppSupportMouse = true;
			AddMouseListenerEventRecord.add(aryStackTrace);
		}

		if (RegistryHelper.isTraceKeyEvent()) {
			BDJTrace.info("====== Start printing stack trace ======");
			for (int idx = 0; idx < aryStackTrace.length; idx++) {
				BDJTrace.info(aryStackTrace[idx].toString());
			}
			BDJTrace.info("====== End printing stack trace ======");
		}
	}

	public static void notifyDiscChange(int discEvent) {
		BDJTrace.trace("nDiscEvent: " + discEvent);
		org.bluray.ti.DiscManager.notifyDiscChange(discEvent);
		BDJTrace.trace("end");
	}

	/**
	 * The status reaches listeners through the event's callEvent, run by whichever app the manager
	 * posts to.
	 */
	public static void notifyMessage(int nStats) {
		BDJAppManager.getAppManager().postEventToActiveApps(
				new BDPlusStatusEvent(nStats));
	}

	public static void notifyResolutionChange(int width, int height,
			int aspect_ratio_w, int aspect_ratio_h) {
		BDJTrace.info("got notify of resolution change: " + width + "x" + height + "," + aspect_ratio_w + ":" + aspect_ratio_h);

		// if we got bad parameters, do not do anything
		if (width == 0 || height == 0) {
			return;
		}

		// Reconfiguration needs both a root scene and a true result from
		// checkGraphicsPlaneSize(true); the repaint in finally runs even when configuration fails.
		if (com.cl.bdj.main.BDRootScene.getRootScene() != null) {
			if (com.cl.bdj.main.BDRootScene
					.checkGraphicsPlaneSize(true)) {

				try {
					// this is hard coded to the default screen
					HDeviceConfigurationHelper.setAllHDeviceConfiguration(
							org.havi.ui.HScreen.getDefaultHScreen(), width, height,
							aspect_ratio_w, aspect_ratio_h);

				} catch (SecurityException e) {
					// caller doesn't have permissions to get screen or
					// configs
					e.printStackTrace();
				} catch (org.havi.ui.HPermissionDeniedException e) {
					// caller doesn't have permissions to set configurations
					e.printStackTrace();
				} catch (org.havi.ui.HConfigurationException e) {
					// couldn't find a config that with the bounds we want
					e.printStackTrace();
				} finally {
					// tell BD Root scene to repaint
					com.cl.bdj.main.BDRootScene.getRootScene().repaint();

				}
			}

		}

	}

	public static void resumeApps() {
		BDJTrace.info("====== start do resume ======");
		BDJAppManager.getAppManager().resumeApps();
		BDJTrace.info("====== end do resume ======");
	}

	/**
	 * Returns -1 for a mouse code such as "MOUSE PRESSED" while no mouse listener has been
	 * registered. It also returns -1 while apps are suspended. Otherwise it returns EventManager's
	 * result.
	 */
	public static int sendMessageHelper(java.lang.String szCode,
			java.lang.String szParam1, int nParam1, int nParam2) {

		boolean bTraceKey = RegistryHelper.isTraceKeyEvent();
		if ((!IsAppSupportMouse) && (-1 != szCode.indexOf("MOUSE")))

		{
			if (bTraceKey) {
				CUtil.outputDebugString("Title# "
						+ BDJTitleInfoHelper.getCurrentTitleNumberFromC()
						+ ", Application support MouseEvent = "
						+ IsAppSupportMouse);
			}

			return -1;
		}

		if (szCode.equals("MOUSE MOVE")) // MOUSE MOVE is not traced.
		{
			bTraceKey = false;
		}

		if (bTraceKey) {
			CUtil.outputDebugString("start send event, " + szCode + "," + szParam1 + "," + nParam1 + "," + nParam2);
		}

		// The suspension check comes after the start trace, so a dropped event is still logged as
		// started.
		if (BDJAppManager.getAppManager().isAppsSuspended()) {
			// Be suspend state, ignore event notify
			if (bTraceKey) {
				CUtil.outputDebugString("the apps are suspended, ignore this event");
			}
			return -1;
		}

		final int nRet = EventManager.getInstance().sendMessageHelper(szCode,
				szParam1, nParam1, nParam2);

		if (bTraceKey) {
			CUtil.outputDebugString("end send event");
		}

		return nRet;
	}

	public static void setBDJContextID(int nContextID) {
		BDJAppManager.setCurrentNativeContextID(nContextID);
	}

	public static void setDefaultTitleFontName(String szFontName) {
		PortingHelper.getInstance().setDefaultTitleFontName(szFontName);
	}

	public static void setJavaRootPath(String szJavaRoot) {
		GlobalSettingsImp.setJavaRootPath(szJavaRoot);
	}

	public static void suspendApps() {
		BDJTrace.info("====== start do suspend ======");
		BDJAppManager.getAppManager().suspendApps();
		BDJTrace.info("====== end do suspend ======");
	}

	public static void updatePlaybackStatus(int playStatus, long ulDurMillis,
			long ulElapsedMillis) {
		BDJAppManager.getAppManager().updatePlaybackStatus(playStatus,
				ulDurMillis, ulElapsedMillis);
		BDJPlayerMgr.getInstance().updatePlaybackStatus(playStatus, 
				ulDurMillis, ulElapsedMillis);
	}

	public static void updateVFSInTitleChange(int nTitleNumber) {
		BDJVFSHelper.updateVFSInTitleChange(nTitleNumber);
	}

	private BDJCFacade() {
	}

	/**
	 * Acts only when no app is active; it calls the no-argument static flushAllPSD on
	 * java.awt.QtGraphicsConfiguration by reflection, and any failure is only printed.
	 */
	private static void flushAllImageData() {
		int nActiveAppCount = BDJAppManager.getAppManager().getActiveAppCount();
		if (0 == nActiveAppCount) {

			try {
				Class QtGraphicsConfiguration = Class
						.forName("java.awt.QtGraphicsConfiguration");
				Method flushAllPSD = QtGraphicsConfiguration.getDeclaredMethod(
						"flushAllPSD", null);
				flushAllPSD.setAccessible(true);
				flushAllPSD.invoke(null, null);

			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
