/*
 * Wraps a BufferedImage of type TYPE_INT_ARGB and exposes it as a plain Image, forwarding every
 * size, pixel, producer and property query to that wrapped image.
 */
package org.dvb.ui;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

/**
 * An off-screen ARGB image.
 */
public class DVBBufferedImage extends Image {

	private BufferedImage m_image;

	public DVBBufferedImage(int width, int height) {
		m_image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	public Graphics getGraphics() {
		// Each call makes a fresh Graphics2D that draws into the same shared pixel buffer.
		return m_image.createGraphics();
	}

	public int getWidth() {
		return m_image.getWidth();
	}

	public int getHeight() {
		return m_image.getHeight();
	}

	public int getWidth(ImageObserver observer) {
		return m_image.getWidth(observer);
	}

	public int getHeight(ImageObserver observer) {
		return m_image.getHeight(observer);
	}

	/**
	 * Pixels come back as packed ARGB ints, laid out by offset and scansize as in
	 * BufferedImage.getRGB.
	 */
	public int[] getRGB(int startX, int startY, int w, int h, int[] rgbArray, int offset, int scansize) {
		return m_image.getRGB(startX, startY, w, h, rgbArray, offset, scansize);
	}

	public ImageProducer getSource() {
		return m_image.getSource();
	}

	public Object getProperty(String name, ImageObserver observer) {
		return m_image.getProperty(name, observer);
	}
}
