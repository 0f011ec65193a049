/*
 * Acts as an Xlet's top-level drawing surface: a container that paints a background fill and an
 * optional background image beneath its children, and keeps per-scene input state. paint decides
 * between a full and a partial clear by comparing the clip with the rectangle that repaint()
 * records in m_repaintWholeHScene. Child stacking order is delegated to HComponentOrderingHelper,
 * and shortcuts are kept as an Integer key code to HActionable table. An off-screen BufferedImage
 * is created lazily by getBuffer and rebuilt by setBounds when the size changes. Every Graphics
 * handed out by getComponentGraphics is tracked weakly so that reloadDefaultFont can push a new
 * font into it. dispose goes through HSceneFactory, while disposeImp releases the children and the
 * buffer.
 */
package org.havi.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.BDJPlaneControlHelper;
import com.cl.bdj.jar.BDJSecurityManager;
import com.cl.bdj.main.BDRootScene;
import com.cl.bdj.ui.helper.HComponentOrderingHelper;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.DiscFontManager;
import com.cl.bdj.util.FontIndexEntry;
import com.cl.bdj.util.PortingHelper;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.dvb.ui.DVBBufferedImage;
import org.dvb.user.GeneralPreference;
import org.dvb.user.UserPreferenceManager;
import org.havi.ui.event.HEventGroup;
import org.havi.ui.event.HKeyCapabilities;
import org.havi.ui.event.HRcCapabilities;

public class HScene extends Container implements HComponentOrdering {

	private static final long serialVersionUID = 6001842399993814273L;

	// background and render modes
	public static final int IMAGE_NONE      = 0;
	/**
	 * The aliases share values, so BACKGROUND_FILL and IMAGE_STRETCH are both 1, and
	 * NO_BACKGROUND_FILL and IMAGE_NONE are both 0; background modes and render modes are
	 * therefore compared against the same ints.
	 */
	public static final int NO_BACKGROUND_FILL = IMAGE_NONE;
	public static final int IMAGE_STRETCH   = 1;
	public static final int BACKGROUND_FILL = IMAGE_STRETCH;
	public static final int IMAGE_CENTER    = 2;
	public static final int IMAGE_TILE      = 3;

	private Image           m_backgroundImage;
	/**
	 * Holds only IMAGE_NONE or BACKGROUND_FILL, because setBackgroundMode rejects every other
	 * value.
	 */
	private int             m_backgroundMode;
	/**
	 * Holds one of IMAGE_NONE, IMAGE_STRETCH, IMAGE_CENTER or IMAGE_TILE, since setRenderMode
	 * ignores any other value; it is read only when a background image is set.
	 */
	private int             m_renderMode;
	/**
	 * Chained through HEventMulticaster and null until the first listener is added, which is why
	 * processWindowEvent checks it for null.
	 */
	private WindowListener  m_windowListener;

	/**
	 * Starts true even though the scene is not yet shown, so the constructor's setVisible(false)
	 * passes the equality guard and really hides the component.
	 */
	private boolean         m_isVisible = true;

	private HEventGroup     m_eventGroup;
	
	private boolean         m_shortCutsEnabled;
	private HComponentOrderingHelper m_componentOrderingHelper;
	/**
	 * Maps an Integer key code to an HActionable; addShortcut keeps at most one key code per
	 * component and at most one component per key code.
	 */
	private Hashtable       m_shortcuts;
	/**
	 * When false, requestFocus does nothing; setActive sends a deactivation event only when this
	 * flag goes from true to false.
	 */
	private boolean         m_isActive;
	
	/** m_buffer avoid the flicker
	 	 paint into m_buffer
	 	 and the m_buffer 	display into screen
	 	  */
    private BufferedImage m_buffer = null;  
    
    /** the whole HScene should be repainted,
     * this rectangle is used to indicate
     * which area of the HScene will be repainted.
     * it may be this HScene bounds, or part of it. */
    private Rectangle m_repaintWholeHScene = null;
    
