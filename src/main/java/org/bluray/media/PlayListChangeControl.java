/*
 * Control of a started player that reports its current playlist as a BDLocator and switches to
 * another playlist.
 */
package org.bluray.media;

import javax.media.ClockStartedError;
import javax.media.Control;

import org.bluray.net.BDLocator;
import org.bluray.ti.PlayList;

/**
 * Changes the playlist of a started player.
 */
public interface PlayListChangeControl extends Control {

	public BDLocator getCurrentPlayList();

	public void selectPlayList(PlayList playlist) throws InvalidPlayListException;

	/**
	 * The locator overload also declares locator and clock errors.
	 */
	public void selectPlayList(BDLocator playlist) throws InvalidPlayListException,
		javax.tv.locator.InvalidLocatorException, ClockStartedError;
}
