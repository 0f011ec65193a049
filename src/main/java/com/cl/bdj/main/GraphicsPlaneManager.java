package com.cl.bdj.main;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Pushes composed frames to the graphics plane. Rectangle arrays are flat x, y, width, height
 * quadruples.
 */
public class GraphicsPlaneManager {

	GraphicsPlaneManager() {
	}

	/**
	 * Makes the whole image transparent.
	 */
	public void clearFrame(BufferedImage img) {
		clearFrame(img, 0, 0, img.getWidth(), img.getHeight());
	}

	public void clearFrame(BufferedImage img, int x, int y, int width, int height) {
		Graphics2D g = img.createGraphics();
		g.setComposite(AlphaComposite.Clear);
		g.fillRect(x, y, width, height);
		g.dispose();
	}

	/**
	 * Copies the dirty rectangles of img, placed with its origin at (x, y), onto the plane. The
	 * plane keeps every pixel it was given, so the content rectangles need no further work.
	 */
	public void addGraphicFrame(BufferedImage img, int x, int y, int[] dirtyRects, int[] contentRects) {
		HGraphicsHelper.getInstance().drawFrame(img, x, y, dirtyRects);
	}
}
