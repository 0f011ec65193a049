/*
 * Switches playlists on a JMF player. selectPlayList(PlayList) turns the PlayList's locator into a
 * BDLocator through its external form, then hands it to selectPlayList(BDLocator), which forwards
 * to the player only when it is a BDJPlayListPlayer. Failure to get or parse the locator, and
 * locator or playlist errors from the player, all surface as InvalidPlayListException.
 * ClockStartedError is rethrown as a new instance. getCurrentPlayList also asks the player only
 * when it is a BDJPlayListPlayer, and otherwise returns null.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.media.BDJJMFPlayerImpl;
import com.cl.bdj.media.BDJMediaUtility;
import com.cl.bdj.media.BDJPlayListPlayer;

import java.awt.Component;

import javax.media.ClockStartedError;
import javax.tv.locator.Locator;

import org.bluray.media.InvalidPlayListException;
import org.bluray.media.PlayListChangeControl;
import org.bluray.net.BDLocator;
import org.bluray.ti.PlayList;
import org.davic.net.InvalidLocatorException;

/**
 * 对应于PlayListChangeControl接口的实现类
 */
public class BDJPlayListChangControl implements PlayListChangeControl, ActiveControl {
	private BDJMediaControlHelper m_mediaHelper;
	private BDJJMFPlayerImpl m_player;
	private BDJMediaUtility m_mediaUtility;
	private int m_nResourceId = 255;

	public BDJPlayListChangControl(BDJJMFPlayerImpl player) {
		m_mediaHelper = BDJMediaControlHelper.getInstance();
		m_player = player;
		m_mediaUtility = new BDJMediaUtility();
	}

	public BDLocator getCurrentPlayList() {
		if (m_player instanceof BDJPlayListPlayer) {
			return ((BDJPlayListPlayer) m_player).getCurrentPlayList();
		}
		return null;
	}

	public void activeControl(int nID) {
		m_nResourceId = nID;
	}

	public void selectPlayList(PlayList playlist) throws InvalidPlayListException {
		/* 1. create BDLocator object from PlayList */
		BDLocator bdLocator=null;
		String externalForm=null;
		Locator serviceLocator=null;
		
		try {

			// Any exception from getLocator, not just a declared one, prints its stack trace and
			// becomes InvalidPlayListException.
			serviceLocator = playlist.getLocator();
		} catch (Exception e) {
			e.printStackTrace();
			throw new InvalidPlayListException();

		}
		externalForm=serviceLocator.toExternalForm();
		try {
			bdLocator=new BDLocator(externalForm);
		} catch (InvalidLocatorException e1) {
			e1.printStackTrace();
			throw new InvalidPlayListException();
		}

	
			try {
				selectPlayList(bdLocator);
			} catch (InvalidPlayListException e) {
				/* 2. Unable to select the media */
				throw new InvalidPlayListException();

			} catch (ClockStartedError e) {
				throw new ClockStartedError();

			} catch (javax.tv.locator.InvalidLocatorException e) {
				throw new InvalidPlayListException();

			}
		

	}

	public void selectPlayList(BDLocator playlist) throws InvalidPlayListException,
		javax.tv.locator.InvalidLocatorException, ClockStartedError {
		// For any other player type the call does nothing and throws nothing.
		if (m_player instanceof BDJPlayListPlayer)
			((BDJPlayListPlayer) m_player).selectPlayList(playlist);
	}

	public Component getControlComponent() {
		return null;
	}

}
