package org.havi.ui;

import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * An image for the background plane, read from a file. Width and height are -1 until loaded.
 */
public class HBackgroundImage {

	private String m_filename;

	private Image m_image;

	public HBackgroundImage(String filename) {
		m_filename = filename;
	}

	public synchronized void blockingLoad() throws IOException {
		if (m_image == null) {
			m_image = ImageIO.read(new File(m_filename));
			if (m_image == null) {
				throw new IOException("unsupported image: " + m_filename);
			}
		}
	}

	public Image getImage() {
		return m_image;
	}

	public int getWidth() {
		return (m_image == null) ? -1 : m_image.getWidth(null);
	}

	public int getHeight() {
		return (m_image == null) ? -1 : m_image.getHeight(null);
	}
}
