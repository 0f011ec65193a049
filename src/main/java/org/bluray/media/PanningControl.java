/*
 * Sets and reads the two panning axes independently. Listeners added here receive
 * PanningChangeEvents that carry both values.
 */
package org.bluray.media;

import javax.media.Control;

/**
 * Control of the audio panning.
 */
public interface PanningControl extends Control {
	public void setLeftRight(float leftRight);
	public float getLeftRight();
	public void setFrontRear(float frontRear);
	public float getFrontRear();
	public void addPanningChangeListener(PanningChangeListener listener);
	public void removePanningChangeListener(PanningChangeListener listener);
}
