package com.cl.bdj.media.control;

/**
 * Implemented by every player control: the player hands it the resource id it holds (0..7 after
 * prefetch, 255 when released).
 */
public interface ActiveControl {

	public void activeControl(int nResId);
}
