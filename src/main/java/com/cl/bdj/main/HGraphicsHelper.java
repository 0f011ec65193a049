package com.cl.bdj.main;

import com.cl.bdj.util.BDJTrace;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;

/**
 * Holds the graphics plane: its pixels, kept in an image the size of the root scene, and the
 * off-screen buffer the root scene composes into. The root scene window shows the plane.
 */
public class HGraphicsHelper {

	private static HGraphicsHelper s_instance = null;

	private BufferedImage m_plane = null;

	private BufferedImage m_imageData = null;

	private BufferStrategy m_strategy = null;

	private HGraphicsHelper() {
	}

	public static synchronized HGraphicsHelper getInstance() {
		if (s_instance == null) {
			s_instance = new HGraphicsHelper();
		}
		return s_instance;
	}

	/**
	 * The off-screen composition buffer, plane sized.
	 */
	public synchronized Image getImageData() {
		checkSize();
		return m_imageData;
	}

	/**
	 * A graphics drawing on the plane; the window is updated when it is disposed.
	 */
	public synchronized Graphics getDefaultGraphics() {
		checkSize();
		return new PlaneGraphics(m_plane.createGraphics(), true);
	}

	/**
	 * Copies the dirty rectangles of img, with its origin at (x, y), onto the plane, replacing
	 * the pixels there, then shows the plane.
	 */
	synchronized void drawFrame(BufferedImage img, int x, int y, int[] dirtyRects) {
		checkSize();
		Graphics2D g = m_plane.createGraphics();
		g.setComposite(AlphaComposite.Src);
		for (int i = 0; i + 3 < dirtyRects.length; i += 4) {
			g.setClip(x + dirtyRects[i], y + dirtyRects[i + 1], dirtyRects[i + 2], dirtyRects[i + 3]);
			g.drawImage(img, x, y, null);
		}
		g.dispose();
		present();
	}

	/**
	 * Draws the plane on the root scene window through a buffer strategy, since the root scene's
	 * own getGraphics returns a plane graphics.
	 */
	synchronized void present() {
		if (!BDRootScene.isRootSceneReady()) {
			return;
		}
		BDRootScene root = BDRootScene.getRootScene();
		if (!root.isDisplayable()) {
			return;
		}
		try {
			if (m_strategy == null) {
				root.createBufferStrategy(2);
				m_strategy = root.getBufferStrategy();
			}
			do {
				Graphics g = m_strategy.getDrawGraphics();
				// transparent parts of the plane show black
				g.setColor(Color.black);
				g.fillRect(0, 0, m_plane.getWidth(), m_plane.getHeight());
				g.drawImage(m_plane, 0, 0, null);
				g.dispose();
				m_strategy.show();
			} while (m_strategy.contentsLost());
		} catch (Exception e) {
			BDJTrace.error("HGraphicsHelper: cannot show the graphics plane: " + e);
		}
	}

	/**
	 * Follows the root scene's size (1920x1080 until it exists). A resized plane keeps its old
	 * pixels at the origin.
	 */
	private void checkSize() {
		int width = 1920;
		int height = 1080;
		if (BDRootScene.isRootSceneReady()) {
			BDRootScene root = BDRootScene.getRootScene();
			if (root.getWidth() > 0 && root.getHeight() > 0) {
				width = root.getWidth();
				height = root.getHeight();
			}
		}
		if (m_plane == null || m_plane.getWidth() != width || m_plane.getHeight() != height) {
			BufferedImage plane = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			if (m_plane != null) {
				Graphics g = plane.getGraphics();
				g.drawImage(m_plane, 0, 0, null);
				g.dispose();
			}
			m_plane = plane;
			m_imageData = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			// the window's flip buffers do not always follow a resize: a new size gets new ones
			m_strategy = null;
		}
	}
}
