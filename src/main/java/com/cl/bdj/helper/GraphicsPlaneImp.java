package com.cl.bdj.helper;

import com.cl.bdj.appmanager.MainXletContext;

import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Rectangle queries on the images sent to the graphics plane, as flat x, y, width, height
 * quadruples, and the hand-over of an image to the player.
 */
public final class GraphicsPlaneImp {

	/** The pixels of each image as last reported by getDirtyRectangles. */
	private static final Map s_snapshots = new WeakHashMap();

	private GraphicsPlaneImp() {
	}

	/**
	 * The bounding box of the pixels changed since the previous call for the same image; the whole
	 * image on the first call, and an empty array when nothing changed.
	 */
	public static synchronized int[] getDirtyRectangles(BufferedImage image) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] current = image.getRGB(0, 0, width, height, null, 0, width);
		int[] previous = (int[]) s_snapshots.put(image, current);
		if (previous == null || previous.length != current.length) {
			return new int[] { 0, 0, width, height };
		}
		return boundingBox(current, previous, width, height);
	}

	/**
	 * The bounding box of the pixels that are not fully transparent; an empty array when there
	 * are none.
	 */
	public static int[] getContentRectangles(BufferedImage image) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		return boundingBox(pixels, null, width, height);
	}

	/**
	 * The bounding box of the pixels that differ from previous or, with no previous, that are not
	 * fully transparent; an empty array when there are none.
	 */
	private static int[] boundingBox(int[] pixels, int[] previous, int width, int height) {
		int left = width, top = height, right = -1, bottom = -1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			for (int x = 0; x < width; x++) {
				if (previous == null ? (pixels[row + x] & 0xff000000) != 0 : pixels[row + x] != previous[row + x]) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = y;
				}
			}
		}
		if (right < 0) {
			return new int[0];
		}
		return new int[] { left, top, right - left + 1, bottom - top + 1 };
	}

	/**
	 * Hands the image's ARGB pixels to the player. Element 0 of the result is the player's handle
	 * for the image, as taken by BDJMediaControlHelper.drawBackgroundImagePointer.
	 */
	public static int[] getImageDesc(BufferedImage image) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		long contextId = MainXletContext.getNativeContextID();
		synchronized (MainXletContext.getNativeLock()) {
			return pGetImageDesc(contextId, pixels, width, height);
		}
	}

	private static native int[] pGetImageDesc(long contextId, int[] pixels, int width, int height);
}
