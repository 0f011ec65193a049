/*
 * Implements the Blu-ray title context, which starts, stops and switches title presentation and
 * picks playlists or streams by locator. The presentation state lives in the app manager's title
 * select state, not in this object. Most public methods first check a permission and throw
 * IllegalStateException once that state is DESTROYED. Title changes go through selectHelper, which
 * posts a BDJSelectTitleEvent to the system event queue. Stops go through stopHelper, which posts
 * a BDJTitleContextStopEvent. Each queued event later runs callEvent and reports its outcome to
 * listeners as a ServiceContextEvent. Playlist and stream selection goes directly to the
 * PlayListChangeControl of the first active player.
 */
package com.cl.bdj.titleinfo;

import com.cl.bdj.appmanager.BDJAppManager;
import com.cl.bdj.event.BDJEventQueue;
import com.cl.bdj.event.BDJSystemEventObject;
import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.helper.BDJVFSHelper;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.jar.BDJSecurityManager;
import com.cl.bdj.media.BDJJMFPlayerImpl;
import com.cl.bdj.media.BDJPlayListPlayer;
import com.cl.bdj.media.BDJPlayerMgr;
import com.cl.bdj.util.BDJListenerContainer;
import com.cl.bdj.util.BDJTrace;

import java.util.ArrayList;
import java.util.EventListener;

import javax.media.ClockStartedError;
import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.Service;
import javax.tv.service.selection.InvalidServiceComponentException;
import javax.tv.service.selection.NormalContentEvent;
import javax.tv.service.selection.PresentationTerminatedEvent;
import javax.tv.service.selection.SelectPermission;
import javax.tv.service.selection.SelectionFailedEvent;
import javax.tv.service.selection.ServiceContentHandler;
import javax.tv.service.selection.ServiceContextEvent;
import javax.tv.service.selection.ServiceContextListener;
import javax.tv.service.selection.ServiceContextPermission;

import org.bluray.media.InvalidPlayListException;
import org.bluray.media.PlayListChangeControl;
import org.bluray.net.BDLocator;
import org.bluray.ti.Title;
import org.bluray.ti.selection.TitleContext;

public class TitleSelectionImp implements TitleContext {

	/**
	 * Holds the listeners added by addListener. sendServiceContextEvent passes events to them
	 * through the container's process method, which calls iterate below.
	 */
	private BDJServiceContextListeners m_stateListeners = new BDJServiceContextListeners();

	private static final boolean DEBUG = RegistryHelper.isDebugLogEnabled();

	/**
	 * These state codes are read and written through BDJAppManager. Because the state is kept
	 * there, every instance of this class sees the same state.
	 */
	public static final int ERROR = -1;
	public static final int NOT_PRESENTING = 1;
	public static final int PRESENTATION_PENDING = 2;
	public static final int PRESENTING = 3;
	public static final int DESTROYED = 4;

	/**
	 * Stops presentation only when it is PRESENTING or PRESENTATION_PENDING, then marks the state
	 * DESTROYED. From then on, the other public methods in this class that check the state throw
	 * IllegalStateException. This method does not reject an earlier destroy; it just sets
	 * DESTROYED again.
	 */
	public void destroy() throws SecurityException {
		BDJSecurityManager manager = BDJSecurityManager.getInstance();
		ServiceContextPermission perm = new ServiceContextPermission(
				"stop", "own");
		manager.checkPermission(perm);

		int state = BDJAppManager.getAppManager().getTitleSelectState();

		if (PRESENTING == state || PRESENTATION_PENDING == state) {
			stopHelper();
		}

		BDJAppManager.getAppManager().setTitleSelectState(DESTROYED);

	}

	/**
	 * No permission check is made here. A new TitleImp for the current title number is built on
	 * each call.
	 */
	public Service getService() {
		int state = BDJAppManager.getAppManager().getTitleSelectState();
		if (DESTROYED == state) {
			throw new IllegalStateException(
					"the ServiceContext has already destroyed");
		}

		return new TitleImp(BDJTitleInfoHelper.getCurrentTitleNumberFromC());
	}

