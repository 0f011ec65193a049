package com.cl.bdj.media.control;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.helper.BDJVFSHelper;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.jar.BDJSecurityManager;
import com.cl.bdj.jar.BDJSecurityUtil;
import com.cl.bdj.media.BDJMediaEventManager;
import com.cl.bdj.media.MediaErrorHandler;
import com.cl.bdj.util.StringUtil;

import java.awt.Component;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.media.MediaSelectListener;
import javax.tv.media.MediaSelectPermission;
import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.InvalidServiceComponentException;

import org.bluray.media.InvalidPlayListException;
import org.bluray.media.StreamNotAvailableException;
import org.bluray.net.BDLocator;
import org.dvb.application.AppID;
import org.dvb.media.DVBMediaSelectControl;

/**
 * 对应于DVBMediaSelectControl接口的实现类
 */
public class BDJDVBMediaSelectControl implements DVBMediaSelectControl, ActiveControl {
	private BDJMediaEventManager m_eventManager = null;
	private Locator[] m_ayCurrentSelection = null;
	private BDJMediaControlHelper m_mediaHelper = BDJMediaControlHelper.getInstance();
	/**
	 * Stays 255 until activeControl assigns an id; nothing in this class reads it.
	 */
	private int m_nResourceId = 255;

	public BDJDVBMediaSelectControl(BDJMediaEventManager eventManager) {
		m_eventManager = eventManager;
	}

	public void activeControl(int nID) {
		m_nResourceId = nID;
	}

	public void add(Locator loc) throws InvalidLocatorException, InvalidServiceComponentException,
		InsufficientResourcesException, SecurityException {
		// add delegates to select, so the current selection becomes just this locator rather than
		// growing.
		select(loc);
	}

	public void addMediaSelectListener(MediaSelectListener listener) {
		m_eventManager.addMediaSelectListener(listener);
	}

	public Component getControlComponent() {
		return null;
	}

	public Locator[] getCurrentSelection() {
		// Returns the array last passed to select itself, not a copy, or null before any select.
		return m_ayCurrentSelection;
	}

	public void remove(Locator loc) throws InvalidLocatorException, InvalidServiceComponentException,
		SecurityException {
	}

	public void removeMediaSelectListener(MediaSelectListener listener) {
		m_eventManager.removeMediaSelectListener(listener);
	}

	public void replace(Locator oldLoc, Locator newLoc) throws InvalidLocatorException,
		InvalidServiceComponentException, InsufficientResourcesException {
		// oldLoc is ignored; only newLoc is selected.
		select(newLoc);
	}

	public void select(Locator loc) throws InvalidLocatorException, InvalidServiceComponentException,
		InsufficientResourcesException, SecurityException {
		select(loc, 0);
	}

	public void select(Locator loc, long startTime) throws InvalidLocatorException,
		InvalidServiceComponentException, InsufficientResourcesException, SecurityException {
		Locator[] locArray = new Locator[1];
		locArray[0] = loc;
		select(locArray, startTime);
	}

	public void select(Locator[] locArray) throws InvalidLocatorException, InvalidServiceComponentException,
		InsufficientResourcesException, SecurityException {
		select(locArray, 0);
	}

	public void select(Locator[] locArray, long startTime) throws InvalidLocatorException,
		InvalidServiceComponentException, InsufficientResourcesException, SecurityException {
		// The selection is recorded before any locator is checked, so after a failure it still
		// holds the whole requested array. A null array or element throws NullPointerException.
		m_ayCurrentSelection = locArray;
		// Locators are checked and played in order; a failure stops the loop after earlier ones
		// have already been played.
		for (int i = 0; i < m_ayCurrentSelection.length; i++) {
			String locator = locArray[i].toExternalForm();
			BDLocator loc = null;
			try {
				loc = new BDLocator(locator);
			} catch (org.davic.net.InvalidLocatorException e) {
				throw new InvalidLocatorException(locArray[i]);
			}

			// check security
			MediaSelectPermission perm = new MediaSelectPermission(loc);
			// The permission is checked per locator, before that locator is played.
			BDJSecurityManager.getInstance().checkPermission(perm);
			try {
				selectMedia(loc, startTime);
			} catch (StreamNotAvailableException e) {
				// The failed event carries the whole array, not just the failing locator. Invalid
				// locators and security failures post no event at all.
				m_eventManager.postMediaSelectFailedEvent(locArray);
				throw new InvalidServiceComponentException(locArray[i]);
			}
		}
		// The success event is posted once, only after every locator played.
		m_eventManager.postMediaSelectSucceededEvent(locArray);
	}

