/*
 * Controls the secondary video: whether it is shown, whether it fills the screen, and which stream
 * number plays. Selecting a stream may throw StreamNotAvailableException.
 */
package org.bluray.media;

import javax.media.Control;

/**
 * Control of the secondary (picture-in-picture) video.
 */
public interface PiPControl extends Control {

	public void setDisplay(boolean on);

	public boolean getDisplay();

	public boolean getIsSyncedDuringTrickPlay();

	public void setFullScreen(boolean fullScreen);

	public boolean getFullScreen();

	public void selectStreamNumber(int number) throws StreamNotAvailableException;

	public int getCurrentStreamNumber();

	/**
	 * Listeners added here receive the secondary video's status reports.
	 */
	public void addPiPStatusListener(PiPStatusListener listener);

	public void removePiPStatusListener(PiPStatusListener listener);
}