	public ServiceContentHandler[] getServiceContentHandlers()
			throws SecurityException {

		BDJSecurityManager manager = BDJSecurityManager.getInstance();
		ServiceContextPermission perm = new ServiceContextPermission(
				"getServiceContentHandlers", "own");
		manager.checkPermission(perm);

		int state = BDJAppManager.getAppManager().getTitleSelectState();
		if (DESTROYED == state) {
			throw new IllegalStateException(
					"the ServiceContext has already destroyed");
		}

		ServiceContentHandler[] ret = null;
		BDJJMFPlayerImpl[] players = BDJPlayerMgr.getInstance()
				.getAllActivePlayer();
		// When no player is active, a single handler wrapping a fresh BDJPlayListPlayer is
		// returned, so the result always has at least one element.
		if (0 != players.length) {

			ret = new ServiceContentHandler[players.length];
			for (int i = 0; i < players.length; i++) {
				ret[i] = new ServiceMediaHandlerImp(players[i]);
			}

		} else {
			ret = new ServiceContentHandler[1];
			BDJPlayListPlayer defplayer = new BDJPlayListPlayer();
			ret[0] = new ServiceMediaHandlerImp(defplayer);
		}

		return ret;

	}

	/**
	 * Synchronized on this, the same lock held by addListener, stopHelper and the state block in
	 * selectHelper.
	 */
	public synchronized void removeListener(ServiceContextListener listener) {
		int state = BDJAppManager.getAppManager().getTitleSelectState();
		if (DESTROYED == state) {
			throw new IllegalStateException(
					"the ServiceContext has already destroyed");
		}

		m_stateListeners.remove(listener);

	}

	public synchronized void addListener(ServiceContextListener listener) {
		int state = BDJAppManager.getAppManager().getTitleSelectState();
		if (DESTROYED == state) {
			throw new IllegalStateException(
					"the ServiceContext has already destroyed");
		}

		m_stateListeners.put(listener);

	}

	/**
	 * Casts the service to TitleImp, so any other Service implementation causes a
	 * ClassCastException. A failed selection is reported to listeners as an event and is not
	 * thrown.
	 */
	public void select(Service service) throws SecurityException {

		BDJSecurityManager manager = BDJSecurityManager.getInstance();
		SelectPermission perm = new SelectPermission(service.getLocator(),
				"own");
		manager.checkPermission(perm);

		int state = BDJAppManager.getAppManager().getTitleSelectState();
		if (DESTROYED == state) {
			throw new IllegalStateException(
					"the ServiceContext has already destroyed");
		}

		if (BDJAppManager.getAppManager().getTitleSelectState() == DESTROYED)
			return;

		TitleImp ti = (TitleImp) service;

		int currenttitle = BDJTitleInfoHelper.getCurrentTitleNumberFromC();
		int selecttitle = ti.getServiceNumber();
		int defaultPlaylistId = ti.getDefaultPlayListID();

		// Reselecting the title already playing first cancels any pending VFS update and passes
		// resetTimer false. For example, selecting title 3 while title 3 plays gives false, and
		// selecting title 5 while title 3 plays gives true.
		if (currenttitle == selecttitle) {
			BDJVFSHelper.getInstance().cancelVFSUpdate();
			selectHelper(selecttitle, false, defaultPlaylistId);
		} else
			selectHelper(selecttitle, true, defaultPlaylistId);

	}

