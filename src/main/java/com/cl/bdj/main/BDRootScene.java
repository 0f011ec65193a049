/*
 * Keeps one AWT frame whose children are HScenes, and turns their off-screen buffers into frames
 * for the graphics plane. Each paint request becomes one paint command per visible scene, run in
 * that scene's xlet context, and then marks the root dirty. A background update thread started by
 * the constructor composes on its latency tick. Composition is a full redraw when the scene list,
 * placement, visibility or plane buffer changed, a direct hand-off when there is one scene, or a
 * bounded partial redraw when there are several. A video-wait flag holds composition back until
 * WaitForVideo(false) releases it, and compositions started here run under PAINT_LOCK.
 */
package com.cl.bdj.main;

import com.cl.bdj.appmanager.BDJAppManager;
import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.event.BDJCommand;
import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.BDJPlaneControlHelper;
import com.cl.bdj.helper.GraphicsPlaneImp;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.jar.BDJSecurityManager;
import com.cl.bdj.util.BDJAssert;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.GlobalSettings;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import org.havi.ui.HActionable;
import org.havi.ui.HPrivateInterface;
import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;
import org.havi.ui.event.HActionEvent;

/**
 * Implements KeyListener only for debug tracing, AWTEventListener for shortcut dispatch, and
 * Runnable as the body of the update thread.
 */
public class BDRootScene extends Frame implements KeyListener, AWTEventListener, Runnable{

	/**
	 * The BDRootScene class is the root frame holding all HScenes. It
	 * dispatches shortcut key events to the default HScene's actionable
	 * components and composes the HScene buffers onto the graphics plane.
	 */

	// ====================================================================================================================
	// Members
	// ====================================================================================================================

	private boolean disableBDJGraphic = false; // when set, dirty notifications are ignored
	private static final boolean DEBUG = RegistryHelper.isDumpGraphicCommand();
	/**
	 * Written by painting and notifying threads and read by the update thread, hence volatile;
	 * updateFrame clears it before composing, so a change made during composition is picked up on
	 * the next tick.
	 */
	private volatile boolean m_dirty = false;
	private long m_lastUpdateTime = 0;
	/**
	 * Snapshot of each child's identity, visibility and bounds from the previous composition,
	 * compared by checkSceneStructureDirty.
	 */
	private ScenePaintingInfo[] m_scenePaintingInfo;
	private GraphicsPlaneManager m_graphicsPlaneManager = null;
	/**
	 * While true, the update thread skips composition and syncGraphics blocks; only
	 * setCleanCommand composes in this state.
	 */
	private volatile boolean m_WaitForVideo = false;
	private Object m_WaitForVideoLock = new Object();
	/**
	 * Compared by identity with the helper's current plane buffer; a different buffer forces a
	 * full composition.
	 */
	private Image m_imageData = null; // the composition buffer used last

	/** BDRootScene is a singleton. */
	private static BDRootScene s_instance = null;

	// Constants

	/** serialVersionUID for the BDRootScene class. */
	private static final long serialVersionUID = 703238078907247306L;

	private final static Object m_InstanceLock = new Object();
	/**
	 * Serializes updateFrame between the update thread, setCleanCommand and syncGraphics callers.
	 */
	private final static Object PAINT_LOCK = new Object();

	public static synchronized boolean checkGraphicsPlaneSize() {
		return checkGraphicsPlaneSize(false);
	}

