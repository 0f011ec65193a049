/*
 * Hands out at most one HScene per xlet context: each context keeps its own factory, and the
 * factory keeps the live scene in m_scene. Creating a scene turns an HSceneTemplate into pixel
 * bounds with determineRectangle, adds the scene to the BD root scene, and remembers the template
 * so resizeCurrentScene can apply it again later. While m_scene is set, getDefaultHScene returns
 * that scene, and getBestScene and getFullScreenScene return null. dispose removes the scene from
 * the root scene and clears m_scene, so a new scene can then be created.
 */
package org.havi.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.BDJPlaneControlHelper;
import com.cl.bdj.main.BDRootScene;
import com.cl.bdj.util.BDJAssert;
import com.cl.bdj.util.BDJTrace;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public class HSceneFactory {

	/**
	 * The one live scene of this factory; createScene refuses to build another while it is
	 * non-null.
	 */
	private HScene m_scene;

	/**
	 * Template last used to place m_scene, set by both createScene overloads and reapplied by
	 * resizeCurrentScene.
	 */
	private HSceneTemplate m_currentSceneTemplate;

	private HSceneFactory() {
		this.m_scene = null;
	}

	/**
	 * Serialises the check-then-create in getInstance so that threads sharing one context end up
	 * with a single factory.
	 */
	private static Object InstanceLock = new Object();

	/**
	 * The factory is stored on the current xlet context, so each context gets its own factory and
	 * therefore its own scene; a missing or disposed context is reported through BDJAssert before
	 * the lookup.
	 */
	public static HSceneFactory getInstance() {
		MainXletContext currentContext = MainXletContext
				.getCurrentContext();
		if ((null == currentContext) || (currentContext.isDisposed())) {
			BDJAssert.doAssert(false,
					"the xlet context is already disposed:"
							+ currentContext);
		}
		synchronized (InstanceLock) {
			if (currentContext.m_xletHSceneFactory == null) {
				currentContext.m_xletHSceneFactory = new HSceneFactory();
			}
		}
		return currentContext.m_xletHSceneFactory;
	}

	/**
	 * No matching is done: the caller's template is returned unchanged.
	 */
	public synchronized HSceneTemplate getBestSceneTemplate(
			HSceneTemplate hst) {
		return hst;
	}

	/**
	 * With no template the default full-screen scene is built, otherwise bounds come from hst; an
	 * existing scene yields null here rather than being returned.
	 */
	public synchronized HScene getBestScene(HSceneTemplate hst) {
		if (this.m_scene != null) {
			return null;
		}
		if (hst == null) {
			return getDefaultHScene();
		}
		return createScene(hst);
	}

	/**
	 * Only the PREFERRED and REQUIRED priorities are read; DONT_CARE and the NOT priorities leave
	 * the value unset. Within one pass the screen-relative entry is checked after the pixel entry,
	 * so at equal priority it replaces it.
	 */
	private static Rectangle determineRectangle(HSceneTemplate hst) {

		Point origin = null;
		Dimension size = null;

		// Preferred values are applied first so that required ones override them
		int[] tryOrder = { HSceneTemplate.PREFERRED, HSceneTemplate.REQUIRED };

		for (int i = 0; i < tryOrder.length; i++) {

			if (hst.getPreferencePriority(HSceneTemplate.SCENE_PIXEL_LOCATION) == tryOrder[i]) {
				Object o = hst
						.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_LOCATION);
				if (o != null) {
					origin = (Point) o;
				}

			}

			if (hst.getPreferencePriority(HSceneTemplate.SCENE_SCREEN_LOCATION) == tryOrder[i]) {
				Object o = hst
						.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_LOCATION);
				if (o != null) {
					HScreenPoint hp = (HScreenPoint) o;
					int[] screensize = BDJPlaneControlHelper.getScreenSize();
					Rectangle rect = BDJPlaneControlHelper
							.getCurrentDisplayPosition(BDJPlaneControlHelper.BDJ_PLANE_GRAPH);
					// Normalized point to pixels, less the display position: x 0.5 with display
					// x 0 on a 1920-wide screen gives 960.
					float[] tempArray = { hp.x, hp.y };
					tempArray[0] *= screensize[0];
					tempArray[1] *= screensize[1];
					tempArray[0] -= rect.x;
					tempArray[1] -= rect.y;

					origin = new Point((int) tempArray[0],
							(int) tempArray[1]);
				}
			}

			if (hst.getPreferencePriority(HSceneTemplate.SCENE_PIXEL_DIMENSION) == tryOrder[i]) {
				Object o = hst
						.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_DIMENSION);
				if (o != null) {
					size = (Dimension) o;
				}

			}

			if (hst.getPreferencePriority(HSceneTemplate.SCENE_SCREEN_DIMENSION) == tryOrder[i]) {
				Object o = hst
						.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_DIMENSION);
				if (o != null) {
					int[] screensize = BDJPlaneControlHelper.getScreenSize();

					HScreenDimension hc = (HScreenDimension) o;
					float[] tempArray = { hc.width, hc.height };

					// Fall back to 1920x1080 when no screen size is available
					if ((screensize[0] == 0) && (screensize[1] == 0)) {
						BDJTrace.error("got unexpected screen size (0, 0) !!!");
						screensize[0] = 1920;
						screensize[1] = 1080;
					}

					// Fractions scale by the screen size and are truncated by the int cast: 0.5 x
					// 0.5 on 1920x1080 gives 960x540.
					tempArray[0] *= screensize[0];
					tempArray[1] *= screensize[1];

					size = new Dimension((int) tempArray[0],
							(int) tempArray[1]);
				}
			}
		}

		if (origin == null) {
			origin = new Point(0, 0);
		}

		// With no usable size preference, the original size of the graphics plane is used.
		if (size == null) {
			int[] sizes = BDJPlaneControlHelper
					.getOriginalPlaneSize(BDJPlaneControlHelper.BDJ_PLANE_GRAPH);

			size = new Dimension(sizes[0], sizes[1]);
		}

		Rectangle rectangle = new Rectangle(origin.x, origin.y, size.width,
				size.height);
		return rectangle;
	}

	/**
	 * The check is on m_scene, not on the scene passed in, so with no current scene an
	 * IllegalStateException is thrown. Bounds are recomputed from the current screen size and
	 * display position.
	 */
	public HSceneTemplate resizeScene(HScene scene, HSceneTemplate hst)
			throws IllegalStateException {
		if (this.m_scene == null) {
			throw new IllegalStateException("HScene has been disposed");
		}

		Rectangle rect = determineRectangle(hst);

		scene.setBounds(rect.x, rect.y, rect.width, rect.height);
		return scene.getSceneTemplate();
	}

	public synchronized HScene getDefaultHScene(HScreen hscrDevice) {
		return getDefaultHScene();
	}

	/**
	 * Repeated calls return the same object until dispose clears m_scene.
	 */
	public synchronized HScene getDefaultHScene() {
		if (this.m_scene != null) {
			return this.m_scene;
		}
		return createScene();
	}

	/**
	 * The device argument is not used; any existing scene makes this return null.
	 */
	public synchronized HScene getFullScreenScene(HGraphicsDevice gd) {
		if (this.m_scene != null) {
			return null;
		}
		return createScene();
	}

	/**
	 * A scene other than m_scene is only logged, and the current scene is still disposed. It is
	 * removed from the root before disposeImp, and the root is repainted afterwards so it redraws
	 * without it.
	 */
	public synchronized void dispose(HScene hScene) {
		if (hScene == null) {
			throw new IllegalArgumentException("dispose null scene");
		}
		if (this.m_scene == null) {
			return;
		}

		if (!hScene.equals(this.m_scene)) {
			BDJTrace.info("Error!! input scene != m_scene");
		}

		BDRootScene.getRootScene().remove(this.m_scene);
		this.m_scene.disposeImp();
		this.m_scene = null;
		BDRootScene.getRootScene().repaint();
	}

	synchronized void dispose() {
		if (this.m_scene == null) {
			return;
		}
		dispose(this.m_scene);
	}

	/**
	 * The default template asks, at PREFERRED, for the whole screen (1.0 x 1.0) at point (0,0).
	 * checkInitRootScene runs before getRootScene so that the root exists for the add.
	 */
	private HScene createScene() {
		if (this.m_scene != null) {
			System.out
					.println("HSceneFactory: Requested an HScene but another object already exists!");
			return null;
		}
		this.m_scene = new HScene();
		HSceneTemplate tmpHSceneTemplate = new HSceneTemplate();
		HScreenDimension d = new HScreenDimension(1.0F, 1.0F);
		HScreenPoint p = new HScreenPoint(0.0F, 0.0F);
		tmpHSceneTemplate.setPreference(HSceneTemplate.SCENE_SCREEN_DIMENSION, d,
				HSceneTemplate.PREFERRED);
		tmpHSceneTemplate.setPreference(HSceneTemplate.SCENE_SCREEN_LOCATION, p,
				HSceneTemplate.PREFERRED);

		Rectangle rect = determineRectangle(tmpHSceneTemplate);

		this.m_scene.setBounds(rect.x, rect.y, rect.width, rect.height);
		this.m_currentSceneTemplate = tmpHSceneTemplate;
		BDRootScene.checkInitRootScene();
		BDRootScene.getRootScene().add(this.m_scene);

		return this.m_scene;
	}

	/**
	 * Builds the default scene first, then overrides its bounds and the remembered template with
	 * hst; returns null when a scene already exists.
	 */
	private HScene createScene(HSceneTemplate hst) {
		HScene scene = createScene();
		if (scene == null) {
			return null;
		}

		Rectangle rect = determineRectangle(hst);

		scene.setBounds(rect.x, rect.y, rect.width, rect.height);
		this.m_currentSceneTemplate = hst;

		return scene;
	}

	/**
	 * Reruns determineRectangle with the remembered template, so the current screen size and
	 * display position are used; does nothing when there is no scene.
	 */
	public void resizeCurrentScene() {
		if (this.m_scene == null) {
			return;
		}
		resizeScene(this.m_scene, this.m_currentSceneTemplate);
	}

}