	public void select(Locator[] locs) throws InvalidLocatorException,
			InvalidServiceComponentException, SecurityException {

		BDJSecurityManager manager = BDJSecurityManager.getInstance();
		for (int i = 0; i < locs.length; i++) {
			SelectPermission perm = new SelectPermission(locs[i], "own");
			manager.checkPermission(perm);
		}

		int state = BDJAppManager.getAppManager().getTitleSelectState();
		if (DESTROYED == state) {
			throw new IllegalStateException(
					"the ServiceContext has already destroyed");
		}

		if (null == locs) {
			throw new NullPointerException();
		}

		// Every element must be a BDLocator, whatever the array's own type.
		BDLocator[] locators = new BDLocator[locs.length];
		for (int i = 0; i < locs.length; i++) {
			if (!(locs[i] instanceof BDLocator)) {
				throw new InvalidLocatorException(locs[i]);
			}
			locators[i] = (BDLocator) locs[i];
		}

		// A single locator selects either a play item or stream inside the current playlist, or a
		// whole title. Several locators are merged into one stream locator in the else branch.
		if (1 == locators.length) {
			if (locators[0].isPlayListItem()) {
				
				// select PlayItem or Stream
				int playlistId = locators[0].getPlayListId();
				int playitemId = locators[0].getPlayItemId();
				String[] componentid = locators[0].getComponentTags();
				
				
				// BDLocator is invalid when playlistId == -1
				if (-1 == playlistId) {
					throw new InvalidLocatorException(locators[0]);
				}
				
				// component tags are only valid together with a play item
				if (null != componentid && -1 == playitemId) {
					throw new InvalidLocatorException(locators[0]);
				}
				
				// Any failure from the playlist change is reported as InvalidLocatorException on
				// the caller's locator.
				try {
					selectSIElement(locators[0]);
				} catch (InvalidPlayListException e) {
					throw new InvalidLocatorException(locators[0]);
				} catch (ClockStartedError e) {
					throw new InvalidLocatorException(locators[0]);
				} catch (InvalidLocatorException e) {
					throw new InvalidLocatorException(locators[0]);
				}
			} else {
				// select Title
				int title = locators[0].getTitleNumber();
				int playlist = locators[0].getPlayListId();

				if (-1 == title) {
					throw new InvalidLocatorException(locators[0]);
				}
				
				selectHelper(title, false, playlist);
			}
		}

		else {

			// select stream
			BDLocator locator = null;
			// The first locator supplies the playlist and play item that every other locator must
			// match.
			int currentPlaylistId = locators[0].getPlayListId();
			int currentPlayitem = locators[0].getPlayItemId();

			// every BDLocator must have the same playlist and play item
			for (int i = 1; i < locators.length; i++) {
				int playlistid = locators[i].getPlayListId();
				int playitem = locators[i].getPlayItemId();

				// the locator is invalid
				if (currentPlaylistId != playlistid
						|| currentPlayitem != playitem)
					throw new InvalidServiceComponentException(locators[i]);
			}

			// transform a group of locators into a single locator
			// 1. convert to some tags
			int audio1 = -1;
			int audio2 = -1;
			int video1 = -1;
			int video2 = -1;
			int PG = -1;

			// Merges the component tags of all locators. Each of A1, A2, V1, V2 and P may appear
			// at most once across the whole set, and tags with other prefixes are skipped. For
			// example, "A1:2" in both the first and the second locator throws for the second. A
			// value that does not parse as a number throws NumberFormatException, which is not
			// caught here.
			for (int j = 0; j < locators.length; j++) {
				String[] tag = locators[j].getComponentTags();
				if (null == tag)
					continue;
				for (int i = 0; i < tag.length; i++) {
					if (tag[i].startsWith("A1:")) {
						if (-1 != audio1)
							throw new InvalidLocatorException(locators[j]);
						audio1 = Integer.parseInt(tag[i].substring(3));
					} else if (tag[i].startsWith("A2:")) {
						if (-1 != audio2)
							throw new InvalidLocatorException(locators[j]);
						audio2 = Integer.parseInt(tag[i].substring(3));
					} else if (tag[i].startsWith("V1:")) {
						if (-1 != video1)
							throw new InvalidLocatorException(locators[j]);
						video1 = Integer.parseInt(tag[i].substring(3));
					} else if (tag[i].startsWith("V2:")) {
						if (-1 != video2)
							throw new InvalidLocatorException(locators[j]);
						video2 = Integer.parseInt(tag[i].substring(3));
					} else if (tag[i].startsWith("P:")) {
						if (-1 != PG)
							throw new InvalidLocatorException(locators[j]);
						// The P value is parsed as a long and then narrowed to int.
						PG = (int) Long.parseLong(tag[i].substring(2));
					}
				}
			}

			// 2. convert to a new Locator
			String info = null;
			try {
				ArrayList<String> tag = new ArrayList<>();

				// one tag per stream, e.g. audio1 = 2 and PG = 1 give "A1:2", "P:1"
				if (-1 != audio1)
					tag.add("A1:" + audio1);
				if (-1 != audio2)
					tag.add("A2:" + audio2);
				if (-1 != video1)
					tag.add("V1:" + video1);
				if (-1 != video2)
					tag.add("V2:" + video2);
				if (-1 != PG)
					tag.add("P:" + PG);

				String[] tagArray = tag.toArray(new String[tag.size()]);

				// Failures while building the merged locator or selecting it all surface as
				// InvalidServiceComponentException. The locator passed is still null if the
				// constructor itself failed.
				locator = new BDLocator(info, -1, currentPlaylistId,
						currentPlayitem, -1, tagArray);
				selectSIElement(locator);

			} catch (org.davic.net.InvalidLocatorException e) {
				throw new InvalidServiceComponentException(locator);
			} catch (InvalidPlayListException e) {
				throw new InvalidServiceComponentException(locator);
			} catch (ClockStartedError e) {
				throw new InvalidServiceComponentException(locator);
			} catch (InvalidLocatorException e) {
				throw new InvalidServiceComponentException(locator);
			}
		}
	}

