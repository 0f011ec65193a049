/*
 * It shows a blue filled default scene and logs the number of graphics and video configurations
 * together with two graphics widths. It then uses the three screen devices in turn. A 1280x720
 * graphics configuration is first set without a reservation, where a permission denial is
 * expected, and again after reserving the device with this object as client and listener. Next it
 * asks for configurations coherent with 1920x1080 graphics and a video template that keeps the
 * resolution, applies them with both devices reserved, and releases graphics. Last it reserves the
 * background, picks a 1920x1080 still configuration, shows the image named by argument 0 and sets
 * a colour.
 */
package screen;

import java.awt.Color;
import java.awt.Dimension;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.ui.BDVideoConfigTemplate;
import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.davic.resources.ResourceStatusEvent;
import org.davic.resources.ResourceStatusListener;
import org.havi.ui.HBackgroundConfigTemplate;
import org.havi.ui.HBackgroundDevice;
import org.havi.ui.HBackgroundImage;
import org.havi.ui.HGraphicsConfigTemplate;
import org.havi.ui.HGraphicsConfiguration;
import org.havi.ui.HGraphicsDevice;
import org.havi.ui.HPermissionDeniedException;
import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenConfigTemplate;
import org.havi.ui.HScreenConfiguration;
import org.havi.ui.HScreenRectangle;
import org.havi.ui.HStillImageBackgroundConfiguration;
import org.havi.ui.HVideoDevice;
import org.havi.ui.event.HScreenConfigurationEvent;
import org.havi.ui.event.HScreenConfigurationListener;

import testsupport.Probe;

/** The screen's devices, as an Xlet uses them, under a full-screen blue scene; arg 0 is a background image file. */
public class ScreenXlet implements Xlet, ResourceClient, ResourceStatusListener, HScreenConfigurationListener {
	private XletContext m_context;

	public void initXlet(XletContext context) {
		m_context = context;
	}

	/**
	 * Marks the given pixel size as REQUIRED on t and returns t with its own type, so the result
	 * can go straight to the matching device's getBestConfiguration.
	 */
	private static <T extends HScreenConfigTemplate> T template(T t, int w, int h) {
		t.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, new Dimension(w, h), HScreenConfigTemplate.REQUIRED);
		return t;
	}

	public void startXlet() {
		try {
			HScene scene = HSceneFactory.getInstance().getDefaultHScene();
			scene.setBackground(Color.blue);
			scene.setBackgroundMode(HScene.BACKGROUND_FILL);
			scene.setVisible(true);
			HScreen screen = HScreen.getDefaultHScreen();
			HGraphicsDevice gd = screen.getDefaultHGraphicsDevice();
			HVideoDevice vd = screen.getDefaultHVideoDevice();
			HBackgroundDevice bd = screen.getDefaultHBackgroundDevice();
			HGraphicsConfigTemplate notSquare = new HGraphicsConfigTemplate();
			// Square pixels are marked PREFERRED_NOT, so the best match is asked to avoid a 1:1
			// pixel aspect ratio where it can. Its width is logged next to the current width.
			notSquare.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO, new Dimension(1, 1), HScreenConfigTemplate.PREFERRED_NOT);
			Probe.log("configs " + gd.getConfigurations().length + " " + vd.getConfigurations().length + " "
					+ gd.getCurrentConfiguration().getPixelResolution().width + " "
					+ gd.getBestConfiguration(notSquare).getPixelResolution().width);
			HGraphicsConfiguration hd = gd.getBestConfiguration(template(new HGraphicsConfigTemplate(), 1280, 720));
			try {
				gd.setGraphicsConfiguration(hd);
			} catch (HPermissionDeniedException e) {
				Probe.log("not reserved: denied");
			}
			gd.addScreenConfigurationListener(this);
			gd.addResourceStatusEventListener(this);
			// Reserving makes this object the client, and requestRelease answers false to every
			// request. The same call is then repeated now that the device is reserved.
			gd.reserveDevice(this);
			gd.setGraphicsConfiguration(hd);
			Probe.log("graphics " + gd.getCurrentConfiguration().getPixelResolution().width);

			BDVideoConfigTemplate keep = new BDVideoConfigTemplate();
			keep.setPreference(BDVideoConfigTemplate.KEEP_RESOLUTION, null, HScreenConfigTemplate.REQUIRED);
			HScreenConfigTemplate[] both = { template(new HGraphicsConfigTemplate(), 1920, 1080), keep };
			HScreenConfiguration[] coherent = screen.getCoherentScreenConfigurations(both);
			Probe.log("coherent " + coherent.length + " " + screen.getCoherentScreenConfigurations(
					new HScreenConfigTemplate[] { both[0], both[0] }));
			// The video device is reserved before the coherent set, which changes graphics and
			// video together. Graphics is still held here and released only after the set.
			vd.reserveDevice(this);
			screen.setCoherentScreenConfigurations(coherent);
			Probe.log("coherent set " + gd.getCurrentConfiguration().getPixelResolution().width);
			gd.releaseDevice();

			bd.reserveDevice(this);
			HStillImageBackgroundConfiguration still = (HStillImageBackgroundConfiguration) bd
					.getBestConfiguration(template(new HBackgroundConfigTemplate(), 1920, 1080));
			bd.setBackgroundConfiguration(still);
			// The rectangle is x, y, width, height in screen fractions, so the image covers from
			// (0.5, 0.5) to (0.75, 0.75).
			still.displayImage(new HBackgroundImage(((String[]) m_context.getXletProperty("javax.tv.xlet.args"))[0]),
					new HScreenRectangle(0.5f, 0.5f, 0.25f, 0.25f));
			// Color(1, 2, 3) takes integer RGB components out of 255.
			still.setColor(new Color(1, 2, 3));
			Probe.log("background done");
		} catch (Exception e) {
			Probe.log("failed " + e);
		}
	}

	public void statusChanged(ResourceStatusEvent e) {
		Probe.log("status " + e.getClass().getSimpleName());
	}

	public void report(HScreenConfigurationEvent e) {
		Probe.log("report " + (e.getSource() instanceof HGraphicsDevice));
	}

	/**
	 * Answers false to every release request for any device this object reserved.
	 */
	public boolean requestRelease(ResourceProxy proxy, Object data) {
		return false;
	}

	public void release(ResourceProxy proxy) {
	}

	public void notifyRelease(ResourceProxy proxy) {
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
