/*
 * Models a single default screen, a lazily created singleton that owns one video device, one
 * graphics device and one background device. Each device is created on first request and cached,
 * and the array getters wrap that same instance in a one-element array. getBestConfiguration calls
 * are passed on to the matching default device. getCoherentScreenConfigurations picks one
 * configuration per template, while setCoherentScreenConfigurations first checks that the calling
 * xlet context has reserved every target device and only then applies the configurations.
 */
package org.havi.ui;

import com.cl.bdj.appmanager.MainXletContext;

public class HScreen {

	/**
	 * Device caches, each filled on first request and never cleared in this class, so every getter
	 * returns the same instance.
	 */
	private HGraphicsDevice m_defaultHGraphicsDevice = null;

	private HVideoDevice m_defaultHVideoDevice = null;

	private HBackgroundDevice m_defaultHBackgroundDevice = null;

	/**
	 * Singleton created on the first getDefaultHScreen call.
	 */
	private static HScreen s_instance = null;

	private HScreen() {
	}

	/**
	 * Always a one-element array holding the default screen.
	 */
	public static HScreen[] getHScreens() {
		HScreen[] screens = new HScreen[1];
		screens[0] = getDefaultHScreen();
		return screens;
	}

	public static HScreen getDefaultHScreen() {
		if (s_instance == null) {
			s_instance = new HScreen();
		}
		return s_instance;
	}

	/**
	 * Wraps the same cached device that getDefaultHVideoDevice returns; a new array is built on
	 * each call.
	 */
	public HVideoDevice[] getHVideoDevices() {
		if (this.m_defaultHVideoDevice == null) {
			this.m_defaultHVideoDevice = HVideoDevice.getPrivateInterface()
					.createHVideoDevice();
		}
		HVideoDevice[] devices = new HVideoDevice[1];
		devices[0] = this.m_defaultHVideoDevice;

		return devices;
	}

	public HVideoDevice getDefaultHVideoDevice() {
		if (this.m_defaultHVideoDevice == null) {
			this.m_defaultHVideoDevice = HVideoDevice.getPrivateInterface()
					.createHVideoDevice();
		}

		return this.m_defaultHVideoDevice;
	}

	/**
	 * Delegates to the default video device; the graphics and background overloads below do the
	 * same for their own devices.
	 */
	public HVideoConfiguration getBestConfiguration(
			HVideoConfigTemplate[] configs) {

		return getDefaultHVideoDevice().getBestConfiguration(configs);
	}

	public HGraphicsDevice[] getHGraphicsDevices() {
		if (this.m_defaultHGraphicsDevice == null) {
			this.m_defaultHGraphicsDevice = HGraphicsDevice
					.getPrivateInterface().createHGraphicsDevice();
		}
		HGraphicsDevice[] devices = new HGraphicsDevice[1];
		devices[0] = this.m_defaultHGraphicsDevice;

		return devices;
	}

	public HGraphicsDevice getDefaultHGraphicsDevice() {
		if (this.m_defaultHGraphicsDevice == null) {
			this.m_defaultHGraphicsDevice = HGraphicsDevice
					.getPrivateInterface().createHGraphicsDevice();
		}
		return this.m_defaultHGraphicsDevice;
	}

	public HGraphicsConfiguration getBestConfiguration(
			HGraphicsConfigTemplate[] configs) {

		return getDefaultHGraphicsDevice().getBestConfiguration(configs);
	}

	public HBackgroundDevice[] getHBackgroundDevices() {
		if (this.m_defaultHBackgroundDevice == null) {
			this.m_defaultHBackgroundDevice = new HBackgroundDevice();
		}
		HBackgroundDevice[] arr = new HBackgroundDevice[1];
		arr[0] = this.m_defaultHBackgroundDevice;

		return arr;
	}

	public HBackgroundDevice getDefaultHBackgroundDevice() {
		if (this.m_defaultHBackgroundDevice == null) {
			this.m_defaultHBackgroundDevice = new HBackgroundDevice();
		}
		return this.m_defaultHBackgroundDevice;
	}

	public HBackgroundConfiguration getBestConfiguration(
			HBackgroundConfigTemplate[] configs) {
		return getDefaultHBackgroundDevice().getBestConfiguration(configs);
	}