	/**
	 * restart is passed straight through as resetTimer, and the title's default playlist is used
	 * as the starting playlist.
	 */
	public void start(Title title, boolean restart) throws SecurityException {

		BDJSecurityManager manager = BDJSecurityManager.getInstance();
		SelectPermission perm = new SelectPermission(title.getLocator(), "own");
		manager.checkPermission(perm);

		int state = BDJAppManager.getAppManager().getTitleSelectState();
		if (DESTROYED == state) {
			throw new IllegalStateException(
					"the ServiceContext has already destroyed");
		}

		TitleImp ti = (TitleImp) title;

		selectHelper(ti.getServiceNumber(), restart, ti.getDefaultPlayListID());

	}

	/**
	 * Acts only in PRESENTING. In NOT_PRESENTING or PRESENTATION_PENDING the call is traced and
	 * ignored, and no event is sent.
	 */
	public void stop() throws SecurityException {

		BDJSecurityManager manager = BDJSecurityManager.getInstance();
		ServiceContextPermission perm = new ServiceContextPermission(
				"stop", "own");
		manager.checkPermission(perm);

		int state = BDJAppManager.getAppManager().getTitleSelectState();

		if (DESTROYED == state) {
			throw new IllegalStateException(
					"the ServiceContext has already destroyed");
		}

		if (NOT_PRESENTING == state || PRESENTATION_PENDING == state) {
			if (DEBUG) {
				BDJTrace.trace("stop ingored, the current state is: "
						+ BDJAppManager.getAppManager().getTitleSelectState());

			}
			return;
		}

		stopHelper();

	}

	/**
	 * Package-visible and also called from the queued event objects, which may run on the event
	 * queue's thread.
	 */
	void sendServiceContextEvent(ServiceContextEvent event) {
		m_stateListeners.process(event);
	}

	/**
	 * Sets NOT_PRESENTING before the stop event is posted and returns without waiting for it to
	 * run. Because a BDJSelectTitleEvent already queued reads this state, a later selection
	 * failure is reported as terminated rather than failed.
	 */
	private synchronized void stopHelper() {

		int state = BDJAppManager.getAppManager().getTitleSelectState();

		if (DESTROYED == state) {
			throw new IllegalStateException(
					"the ServiceContext has already destroyed");
		}

		BDJAppManager.getAppManager().setTitleSelectState(NOT_PRESENTING);

		BDJEventQueue.postSystemEvent(new BDJTitleContextStopEvent(this));

	}

	/**
	 * Returns 1 when a selection was queued. Returns 0 after sending SelectionFailedEvent with
	 * reason 1 to listeners; the callers in this class ignore the value.
	 */
	private int selectHelper(int titlenumber, boolean resetTimer,
			int defaultPlaylistId) {

		// resume title
		if (titlenumber == 0xfffe) {
			if (!BDJTitleInfoHelper.isResumeStateAvailable()) {
				BDJTrace.error("resume title failed, the resume state is not available "
						+ "(it's available only after call title)");
				SelectionFailedEvent event = new SelectionFailedEvent(this, 1);
				sendServiceContextEvent(event);
				return 0;
			}
		}

		// A selection can proceed only from PRESENTING. Switching to PRESENTATION_PENDING while
		// holding the lock makes a concurrent select fail and a concurrent stop return quietly
		// until the event has run.
		synchronized (this) {
			int state = BDJAppManager.getAppManager().getTitleSelectState();
			if (state == DESTROYED) {
				throw new IllegalStateException(
						"the ServiceContext has already destroyed");
			}

			if (BDJAppManager.getAppManager().getTitleSelectState() == PRESENTING) {
				BDJAppManager.getAppManager().setTitleSelectState(PRESENTATION_PENDING);

				// Blocks until the queue starts running the event. When the timer is reset or the
				// target is not a BDJ title, it also waits for the app manager's exit event. The
				// lock on this stays held during both waits.
				BDJEventQueue.postSystemEvent(
						new BDJSelectTitleEvent(titlenumber, resetTimer, this,
								defaultPlaylistId)).waitForEventStart();

				if (true == resetTimer
						|| !BDJTitleInfoHelper.isBDJTitle(titlenumber))
					BDJAppManager.getAppManager().waitForExitEvent();
				return 1;
			}
		}

		// Reached when the state is NOT_PRESENTING, PRESENTATION_PENDING or ERROR.
		if (DEBUG) {
			BDJTrace.trace("select title( " + titlenumber
					+ " ), it's not in presenting state, state: "
					+ BDJAppManager.getAppManager().getTitleSelectState());
		}

		SelectionFailedEvent event = new SelectionFailedEvent(this, 1);

		sendServiceContextEvent(event);

		return 0;

	}