	/**
	 * Returns true only when a root scene exists and its size differs from the reported screen
	 * size. With resize false the frame is hidden, resized and shown again; with resize true the
	 * change is only reported. A null size, or a size of (0, 0), returns false.
	 */
	public static synchronized boolean checkGraphicsPlaneSize(boolean resize) {
		int[] size = BDJPlaneControlHelper.getScreenSize();

		if (size == null) {
			BDJTrace.error("[resolution] screen size unknown");
			return false;
		}

		if (size[0] == 0 && size[1] == 0) {
			BDJTrace.error("[resolution] screen size (0, 0) is invalid");
			return false;
		}

		Dimension newDim = new Dimension(size[0], size[1]);

		BDRootScene rootScene = getRootScene();
		if (rootScene != null) {
			Dimension oldDim = rootScene.getSize();
			if (!oldDim.equals(newDim)) {
				BDJTrace.info("[resolution] Root scene change resolution: ("
						+ rootScene.getWidth() + "," + rootScene.getHeight()
						+ ")" + " -> " + "(" + newDim.width + "," + newDim.height+ ")" );
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}

		// Hiding before setSize and showing after makes the frame appear again at the new size.
		if ( false == resize)
		{
			rootScene.setVisible(false);
			rootScene.setSize(newDim);
			rootScene.setVisible(true);
		}

		return true;
	}

	/**
	 * Creates the singleton once; later calls do nothing because s_instance is then set.
	 */
	public static synchronized void checkInitRootScene() {
		if (s_instance == null) {
			final BDJSecurityManager sm = BDJSecurityManager.getInstance();
			sm.enterMiddleWare();
			try {
				// The frame is built on a thread in the base thread group, and join() makes this
				// method wait until s_instance is assigned.
				Runnable target = new Runnable() {
					public void run() {
						s_instance = new BDRootScene();
					}
				};
				ThreadGroup baseThreadGroup = MainXletContext
						.getBaseThreadGroup();
				Thread thread = new Thread(baseThreadGroup, target,
						"BDRootScene Creation Thread");
				thread.start();
				thread.join();

				// Runs after the join so the new frame can be matched to the current screen size.
				BDRootScene.checkGraphicsPlaneSize();
			} catch (InterruptedException ie) {
				BDJTrace.error("BDRootScene Creation Thread was interrupted");
				ie.printStackTrace();
			} finally {
				// leaveMiddleWare is in finally so it pairs with enterMiddleWare even after an
				// interruption.
				sm.leaveMiddleWare();
			}
		}
	}

	/**
	 * Never creates the instance; when it is missing, it logs the caller and returns null.
	 */
	public static BDRootScene getRootScene() {
		synchronized (m_InstanceLock) {
			if (s_instance == null) {
				StackTraceElement[] ste = new Throwable().getStackTrace();
				String name = null;
				String className = null;
				String methodName = null;
				// ste[1] is the caller; its class name is cut to the part after the last "$" and
				// then after the last ".", so "a.b.Outer$Inner" logs as "Inner.method".
				if (ste != null && ste.length >= 2) {
					className = ste[1].getClassName();
					methodName = ste[1].getMethodName();
					int index = className.lastIndexOf("$");
					if (index != -1) {
						className = className.substring(index + 1);
					}
					index = className.lastIndexOf(".");
					if (index != -1) {
						className = className.substring(index + 1);
					}
					name = className;
				} else {
					new Exception().printStackTrace();
					return null;
				}
				BDJTrace.info(name + "." + methodName);
			}
		}

		return s_instance;
	}

	public static boolean isRootSceneReady() {
		return s_instance != null;
	}

	// ====================================================================================================================
	// Constructors
	// ====================================================================================================================

	public BDRootScene() {
		// The frame listens to its own key events and, through the Toolkit, to every key event in
		// the process; eventDispatched handles the latter.
		super();

		this.addKeyListener(this);
		Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);

		// Sizes the frame from the initial HAVi resolution; checkGraphicsPlaneSize can later
		// change it to the screen size.
		int[] res = AppsDatabaseHelper.getInitHAVIResolution();
		this.setSize(res[0], res[1]);

		this.m_graphicsPlaneManager = GraphicsPlaneManagerFactory
				.createGraphicsPlaneManager();

		this.setLayout(null);
		this.show();

		// The update thread runs run() for the life of the process, so a second instance would
		// start a second composer.
		Thread t = new Thread(this, "BDRootScene Update");
		t.start();
	}

