package org.bluray.media;

import javax.media.Control;

/**
 * Control of the angle of the current playlist.
 */
public interface AngleControl extends Control {
	public int getCurrentAngle();
	public int getAvailableAngles();
	public void selectAngle(int angle);
	public void addAngleChangeListener(AngleChangeListener listener);
	public void removeAngleChangeListener(AngleChangeListener listener);
}