    /**
     * Captured once, from whatever Xlet context is current on the constructing thread, and
     * returned by getHSceneXletContext.
     */
    private final MainXletContext  m_xletContext;
    
    /** The Graphics that getComponentGraphics handed out, held weakly so that those the Xlet drops go. */
    private Set m_lAppGraphics = null;

	protected HScene() {
		
		m_xletContext = MainXletContext.getCurrentContext();
		
		m_componentOrderingHelper = new HComponentOrderingHelper(this);
		
		m_shortcuts             = new Hashtable();
		
		// With no layout manager, children keep exactly the bounds they are given, and paint
		// relies on those bounds when it clears the area under each child.
		setLayout(null);
		setVisible(false);
		
		m_backgroundImage       = null;
		m_backgroundMode        = IMAGE_NONE;
		m_renderMode            = IMAGE_NONE;
		
		m_shortCutsEnabled      = true;
		m_isActive              = true;
		
		// The default group accepts every supported key code and every supported remote-control
		// code, so a new scene receives all key events until setKeyEvents replaces the group.
		m_eventGroup            = new HEventGroup();
		
		// 默认全部支持
		int[] ir = HKeyCapabilities.getSupported();
		for (int i = 0; i < ir.length; i++) {
			m_eventGroup.addKey(ir[i]);
		}
		ir = HRcCapabilities.getSupported();
		for (int i = 0; i < ir.length; i++) {
			m_eventGroup.addKey(ir[i]);
		}
		
		// This must run before reloadDefaultFont below, which iterates the set; called any earlier
		// it would meet a null field.
		m_lAppGraphics = Collections.newSetFromMap(new WeakHashMap());

		// 设置默认背景颜色――全透明
		int rgb = 0;
		int alpha = 0;
		Color color = new Color(rgb, rgb, rgb, alpha);
		setBackground(color);
		
		// 设置默认字体
		reloadDefaultFont();
	}

	/**
	 * The style comes from the disc font index entry whose filename equals the default font name
	 * plus ".otf", ignoring case; when several entries match, the last one wins, and an unknown
	 * style leaves PLAIN. The size comes from the "Default Font Size" preference. The font is
	 * applied to the scene, to a fresh getGraphics, and to every Graphics still cached. The whole
	 * body runs between enterMiddleWare and leaveMiddleWare, and the finally block ensures the
	 * leave call.
	 */
	public void reloadDefaultFont() {
		UserPreferenceManager upm = UserPreferenceManager.getInstance();
		GeneralPreference pref = new GeneralPreference("Default Font Size");
		BDJSecurityManager.getInstance().enterMiddleWare();
		try {
			String defaultFontId = AppsDatabaseHelper.getDefaultFontFileName();
			String searchFontID = defaultFontId + ".otf";
			// 获取字体风格信息
			int fontStyle = Font.PLAIN;
			int fontSize = 26;
			List fontIndexData = DiscFontManager.getFontIndexData();
			if (null != fontIndexData) {
				Iterator iter = fontIndexData.iterator();
				while (iter.hasNext()) {
					FontIndexEntry entry = (FontIndexEntry) iter.next();
					if (entry.filename.equalsIgnoreCase(searchFontID)) {
						// 设置字体风格
						String style = entry.style.toUpperCase();
						if (style.equals("PLAIN"))
							fontStyle = Font.PLAIN;
						if (style.equals("BOLD"))
							fontStyle = Font.BOLD;
						if (style.equals("ITALIC"))
							fontStyle = Font.ITALIC;
					}
				}
			}
			Font font = null;
			upm.read(pref);
			// For a preference value such as "32" the size is 32; a value that is not a parsable
			// long raises NumberFormatException, which jumps to the SansSerif PLAIN 26 fallback
			// and skips the updates to the cached graphics.
			fontSize = (int) Long.parseLong(pref.getMostFavourite());
			// AWT returns null here while the scene is not displayable, which is why this Graphics
			// is null-checked; it is disposed after use because it is owned by this method.
			Graphics curGraphics = getGraphics();
			BDJTrace.trace("SetDefaultFont: style(" + fontStyle + ") Size("
					+ fontSize + ")");
			font = new Font(PortingHelper.getInstance().getDefaultTitleFontName(), fontStyle, fontSize);
			setFont(font);
			if (null != curGraphics) {
				BDJTrace.trace("SetDefaultFont to graphics");
				curGraphics.setFont(font);
				curGraphics.dispose();
			}

			// 更新已缓存graphics的字体
			Iterator iterAppGraphics = m_lAppGraphics.iterator();
			while (iterAppGraphics.hasNext()) {
				Graphics appGraphics = (Graphics) iterAppGraphics.next();
				appGraphics.setFont(font);
			}
		} catch (NumberFormatException e) {
			BDJTrace.trace("SetDefaultFont e");
			setFont(new Font("SansSerif",
					Font.PLAIN, 26));
		}
		finally {
			BDJSecurityManager.getInstance().leaveMiddleWare();
		}
	}
	