	/**
	 * Index 0 is drawn last by the reversed loops, so moving the scene there puts it on top; focus
	 * is restored because remove() can move it away.
	 */
	public void bringToFront(HScene hscene) {
		if (isAncestorOf(hscene)) {
			Component owner = getFocusOwner();

			synchronized (getTreeLock()) {
				remove(hscene);
				add(hscene, 0);
			}
			if (owner != null) {
				owner.requestFocus();
			}
		}
	}

	/**
	 * Every child is cast to HScene, so adding any other component causes a ClassCastException
	 * here. Marks the structure dirty on the first call, when the child count differs, or when any
	 * entry at the same index differs in component, visibility, x, y, width or height. The
	 * snapshot is replaced on each call, so a change is reported only once.
	 */
	private boolean checkSceneStructureDirty() {
		boolean isDirty = false;

		Component[] cmps = getComponents();
		ScenePaintingInfo[] curScenePaintingInfo = new ScenePaintingInfo[cmps.length];
		for (int i = 0; i < cmps.length; i++) {
			curScenePaintingInfo[i] = new ScenePaintingInfo();
			curScenePaintingInfo[i].comp = cmps[i];
			HScene scene = (HScene) cmps[i];
			curScenePaintingInfo[i].isShowed = scene.isVisible()
					&& scene.isDisplayable();
			curScenePaintingInfo[i].x = scene.getX();
			curScenePaintingInfo[i].y = scene.getY();
			curScenePaintingInfo[i].width = scene.getWidth();
			curScenePaintingInfo[i].height = scene.getHeight();
		}

		if (m_scenePaintingInfo == null) {
			isDirty = true;
		} else {
			if (m_scenePaintingInfo.length == curScenePaintingInfo.length) {
				for (int i = 0; i < m_scenePaintingInfo.length; i++) {
					if (m_scenePaintingInfo[i].comp != curScenePaintingInfo[i].comp
							|| m_scenePaintingInfo[i].isShowed != curScenePaintingInfo[i].isShowed
							|| m_scenePaintingInfo[i].x != curScenePaintingInfo[i].x
							|| m_scenePaintingInfo[i].y != curScenePaintingInfo[i].y
							|| m_scenePaintingInfo[i].width != curScenePaintingInfo[i].width
							|| m_scenePaintingInfo[i].height != curScenePaintingInfo[i].height) {
						isDirty = true;
						break;
					} else {
						continue;
					}
				}
			} else {
				isDirty = true;
			}
		}

		m_scenePaintingInfo = curScenePaintingInfo;

		return isDirty;
	}

	private void clearFrame() {
		BufferedImage img = (BufferedImage) HGraphicsHelper.getInstance()
				.getImageData();

		m_graphicsPlaneManager.clearFrame(img);
	}

	private void clearPartialFrame(int x, int y, int width, int height) {
		BufferedImage img = (BufferedImage) HGraphicsHelper.getInstance()
				.getImageData();

		m_graphicsPlaneManager.clearFrame(img, x, y, width, height);
	}

	/**
	 * Runs for key events in any component. On KEY_PRESSED, it looks up the default HScene's
	 * shortcut for the key code and sends that actionable an ACTION_PERFORMED event carrying its
	 * own action command. A key without a shortcut is ignored.
	 */
	public void eventDispatched(AWTEvent event) {

		// A shortcut fires once, when its key is pressed.
		if (event instanceof KeyEvent && event.getID() == KeyEvent.KEY_PRESSED) {
			KeyEvent keyEvent = (KeyEvent) event;
			MainXletContext ctx = MainXletContext.getCurrentContext();
			// Without a current xlet context, the event is dropped after the assertion.
			if (ctx == null) {
				BDJAssert.doAssert(false,
						"eventDispatched() called in an unknown app context");
				return;
			}
			HScene defScene = HSceneFactory.getInstance().getDefaultHScene();
			HActionable actionable = defScene.getShortcutComponent(keyEvent
					.getKeyCode());
			if (actionable != null) {
				actionable.processHActionEvent(new HActionEvent(
									actionable,
									HActionEvent.ACTION_PERFORMED,
									actionable.getActionCommand()));
			}
		}

	}

