package com.cl.bdj.main;

import java.awt.Component;

/**
 * What the root scene last composed for one scene: the scene, whether it was shown, and its bounds.
 */
public class ScenePaintingInfo {

	public Component comp;

	public boolean isShowed;

	public int x;

	public int y;

	public int width;

	public int height;
}