	public void setVisible(boolean b) {
		// The comparison uses m_isVisible rather than AWT's own state, so a repeated call with the
		// same value reaches neither show nor the superclass.
		if (b == m_isVisible) return;
	    m_isVisible = b;
	    // Component.setVisible(true) would call the overridden show(), which returns above.
	    if (b) super.show(); else super.setVisible(b);
	}

	public int getBackgroundMode() {
		return m_backgroundMode;
	}

	/**
	 * Only IMAGE_NONE (0) and BACKGROUND_FILL (1) are accepted; IMAGE_CENTER (2) and IMAGE_TILE
	 * (3) throw IllegalArgumentException, because the placement of the image is set through
	 * setRenderMode instead.
	 */
	public void setBackgroundMode(int mode) {

		// Check the validity of the argument
		if ((mode == BACKGROUND_FILL) || (mode == IMAGE_NONE)) {
			m_backgroundMode = mode;
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * A null image disables image drawing, since drawBackgroundImage and isOpaque both check for
	 * it.
	 */
	public void setBackgroundImage(Image image) {
		m_backgroundImage = image;
	}

	public Image getBackgroundImage() {
		return m_backgroundImage;
	}

	/**
	 * An unrecognised value returns false and leaves the previous render mode in place.
	 */
	public boolean setRenderMode(int renderMode) {
	    
	    if (renderMode == IMAGE_NONE
	            || renderMode == IMAGE_STRETCH
		        || renderMode == IMAGE_CENTER
		        || renderMode == IMAGE_TILE) {
	        m_renderMode = renderMode;
		    return true;
		} else {
			return false;
		}
		
	}

	public int getRenderMode() {
		return m_renderMode;
	}
	
	/**
	 * The background fill and the image are drawn with AlphaComposite.Src, so their pixels, alpha
	 * included, replace the surface; the old composite is restored before the children are
	 * painted, so children blend normally. A full repaint is chosen when the recorded rectangle,
	 * clipped to the parent and moved to the origin, equals the clip. Example: a scene at
	 * (100,100,400,300) inside a 1920x1080 parent yields (0,0,400,300), which matches the clip of
	 * a whole-scene repaint.
	 */
	public void paint(Graphics g) {
		
		try{
			Component[] comp = this.getComponents();
			Graphics2D graphics2D = (Graphics2D) g;
			Composite oldComposite = graphics2D.getComposite();
			graphics2D.setComposite(AlphaComposite.Src); // 将源像素复制到目标上方
			
			boolean isPaintAllComponent = false;
			if(null != m_repaintWholeHScene) {				
				//judge whether need to repaint whole HScene;
				Container parent = this.getParent();
				if(null == parent) {
					// With no parent, nothing at all is painted, children included, and
					// m_repaintWholeHScene stays set for the next call.
					return ;
				}
				// intersection : parent's bounds & the area to repaint
				Rectangle intersection = parent.getBounds().intersection(m_repaintWholeHScene);
				intersection.setLocation(0, 0);
				if(intersection.equals(g.getClipBounds())) {
					isPaintAllComponent = true;
				}
			}
			
			if (isPaintAllComponent) {
				// The marker is cleared only on the full path, so a partial repaint that arrives
				// first does not consume it.
				m_repaintWholeHScene = null;
				
				switch (this.getBackgroundMode()) {
  			    // In IMAGE_NONE mode a full repaint clears only the rectangles under the children
  			    // and leaves the rest of the scene untouched.
  			    case IMAGE_NONE: {
  			        /* Clear region */
  			    	g.setColor(getBackground());
  			        for (int i = 0; i < comp.length; i++) {
  			            Rectangle bounds = comp[i].getBounds();
  			            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
  			        }
  			        break;
  			    }
  			
  			    case BACKGROUND_FILL: {
  			        /* Clear region */
  			    	g.setColor(getBackground());
  			        g.fillRect(0, 0, getWidth(), getHeight());
  			        break;
  			    }
  			
  			    default: {
  			        break;
  			    }
				}
				
			}
			else {
				// all of the HScene or part of the HScene need be redraw
				Rectangle bounds = g.getClipBounds();
				switch (this.getBackgroundMode()) {
  			    case IMAGE_NONE: {
  			        /* Clear region */
  			        g.setColor(getBackground());
  			        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
  			        break;
  			    }
  			
  			    case BACKGROUND_FILL: {
  			        /* Clear region */
  			        g.setColor(getBackground());
  			        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
  			        break;
  			    }
  			
  			    default: {
  			        break;
  			    }
				}
			}
			drawBackgroundImage(g);
			graphics2D.setComposite(oldComposite);
			super.paint(g);
		}
		catch (Exception e) {
			BDJTrace.info(e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * The producer is handed a consumer whose callbacks all do nothing, and the method returns
	 * without waiting for imageComplete; callers still check for a width or height of -1
	 * afterwards.
	 */
	private void waitBackgroundImageReady() {
		if (m_backgroundImage == null) {
			return;
		}
		ImageProducer imageProducer = m_backgroundImage.getSource();
		if(imageProducer == null) {
			return;
		}
		imageProducer.startProduction(new ImageConsumer() {
			public void setDimensions(int width, int height) {
			}
			public void setProperties(Hashtable props) {		
			}
			public void setColorModel(ColorModel model) {	
			}
			public void setHints(int hintflags) {		
			}
			public void setPixels(int x, int y, int w, int h, ColorModel model,
					byte[] pixels, int off, int scansize) {			
			}
			public void setPixels(int x, int y, int w, int h, ColorModel model,
					int[] pixels, int off, int scansize) {		
			}
			public void imageComplete(int status) {
			}
		});
	}

	private void drawBackgroundImage(Graphics g) {
	    
		if (m_backgroundImage == null) {
			return;
		}

		waitBackgroundImageReady();
		
		int imageWidth = m_backgroundImage.getWidth(null);
		int imageHeight = m_backgroundImage.getHeight(null);
		// Image reports -1 while a dimension is still unknown, in which case no image is drawn
		// during this paint.
		if(imageWidth == -1 || imageHeight == -1) {
			return;
		}
		
		switch (this.getRenderMode()) {
		
		    case IMAGE_STRETCH: {
		        // The whole image is scaled to the scene size; for example, an 800x600 image in a
		        // 1920x1080 scene is stretched 2.4 times horizontally and 1.8 times vertically.
		        g.drawImage(m_backgroundImage, 0, 0, getWidth(), getHeight(), 
		                                    0, 0, imageWidth, imageHeight, null);
		        break;
		    }
		    
		    case IMAGE_CENTER: {
		        // For a 1920x1080 scene and an 800x600 image the origin is (560,240); an image
		        // wider than the scene gets a negative offset, for example (1920-2000)/2 = -40, so
		        // it is cropped equally on both sides.
		        int startX = (this.getWidth() - imageWidth) / 2;
		        int startY = (this.getHeight() - imageHeight) / 2;
		        
		        g.drawImage(m_backgroundImage, startX, startY, null);
		        break;
		    }
		    
		    case IMAGE_TILE: {
		        /* Display a tiled image */
		        for (int x = 0; x < this.getWidth(); x += imageWidth) {
		            for (int y = 0; y < this.getHeight(); y += imageHeight) {
		                /* Draw Image at the next open spot */
		                g.drawImage(m_backgroundImage, x, y, null);
		            }
		        }
		        break;
		    }
		    
		    default: {
		        break;
		    }
		}
	}
	
	public boolean isDoubleBuffered() {
		return true;
	}
    /**
     * The image is drawn into a buffer of its own size, and every ARGB pixel is then read; the
     * method returns false at the first pixel whose alpha is below 255. A 1920x1080 image means
     * 2,073,600 ints per call. The image must be non-null with known dimensions, which isOpaque
     * checks first.
     */
    private boolean isBackgroundImageOpaque() {
        DVBBufferedImage bufferedImage = new DVBBufferedImage(m_backgroundImage
                .getWidth(null), m_backgroundImage.getHeight(null));
        Graphics g = bufferedImage.getGraphics();
        g.drawImage(m_backgroundImage, 0, 0, null);
        g.dispose();
        int[] pixel = new int[bufferedImage.getHeight()
                * bufferedImage.getWidth()];
        bufferedImage.getRGB(0, 0, bufferedImage.getWidth(), bufferedImage
                .getHeight(), pixel, 0, bufferedImage.getWidth());
        for (int i = 0; i < pixel.length; i++) {
            if ((pixel[i] & 0xff000000) != 0xff000000) {
                return false;
            }
        }
        return true;
    }

    public boolean isOpaque() {
		
		// IMAGE_STRETCH has the same value as BACKGROUND_FILL, so this branch means filled mode:
		// the scene is opaque exactly when the background colour's alpha is 255, whatever the
		// image.
		if (this.getBackgroundMode() == IMAGE_STRETCH) {
			return (getBackground().getAlpha() == 255);
		}
		else {
			
			waitBackgroundImageReady();
			if (this.getBackgroundImage() == null) {
				return false;
			}
			if (this.getBackgroundImage().getWidth(null) == -1 || this.getBackgroundImage().getHeight(null) == -1) {
				return false;
			}
			switch (this.getRenderMode()) {
			
			case IMAGE_STRETCH:
				if (m_backgroundImage != null && isBackgroundImageOpaque()) {
					return true;
				}
				break;
			// A centred image covers the scene only when it is at least as large as the scene in
			// both dimensions, so a smaller image never counts as opaque even if all of its pixels
			// are opaque.
			case IMAGE_CENTER:
				if (m_backgroundImage != null) {
					if (m_backgroundImage.getWidth(null) >= getWidth() && m_backgroundImage.getHeight(null) >= getHeight()) {
						if (isBackgroundImageOpaque()) {
							return true;
						}
					}
				}
				break;
			case IMAGE_TILE:
				if (m_backgroundImage != null && isBackgroundImageOpaque()) {
					return true;
				}
				break;
			}
		}
		return false;
	}

	
	/**
	 * This goes straight to Container.add and bypasses the ordering helper, unlike the positional
	 * methods below.
	 */
	public Component add(Component c) {
		return super.add(c);
	}

	/**
	 * This and the following ordering methods are pure delegations, so the placement and
	 * return-value rules all belong to HComponentOrderingHelper.
	 */
	public Component addBefore(Component c, Component behindOf) {
		return m_componentOrderingHelper.addBefore(c, behindOf);
	}

	public Component addAfter(Component c, Component atFront) {
		return m_componentOrderingHelper.addAfter(c, atFront);
	}

	public boolean popToFront(Component c) {
		return m_componentOrderingHelper.popToFront(c);
	}

	public boolean pushToBack(Component c) {
		return m_componentOrderingHelper.pushToBack(c);
	}

	public boolean pop(Component c) {
		return m_componentOrderingHelper.pop(c);
	}

	public boolean push(Component c) {
		return m_componentOrderingHelper.push(c);
	}

	public boolean popInFrontOf(Component move, Component behind) {
		return m_componentOrderingHelper.popInFrontOf(move, behind);
	}

	public boolean pushBehind(Component move, Component front) {
		return m_componentOrderingHelper.pushBehind(move, front);
	}

	public void addWindowListener(WindowListener l) {
		m_windowListener = HEventMulticaster.add(m_windowListener, l);
	}

	public void removeWindowListener(WindowListener l) {
		m_windowListener = HEventMulticaster.remove(m_windowListener, l);
	}
	
	/**
	 * Visibility is changed before the listener is notified, so a listener already sees the new
	 * state. Event IDs other than activated and deactivated are dropped and never reach the
	 * listener.
	 */
	protected void processWindowEvent(WindowEvent e) {
		
	    switch (e.getID()) {
			case WindowEvent.WINDOW_ACTIVATED: {
				this.setVisible(true);
				if (m_windowListener != null) {
					m_windowListener.windowActivated(e);
				}
				break;
			}
				
			case WindowEvent.WINDOW_DEACTIVATED: {
				this.setVisible(false);
				if (m_windowListener != null) {
					m_windowListener.windowDeactivated(e);
				}
				break;
			}
			
			default: {
				break;
			}
		}
	}
	
	/**
	 * Only direct children are checked, in getComponents order; a focused component nested inside
	 * a child container is not found, and null is returned.
	 */
	public Component getFocusOwner() {
		
		Component[] comp = this.getComponents();
		
		for (int i = 0; i < comp.length; i++) {
			if (comp[i].hasFocus()) {
				return comp[i];
			}
		}
		
		return null;
	}

	public void show() {
		setVisible(true);
		// The scene is raised within the root scene, and repaint() then records the full bounds,
		// so the next paint takes the full-scene path.
		BDRootScene.getRootScene().bringToFront(this);
		this.repaint();
	}

	public synchronized void dispose() {
		// Nothing is released here; the work is forwarded to the factory, and the child and buffer
		// cleanup lives in disposeImp.
		HSceneFactory.getInstance().dispose(this);		
	}
	
	
	/**
	 * After the buffer is dropped, a later getBuffer call creates a new one at the current size.
	 */
	synchronized void disposeImp() {
		this.removeAll();
		if(null != m_buffer) {
		    m_buffer.flush();
		    m_buffer = null;
		}
	}

	/**
	 * A key code of 0 is refused because getShortcutKeycode uses 0 to mean "not bound". Example:
	 * if A is bound to 403 and B to 404, addShortcut(404, A) removes 403, then maps 404 to A, so B
	 * loses its shortcut. comp must not be null, since Hashtable rejects null values.
	 */
	public boolean addShortcut(int keycode, HActionable comp) {
		
		if (keycode == 0) {
			return false;
		}
		
		int oldKeycode = getShortcutKeycode(comp);
		if (oldKeycode != 0) {
			removeShortcut(oldKeycode);
		}

		Integer keyCodeInteger = new Integer(keycode);
		if (m_shortcuts.containsKey(keyCodeInteger)) {
			m_shortcuts.remove(keyCodeInteger);
		}
		
		m_shortcuts.put(keyCodeInteger, comp);
		return true;
	}

	public void removeShortcut(int keycode) {
		
		Integer keyCodeInteger = new Integer(keycode);
		if (m_shortcuts.containsKey(keyCodeInteger)) {
			m_shortcuts.remove(keyCodeInteger);
		}
	}

	public HActionable getShortcutComponent(int keycode) {
		
		Integer keyCodeInteger = new Integer(keycode);
		if (m_shortcuts.containsKey(keyCodeInteger)) {
			return (HActionable) m_shortcuts.get(keyCodeInteger);
		}
		else {
			return null;
		}
	}

	public void enableShortcuts(boolean enable) {
		m_shortCutsEnabled = enable;
	}

	public boolean isEnableShortcuts() {
		return m_shortCutsEnabled;
	}

	/**
	 * Integer.hashCode() is the wrapped int, so this returns the key code itself. The lookup is a
	 * linear scan over the keys, and 0 means the component has no shortcut.
	 */
	public int getShortcutKeycode(HActionable comp) {
		if (m_shortcuts.contains(comp)) {
			Enumeration keys = m_shortcuts.keys();
			
			// 查找该组件对应的键值
			while (keys.hasMoreElements()) {
				Integer key = (Integer) keys.nextElement();
				HActionable c = (HActionable) m_shortcuts.get(key);
				if (comp.equals(c)) {
					return key.hashCode();
				}
			}
		}
		return 0;
	}

	/**
	 * The first pass only counts keys to size the array; both passes follow Hashtable enumeration
	 * order, which is not insertion order.
	 */
	public int[] getAllShortcutKeycodes() {
		// 计算 hashtable 中的元素个数
		Enumeration keys1 = m_shortcuts.keys();
		int size = 0;
		while (keys1.hasMoreElements()) {
			keys1.nextElement();
			size++;
		}
			
		int[] allShortcuts = new int[size];
			
		Enumeration keys = m_shortcuts.keys();
		int i = 0;
		while (keys.hasMoreElements()) {
			Integer key = (Integer) keys.nextElement();
			allShortcuts[i++] = key.hashCode();
		}
		
		return allShortcuts;
	}
	
	/**
	 * Pixels are normalised by the screen size; on a 1920x1080 screen, (960,540,480,270) becomes
	 * (0.5,0.5,0.25,0.25).
	 */
	public HScreenRectangle getPixelCoordinatesHScreenRectangle(Rectangle position) {
		int[] screenSize = BDJPlaneControlHelper.getScreenSize();
		int width = screenSize[0];
		int height = screenSize[1];
		return new HScreenRectangle((float) position.x / width, (float) position.y / height, (float) position.width / width, (float) position.height / height);
	}

	public HSceneTemplate getSceneTemplate() {
		HSceneTemplate sceneTemplate = new HSceneTemplate();
		
		// uses the current configuration of the default screen's graphics device
		HScreen hScreen = HScreen.getDefaultHScreen();
		HScreenConfiguration configuration = hScreen.getDefaultHGraphicsDevice().getCurrentConfiguration();
		sceneTemplate.setPreference(HSceneTemplate.GRAPHICS_CONFIGURATION, configuration, HSceneTemplate.PREFERRED);
		Rectangle bounds = this.getBounds();
		sceneTemplate.setPreference(HSceneTemplate.SCENE_PIXEL_LOCATION, new Point(bounds.x, bounds.y), HSceneTemplate.REQUIRED);
		sceneTemplate.setPreference(HSceneTemplate.SCENE_PIXEL_DIMENSION, new Dimension(bounds.width, bounds.height), HSceneTemplate.REQUIRED);
		
		// Example: a scene at pixel (0,0) with the graphics plane displayed at (192,108) on a
		// 1920x1080 screen gets a screen location of (0.1,0.1); the dimension is not offset.
		HScreenRectangle sceneScreenPosition = getPixelCoordinatesHScreenRectangle(bounds);
		HScreenRectangle planPosition = getPixelCoordinatesHScreenRectangle(BDJPlaneControlHelper.getCurrentDisplayPosition(BDJPlaneControlHelper.BDJ_PLANE_GRAPH));
		// Offsets the normalised scene position by the normalised display position of plane 1.
		sceneScreenPosition.x += planPosition.x;
		sceneScreenPosition.y += planPosition.y;
		sceneTemplate.setPreference(HSceneTemplate.SCENE_SCREEN_LOCATION, new HScreenPoint(sceneScreenPosition.x, sceneScreenPosition.y),
				HSceneTemplate.REQUIRED);
		sceneTemplate.setPreference(HSceneTemplate.SCENE_SCREEN_DIMENSION, new HScreenDimension(sceneScreenPosition.width, sceneScreenPosition.height), HSceneTemplate.REQUIRED);
		
		return sceneTemplate;
	}

	public void requestFocus() {
		if (!m_isActive) {
			return;
		}
		super.requestFocus();
	}
	
	/**
	 * Only a true-to-false change raises WINDOW_DEACTIVATED, with the root scene as its source,
	 * which hides the scene. Reactivating just sets the flag, without showing the scene or sending
	 * an event. Because the flag is updated after dispatch, listeners still see the scene as
	 * active.
	 */
	public void setActive(boolean active) {
		if (m_isActive && !active) {
			BDRootScene scene = BDRootScene.getRootScene();
			WindowEvent event = new WindowEvent(scene, WindowEvent.WINDOW_DEACTIVATED);
			// on Java SE, Container.dispatchEvent never passes a WindowEvent on to processWindowEvent
			processWindowEvent(event);
		}
		m_isActive = active;
	}

	/**
	 * The group is replaced as a whole, and the argument is stored as given, without a check for
	 * null.
	 */
	public void setKeyEvents(HEventGroup keyEvents) {
		m_eventGroup = keyEvents;
	}

	public HEventGroup getKeyEvents() {
		return m_eventGroup;
	}

	public void addMouseListener(java.awt.event.MouseListener l) {
		super.addMouseListener(l);
		// The player sends mouse messages only once an Xlet listens to the mouse.
		com.cl.bdj.main.BDJCFacade.notifyAddMouseListener(new Throwable().getStackTrace());
	}

	MainXletContext getHSceneXletContext() {
		return this.m_xletContext;
	}

	/**
	 * Synchronized with disposeImp so that the lazy creation and the release cannot interleave;
	 * the buffer takes the scene size at the time of the first call after creation or disposal.
	 */
	public synchronized BufferedImage getBuffer() {
		if(null == m_buffer) {
		    m_buffer = PortingHelper.getInstance().createBufferedImage(this.getWidth(), this.getHeight());
		}
	    return m_buffer;
	}

    /**
     * Each call returns a new Graphics on the shared buffer, carrying the scene's current font,
     * and the caller owns it; it is tracked weakly so that reloadDefaultFont can change its font
     * later. A null buffer gives a null result.
     */
    public Graphics getComponentGraphics() {
        BufferedImage buffer = getBuffer();
        if(buffer == null) {
            return null;
        }
        Graphics ret = buffer.getGraphics();
        ret.setFont(getFont());
        
        // 缓存该graphics
        m_lAppGraphics.add(ret);
        return ret;
	}

    /**
     * A new buffer is made only when the width or height changes, so a pure move keeps the current
     * image. Old contents are copied to the top-left corner and cropped if the new size is
     * smaller. Graphics handed out before a resize still target the previous image, and a null new
     * buffer leaves getBuffer to recreate it later.
     */
    public void setBounds(int x, int y, int width, int height) {
        
        boolean needCreateBuffer = false;
        Rectangle oldBounds = this.getBounds();
        if(oldBounds.width != width || oldBounds.height != height) {
            needCreateBuffer = true;
        }
        
        if(needCreateBuffer) {
            BufferedImage newBuffer = PortingHelper.getInstance().createBufferedImage(width, height);
            if(null != newBuffer && null != m_buffer) {
                // copy one image to the other
                Graphics newGraphics = newBuffer.getGraphics();
                newGraphics.drawImage(m_buffer, 0, 0, null);
                newGraphics.dispose();
            }
            // update the buffer
            m_buffer = newBuffer;
        }
         
        super.setBounds(x, y, width, height);
    }
    
    public void repaint() {        
        // The bounds are in parent coordinates; paint clips them to the parent and moves them to
        // the origin before comparing them with its clip.
        m_repaintWholeHScene = this.getBounds();
        super.repaint();
    }
    
    public void repaint(long tm) {    
        m_repaintWholeHScene = this.getBounds();
        super.repaint(tm);
    }
}