	/**
	 * In AWT debug mode it returns the real frame graphics clipped to a fixed 1920x1080 area;
	 * otherwise it returns the helper's default graphics.
	 */
	public Graphics getGraphics() {
		if (GlobalSettings.getInstance().isDebugAWT()) {
			Graphics g = super.getGraphics();
			g.setClip(0, 0, 1920, 1080);
			return g;
		}
		return HGraphicsHelper.getInstance().getDefaultGraphics();
	}

	public boolean isFocusable() {
		return super.isFocusable();
	}

	/**
	 * Reports focused and showing at all times, together with the filtered window and focus events
	 * in processEvent.
	 */
	public boolean isFocused() {
		return true;
	}

	public boolean isShowing() {
		return true;
	}

	// Key event Handlers

	public void keyPressed(KeyEvent e) {
		if (DEBUG) {
			BDJTrace.info("BDRootScene.keyPressed(" + e + ")");
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
		if (DEBUG) {
			BDJTrace.info("BDRootScene.keyTyped(" + e + ")");
		}
	}

	public void paint(Graphics g) {
		paintRootSceneComponents(g);
	}

	/**
	 * Scenes are walked from the last child to the first, so index 0 is painted last.
	 */
	private void paintRootSceneComponents(Graphics g) {
		Component[] cmps = this.getComponents();
		for (int i = cmps.length - 1; i >= 0; i--) // LIFO
		{
			HScene scene = (HScene) cmps[i];
			if (scene.isVisible() && scene.isDisplayable()) {
				// The scene paints into its own buffer, which the update thread composes.
				BufferedImage buffer = scene.getBuffer();
				if (buffer == null) {
					continue;
				}
				Graphics g2 = buffer.getGraphics();
				// restrict the scene graphics to the damaged area
				Rectangle r = g.getClipBounds();
				// The damaged area is moved into scene coordinates: a clip of (200,100,50,50) on a
				// scene at (150,80) becomes (50,20,50,50).
				g2.clipRect(r.x - scene.getX(), r.y - scene.getY(), r.width,
						r.height);

				BDJPaintCommand command = new BDJPaintCommand(scene, g2);

				MainXletContext context = HPrivateInterface
						.getHSceneXletContext(scene);
				if (DEBUG) {
					BDJTrace.trace("start send paint command");
				}
				// The command runs scene.update(g2) in the scene's own xlet context; g2 is
				// disposed right after sending.
				context.sendPaintCommand(command);

				if (DEBUG) {
					BDJTrace.trace("end send paint command");
				}
				g2.dispose();
			}
		}
		// Marks the root dirty even when no scene was painted, so the update thread composes on
		// its next tick.
		setDirty();
	}

	/**
	 * Window activation, closing, iconify and focus events, and FOCUS_LOST, are dropped before AWT
	 * processing, which keeps the frame acting as always active.
	 */
	protected void processEvent(AWTEvent e) {
		if (e instanceof WindowEvent) {
			switch (e.getID()) {
			case WindowEvent.WINDOW_ACTIVATED:
			case WindowEvent.WINDOW_CLOSED:
			case WindowEvent.WINDOW_CLOSING:
			case WindowEvent.WINDOW_DEACTIVATED:
			case WindowEvent.WINDOW_DEICONIFIED:
			case WindowEvent.WINDOW_GAINED_FOCUS:
			case WindowEvent.WINDOW_ICONIFIED:
			case WindowEvent.WINDOW_LOST_FOCUS:
				// filter these events
				return;
			}
		}
		// ignore focus-lost events
		else if (e instanceof FocusEvent) {
			if (e.getID() == FocusEvent.FOCUS_LOST) {
				return;
			}
		}

		super.processEvent(e);
		if (DEBUG) {
			BDJTrace.info("BDRootScene.processEvent: " + e);
		}
	}

    public void run()
    {
    	// Read once here, so setDirty keeps m_dirty until this thread has started.
    	disableBDJGraphic = RegistryHelper.isDisableBDJGraphic();
    	// update interval of the root scene
    	int PAINTING_LATENCY = RegistryHelper.getPaintingLatency();

        // add latency checking
        if ( PAINTING_LATENCY < 0 || PAINTING_LATENCY < 100)
        {
            BDJAssert.doAssert(false, "invalid painting latency");
        }

        while ( true )
        {
            try
            {
               Thread.sleep(PAINTING_LATENCY);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            int appCount = BDJAppManager.getAppManager().getActiveAppCount();
            // Composes only when all four hold: something is dirty, at least one app is active, no
            // video wait is set, and more than one latency period has passed since the last
            // composition. With 100 ms, a composition at t=0 allows the next after t=100.
            if ( true == m_dirty &&
                 0 != appCount &&
                 false == m_WaitForVideo &&
                 System.currentTimeMillis() > (m_lastUpdateTime + PAINTING_LATENCY))
            {
            	final BDJSecurityManager sm = BDJSecurityManager.getInstance();
            	sm.enterMiddleWare();
            	try
            	{
            		syncGraphics();
            	}
            	finally
            	{
            		sm.leaveMiddleWare();
            	}
            }
        }
    }

	/**
	 * Composes at once while the video wait is set, which the update thread never does in that
	 * state; otherwise it does nothing.
	 */
	public void setCleanCommand() {
		if ( true == m_WaitForVideo )
		{
			synchronized (PAINT_LOCK) {
				this.updateFrame();
			}
			m_lastUpdateTime = System.currentTimeMillis();
		}
	}

	/**
	 * If no root scene exists, getRootScene returns null and the resulting exception is caught and
	 * printed.
	 */
	public static void notifyDirty()
	{
		BDRootScene scene = null;

		try
		{
			scene = getRootScene();
			scene.setDirty();
		}
		catch ( Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setDirty() {
		m_dirty = true;
		// With graphics disabled the flag is cleared right away, so the update thread never sees
		// it set.
		if ( true == disableBDJGraphic)
		{
			m_dirty = false;
		}
	}

	public void setVisible(boolean vis) {
		super.setVisible(vis);
	}

	public void syncGraphics() {
		// Waits in 3-second slices until WaitForVideo(false) clears the flag and notifies, then
		// composes and records the time.
		while (true == m_WaitForVideo)
		{
			synchronized ( m_WaitForVideoLock )
			{
				try
				{
					// timed wait so the flag is checked again
					m_WaitForVideoLock.wait(3000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}

		synchronized (PAINT_LOCK)
		{
			this.updateFrame();
		}
		m_lastUpdateTime = System.currentTimeMillis();
	}

	public void update(Graphics g) {
		this.paint(g);
	}

	/**
	 * Clears the whole plane buffer and copies every visible scene buffer into it at the scene
	 * position. With Src compositing, scene pixels, alpha included, replace what is under them,
	 * and scenes are drawn from the last child to index 0. The whole frame is then sent as both
	 * the dirty and the content rectangle.
	 */
	private void updateAll() {
		clearFrame();

		Component[] cmps = this.getComponents();
		BufferedImage offScreenBuffer = (BufferedImage) HGraphicsHelper
				.getInstance().getImageData();
		Graphics2D destGr = (Graphics2D) offScreenBuffer.getGraphics();
		destGr.setComposite(AlphaComposite.Src); // source replaces destination

		// iterate through the HScenes and paint them
		for (int i = cmps.length - 1; i >= 0; i--) // LIFO
		{
			HScene scene = (HScene) cmps[i];
			// Holding the scene's lock keeps its buffer from being swapped while it is read.
			synchronized (scene) {
				BufferedImage sceneBuffer = scene.getBuffer();
				if (sceneBuffer != null && scene.isVisible()
						&& scene.isDisplayable()) {
					GraphicsPlaneImp.getDirtyRectangles(sceneBuffer);

					// the whole scene buffer is drawn
					destGr.drawImage(sceneBuffer,
							scene.getX(),
							scene.getY(),
							null);
				}
			}
		}

		destGr.dispose();

		int[] dirtyRectangles = {0, 0, getWidth(), getHeight()};
		int[] contentRectangles = {0, 0, getWidth(), getHeight()};

		m_graphicsPlaneManager.addGraphicFrame(offScreenBuffer, 0, 0, dirtyRectangles, contentRectangles);
	}

	public void updateFrame()
	{
		try
		{
			m_dirty = false;
			Component[] cmps = this.getComponents();

			// A changed structure or a new plane buffer needs a full redraw, because the partial
			// paths copy only dirty areas.
			boolean isDirty = checkSceneStructureDirty();
			// the plane is rebuilt with a new buffer at each size change, keeping only the old pixels:
			// compose it whole
			Image imageData = HGraphicsHelper.getInstance().getImageData();
			isDirty |= imageData != m_imageData;
			m_imageData = imageData;

			if (isDirty) {
				updateAll();
			}
			else
			{
				// A lone scene's buffer goes to the plane manager directly at its position, with
				// no copy into the plane buffer; updateOneScene checks for an empty scene list
				// itself.
				if (cmps.length == 1)
				{
					updateOneScene((HScene) cmps[0]);
				}
				else
				{
					updateMultipleScene();
				}
			}
		}
		catch ( Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The first pass joins every visible scene's dirty rectangles, read as groups of x, y, width
	 * and height, into one screen-space bounding box. For a scene at (100,50) with dirty
	 * (10,20,30,40), the box is left 110, top 70, right 140, bottom 110. The box is clamped to the
	 * plane buffer, cleared, and every scene is redrawn inside it, so overlapping scenes stay
	 * stacked in order.
	 */
	private void updateMultipleScene()
	{
		Component[] cmps = this.getComponents();

		BufferedImage offScreenBuffer = (BufferedImage) HGraphicsHelper.getInstance().getImageData();
		Graphics2D destGr = (Graphics2D) offScreenBuffer.getGraphics();
		destGr.setComposite(AlphaComposite.Src);

		// Start values make an empty box: left is the buffer width and right is 0, so with no
		// dirty rectangles the test at 621 fails and nothing is sent.
		int left = offScreenBuffer.getWidth();
		int top = offScreenBuffer.getHeight();
		int right = 0;
		int bottom = 0;
		// first pass, get dirty area
		for (int i = cmps.length - 1; i >= 0; i--)
		{
			HScene scene = (HScene) cmps[i];
			synchronized (scene) {
				BufferedImage sceneBuffer = scene.getBuffer();
				if (sceneBuffer != null && scene.isVisible()
						&& scene.isDisplayable()) {
					int[] subSceneDirtyRectangles = GraphicsPlaneImp.getDirtyRectangles(sceneBuffer);

					for ( int j = 0; j < subSceneDirtyRectangles.length; j += 4)
					{
						left = Math.min(left, scene.getX() + subSceneDirtyRectangles[j]);
						top = Math.min(top, scene.getY() + subSceneDirtyRectangles[j + 1]);
						right = Math.max(right, scene.getX() + subSceneDirtyRectangles[j] + subSceneDirtyRectangles[j + 2]);
						bottom = Math.max(bottom, scene.getY() + subSceneDirtyRectangles[j + 1] + subSceneDirtyRectangles[j + 3]);
					}
				}
			}
		}

		left = Math.max(left, 0);
		top = Math.max(top, 0);
		right = Math.min(right, offScreenBuffer.getWidth());
		bottom = Math.min(bottom, offScreenBuffer.getHeight());

		if (right > left && bottom > top)
		{
			clearPartialFrame(left, top, right - left, bottom - top);

			destGr.clipRect(left, top, right - left, bottom - top);
			// second pass, draw dirty area
			for (int i = cmps.length - 1; i >= 0; i--) // LIFO
			{
				HScene scene = (HScene) cmps[i];
				synchronized (scene) {
					BufferedImage sceneBuffer = scene.getBuffer();
					if (sceneBuffer != null && scene.isVisible()
							&& scene.isDisplayable()) {
						destGr.drawImage(sceneBuffer, scene.getX(), scene.getY(), null);
					}
				}
			}

			destGr.dispose();
			int[] rectangles = {left, top, right - left, bottom - top};
			int[] minRectangles = {0, 0, getWidth(), getHeight()};

			m_graphicsPlaneManager.addGraphicFrame(offScreenBuffer, 0, 0, rectangles, minRectangles);
		}
		else
		{
			destGr.dispose();
		}
	}


	/**
	 * Sends nothing when the scene is hidden or not displayable, or when it has no buffer.
	 */
	private void updateOneScene(HScene scene)
	{
		if (scene.isVisible() && scene.isDisplayable()) {
			synchronized (scene) {
				BufferedImage sceneBuffer = scene.getBuffer();

				if ( null != sceneBuffer )
				{
					int[] dirtyRectangles = GraphicsPlaneImp.getDirtyRectangles(sceneBuffer);
					int[] minRectangles = GraphicsPlaneImp.getContentRectangles(sceneBuffer);
					m_graphicsPlaneManager.addGraphicFrame(sceneBuffer, scene.getX(), scene.getY(), dirtyRectangles, minRectangles);
				}
			}
		}
	}


	/**
	 * Setting the wait only raises the flag. Clearing it wakes the threads in syncGraphics and
	 * composes once at once. That composition is called while this lock is held; the flag is
	 * already false, so its wait loop is skipped.
	 */
	public void WaitForVideo( boolean wait )
	{
		synchronized ( m_WaitForVideoLock)
		{
			if ( wait )
			{
				m_WaitForVideo = true;
			}
			else
			{
				m_WaitForVideo = false;
				m_WaitForVideoLock.notifyAll();
				
	            final BDJSecurityManager sm = BDJSecurityManager.getInstance();
	            sm.enterMiddleWare();
				try
				{
					syncGraphics();
				}
				finally
				{
					sm.leaveMiddleWare();
				}
			}
		}
	}


	// ====================================================================================================================
	// Private Classes
	// ====================================================================================================================

	/**
	 * BDJPaintCommand represents an event dispatch of a java.awt.Graphics
	 * instance to an HScene's update method.
	 */
	private static class BDJPaintCommand implements BDJCommand {
		// ================================================================================================================
		// Members
		// ================================================================================================================

		private Graphics m_currentGraphics;
		/**
		 * A scene and the clipped graphics for its buffer, carried to the scene's xlet context by
		 * sendPaintCommand.
		 */
		private HScene m_hscene;

		// ================================================================================================================
		// Constructors
		// ================================================================================================================

		public BDJPaintCommand(HScene hscene, Graphics g) {
			m_hscene = hscene;
			m_currentGraphics = g;
		}

		// ================================================================================================================
		// Public Methods
		// ================================================================================================================

		public void execute() {
			// Runs in the receiving context, where the scene paints into its own buffer through
			// the clipped graphics.
			m_hscene.update(m_currentGraphics);
		}

		public String toString() {
			return "BDJPaintCommand:HScene<" + m_hscene + ">," + "Graphics<"
					+ m_currentGraphics + ">";
		}
	}

}