	/**
	 * Uses only the first player returned by getActivePlayer(1) and casts it to BDJPlayListPlayer.
	 * With no player or no PlayListChangeControl it returns without selecting anything or
	 * throwing.
	 */
	private void selectSIElement(Locator locator)
			throws InvalidPlayListException, ClockStartedError,
			InvalidLocatorException {
		BDJJMFPlayerImpl[] players = BDJPlayerMgr.getInstance()
				.getActivePlayer(1);

		if (0 == players.length) {
			return;
		}

		BDJPlayListPlayer movie = (BDJPlayListPlayer) players[0];
		PlayListChangeControl c = (PlayListChangeControl) movie
				.getControl("org.bluray.media.PlayListChangeControl");
		if (null == c) {
			return;
		}

		c.selectPlayList((BDLocator) locator);

	}

	/**
	 * Runs on the event queue after stopHelper has set NOT_PRESENTING. It sends
	 * PresentationTerminatedEvent with reason 5 only when stopTitleOfPDVD does not return -1.
	 */
	private static class BDJTitleContextStopEvent implements
			BDJSystemEventObject {
		TitleSelectionImp m_oTitleContext;

		public BDJTitleContextStopEvent(TitleSelectionImp titlecontext) {
			m_oTitleContext = titlecontext;
		}

		public void callEvent() {

			int titlenumber = BDJTitleInfoHelper.stopTitleOfPDVD();
			if (titlenumber != -1) {
				PresentationTerminatedEvent event = new PresentationTerminatedEvent(
						m_oTitleContext, 5);
				m_oTitleContext.sendServiceContextEvent(event);
			}
		}

	}

	/**
	 * Carries one title selection request from selectHelper to the event queue. It is posted while
	 * the state is PRESENTATION_PENDING.
	 */
	private class BDJSelectTitleEvent implements BDJSystemEventObject {

		int m_titleNumber;
		boolean m_bRestartFlag;
		TitleSelectionImp m_oTitleContext;
		int m_playlistID;

		public BDJSelectTitleEvent(int titleNumber, boolean bRestartFlag,
				TitleSelectionImp titlecontext, int playlistID) {
			m_titleNumber = titleNumber;
			m_bRestartFlag = bRestartFlag;
			m_oTitleContext = titlecontext;
			m_playlistID = playlistID;

		}

		/**
		 * The state is read before the title is selected, so it shows whether stopHelper ran while
		 * the request waited. Returning to the current title with a playlist id of 0 or more skips
		 * waiting for the autoplay playlist, while a negative id such as -1 always waits.
		 */
		public void callEvent() {

			// wait for the autoplay playlist when changing title or when no
			// playlist is given
			if (m_titleNumber != BDJTitleInfoHelper
					.getCurrentTitleNumberFromC() || 0 > m_playlistID) {
				BDJPlayerMgr.getInstance().waitForAutoplayPlaylist();
			}

			int state = BDJAppManager.getAppManager().getTitleSelectState();

			if (DEBUG) {
				BDJTrace.info("[Begin] select title: " + m_titleNumber);
			}

			BDJAppManager.getAppManager().setNextAutoplayPlaylist(m_playlistID);

			int ret = BDJTitleInfoHelper.sentSelectTitle(m_titleNumber,
					m_bRestartFlag);
			if (DEBUG) {
				BDJTrace.info("[End] select title: " + m_titleNumber);
			}

			// A result of -1 means the selection failed, and the state returns to PRESENTING. If a
			// stop happened meanwhile, listeners get PresentationTerminatedEvent with reason 4,
			// and otherwise SelectionFailedEvent with reason 2. Any other result sends
			// NormalContentEvent and leaves the state unchanged.
			if (-1 == ret) {

				BDJAppManager.getAppManager().setTitleSelectState(PRESENTING);
				if (state == NOT_PRESENTING) {
					PresentationTerminatedEvent event = new PresentationTerminatedEvent(
							m_oTitleContext, 4);
					m_oTitleContext.sendServiceContextEvent(event);
				} else {
					SelectionFailedEvent event = new SelectionFailedEvent(
							m_oTitleContext, 2);
					m_oTitleContext.sendServiceContextEvent(event);
				}
			} else {
				NormalContentEvent event = new NormalContentEvent(
						m_oTitleContext);
				m_oTitleContext.sendServiceContextEvent(event);
			}

		}
	}

	/**
	 * Casts each stored listener and event to the service context types and delivers the event.
	 */
	private static class BDJServiceContextListeners extends
			BDJListenerContainer {
		public void iterate(EventListener listener, Object event) {
			ServiceContextEvent ev = (ServiceContextEvent) event;
			((ServiceContextListener) listener).receiveServiceContextEvent(ev);
		}
	}

}