	private void selectMedia(BDLocator loc, long startTime) throws StreamNotAvailableException {
		int ret;
		int playListId = loc.getPlayListId();
		// A locator with no playlist id (-1) plays nothing and counts as a success.
		if (playListId != -1) {
			try {
				checkPlayList(playListId);
			} catch (InvalidPlayListException e) {
				throw new StreamNotAvailableException();
			}

			// A start time of 0 honours the mark and play item in the locator; any other value
			// plays from that time and ignores them.
			if (0 == startTime) {
				ret = m_mediaHelper.playPlayList(playListId, loc.getMarkId(), loc.getPlayItemId(),
					loc.getPrimaryVideoStreamNumber(), loc.getPrimaryAudioStreamNumber(),
					loc.getSecondaryVideoStreamNumber(), loc.getSecondaryAudioStreamNumber(),
					loc.getPGTextStreamNumber());
			}
			else {
				ret = m_mediaHelper.playPlayListAtTime(playListId, loc.getPrimaryVideoStreamNumber(),
					loc.getPrimaryAudioStreamNumber(), loc.getSecondaryVideoStreamNumber(),
					loc.getSecondaryAudioStreamNumber(), loc.getPGTextStreamNumber(), startTime);
			}

			// A non-success result becomes StreamNotAvailableException, which select turns into
			// InvalidServiceComponentException.
			if (!MediaErrorHandler.isSucceeded(ret)) {
				throw new StreamNotAvailableException();
			}
		}
	}

	/**
	 * Select service media components by selecting the given locator.
	 * 
	 * @param loc
	 *                the locator
	 */
	public void selectServiceMediaComponents(Locator loc) throws InvalidLocatorException,
		InvalidServiceComponentException, InsufficientResourcesException {
		select(loc);
	}

	/**
	 * Check if the input playlist is accessible or not. 1. If the helper does
	 * not report success for the playlist, it is invalid. 2. If the playlist
	 * is included by the current title, it is accessible. 3. If a signed
	 * application has file permission for the playlist in the binding unit
	 * data area, it is accessible. 4. Otherwise, it is not accessible.
	 * 
	 * @param playlist
	 * @throws InvalidPlayListException
	 */
	public static void checkPlayList(int playlist) throws InvalidPlayListException {
		// Starts false, so only the title or the BUDA permission check can grant the playlist. The
		// check is skipped when security is ignored, there is no signed context, the playlist file
		// is not found, or the binding unit root is not in its path.
		boolean checked = false;

		// 1. check playlist id with helper
		BDJMediaControlHelper helper = BDJMediaControlHelper.getInstance();
		if (!MediaErrorHandler.isSucceeded(helper.checkPlayList(playlist))) {
			throw new InvalidPlayListException();
		}

		// 2. check playlist accessible
		int currentTitle = BDJTitleInfoHelper.getCurrentTitleNumberFromC();
		boolean titleAccessible = false;

		boolean ignoreSecurity = RegistryHelper.isIgnoreSecurity();

		if (false == ignoreSecurity) {
			// The id is zero-padded to width 5, e.g. playlist 5 gives "BDMV\PLAYLIST\00005".
			String playlistFilepath = BDJVFSHelper.getInstance().CheckIDExist(
				"BDMV\\PLAYLIST\\" + StringUtil.toZeroPadString(playlist, 5));
			// if the playlist is not included in the current title
			MainXletContext mainxletCtx = MainXletContext.getCurrentContext();
			if (null != mainxletCtx && true == mainxletCtx.isAppSigned()) {
				if (null != playlistFilepath) {
					// The whole binding unit root property, as BDJSecurityUtil reads it.
					String bubroot = System.getProperty("bluray.bindingunit.root");
					String rootCertDigest = BDJVFSHelper.getInstance().getAppRootCertDigest();

					// make a simple (pre-computed) root cert name
					// include bubroot if any
					int bindingUnitRootRepositoryIndex = playlistFilepath.indexOf(bubroot);
					if (-1 != bindingUnitRootRepositoryIndex) {
						String simpleFilenameForCheck = playlistFilepath.substring(bindingUnitRootRepositoryIndex);
						int pos = -1;
						// Drops the root cert digest segment. With root "BUDA" and digest R,
						// "BUDA/R/1/2/p" becomes "BUDA" + "/1/2/p".
						if (-1 != (pos = simpleFilenameForCheck.indexOf(rootCertDigest))) {
							simpleFilenameForCheck = bubroot
								+ simpleFilenameForCheck.substring(pos + rootCertDigest.length());
						}

						AppID appID = new AppID(mainxletCtx.getOID(), mainxletCtx.getAID());
						// Checked as the middleware: the Xlet's own permissions would refuse the credential's check
						BDJSecurityManager.getInstance().enterMiddleWare();
						try {
							checked = BDJSecurityUtil.checkFilePermissionInBUDA(appID, simpleFilenameForCheck,
								true, false);
						} finally {
							BDJSecurityManager.getInstance().leaveMiddleWare();
						}
					}
				}
			}
		} // end if false == RegistryHelper.isIgnoreSecurity()

		// check title accessible
		try {
			// A NumberFormatException is only traced; titleAccessible stays false and the outcome
			// rests on checked.
			titleAccessible = BDJTitleInfoHelper.checkPlayListAccessible(currentTitle, playlist);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Rejected only when neither the title nor the BUDA permission grants access.
		if (false == titleAccessible && false == checked) {
			// invalid playlist
			throw new InvalidPlayListException();
		}
	}
}