	/**
	 * Returns one configuration per template, in template order, or null when any template is
	 * invalid, is of an unknown type, repeats a device kind, or has no matching configuration.
	 * Examples: [graphics, video] gives [graphicsConfig, videoConfig], while [graphics, graphics]
	 * gives null. A null or empty array throws IllegalArgumentException.
	 */
	public HScreenConfiguration[] getCoherentScreenConfigurations(
			HScreenConfigTemplate[] configTemplates) {
		if ((configTemplates == null)
				|| (configTemplates.length == 0)) {
			throw new IllegalArgumentException(
					"HScreenConfigTemplate[]==null");
		}

		int backgroundConfigCount = 0;
		int graphicsConfigCount = 0;
		int videoConfigCount = 0;
		HScreenConfiguration[] result = new HScreenConfiguration[configTemplates.length];

		for (int i = 0; i < configTemplates.length; i++) {
			if (!configTemplates[i].isValid()) {
				return null;
			}
			// The per-kind counters allow only one template of each kind; a second template of the
			// same kind makes the whole call return null.
			if ((configTemplates[i] instanceof HBackgroundConfigTemplate)) {
				if (backgroundConfigCount > 0) {
					return null;
				}
				result[i] = getDefaultHBackgroundDevice()
						.getBestConfiguration(
								(HBackgroundConfigTemplate) configTemplates[i]);

				if (result[i] == null) {
					return null;
				}
				backgroundConfigCount++;
			} else if ((configTemplates[i] instanceof HGraphicsConfigTemplate)) {
				if (graphicsConfigCount > 0) {
					return null;
				}
				result[i] = getDefaultHGraphicsDevice()
						.getBestConfiguration(
								(HGraphicsConfigTemplate) configTemplates[i]);

				if (result[i] == null) {
					return null;
				}
				graphicsConfigCount++;
			} else {
				// Anything that is neither background nor graphics must be a video template; other
				// subclasses make the call return null.
				if (!(configTemplates[i] instanceof HVideoConfigTemplate)) {
					return null;
				}
				if (videoConfigCount > 0) {
					return null;
				}
				result[i] = getDefaultHVideoDevice().getBestConfiguration(
						(HVideoConfigTemplate) configTemplates[i]);

				if (result[i] == null) {
					return null;
				}
				videoConfigCount++;
			}
		}

		return result;
	}

	/**
	 * A null or empty array throws. All reservations are checked before anything is applied, so a
	 * missing reservation throws HPermissionDeniedException before any configuration changes.
	 */
	public boolean setCoherentScreenConfigurations(
			HScreenConfiguration[] screenConfigurations)
			throws SecurityException, HPermissionDeniedException,
			HConfigurationException {
		if ((screenConfigurations == null)
				|| (screenConfigurations.length == 0)) {
			throw new IllegalArgumentException();
		}

		// Each device's reserver is compared with this context by reference.
		MainXletContext context = MainXletContext
				.getCurrentContext();

		for (int i = 0; i < screenConfigurations.length; i++) {
			if ((screenConfigurations[i] instanceof HBackgroundConfiguration)) {

				HBackgroundDevice hd = ((HBackgroundConfiguration) screenConfigurations[i])
						.getDevice();
				if ((hd == null) || (hd.getReserver() != context)) {
					throw new HPermissionDeniedException(
							"HBackgroundDevice has not been reserved");
				}
			}

			if ((screenConfigurations[i] instanceof HGraphicsConfiguration)) {
				HGraphicsDevice gd = ((HGraphicsConfiguration) screenConfigurations[i])
						.getDevice();
				if ((gd == null) || (gd.getReserver() != context)) {
					throw new HPermissionDeniedException(
							"HGraphicsDevice has not been reserved");
				}
			}

			if ((screenConfigurations[i] instanceof HVideoConfiguration)) {
				HVideoDevice vd = ((HVideoConfiguration) screenConfigurations[i])
						.getDevice();
				if ((vd == null) || (vd.getReserver() != context)) {
					throw new HPermissionDeniedException(
							"HVideoDevice has not been reserved");
				}
			}

		}

		// Apply pass, reached only after every device has passed the reservation check above.
		for (int i = 0; i < screenConfigurations.length; i++) {
			if ((screenConfigurations[i] instanceof HBackgroundConfiguration)) {
				HBackgroundConfiguration bc = (HBackgroundConfiguration) screenConfigurations[i];
				bc.getDevice().setBackgroundConfiguration(bc);
			}
			if ((screenConfigurations[i] instanceof HGraphicsConfiguration)) {
				HGraphicsConfiguration gc = (HGraphicsConfiguration) screenConfigurations[i];
				gc.getDevice().setGraphicsConfiguration(gc);
			}
			if ((screenConfigurations[i] instanceof HVideoConfiguration)) {
				HVideoConfiguration vc = (HVideoConfiguration) screenConfigurations[i];
				vc.getDevice().setVideoConfiguration(vc);
			}
		}

		// Returns true whenever the method gets this far without throwing.
		return true;
	}
}
