package org.havi.ui;

import java.awt.Dimension;

public class HGraphicsConfiguration extends HScreenConfiguration {

	private HGraphicsDevice m_device;

	HGraphicsConfiguration(HGraphicsDevice device, HGraphicsConfigTemplate template) {
		super(template);
		m_device = device;
	}

	public HGraphicsDevice getDevice() {
		return m_device;
	}

	/**
	 * The aspect ratio of the screen, as last set on the devices.
	 */
	public Dimension getScreenAspectRatio() {
		return m_device.getScreenAspectRatio();
	}

	/**
	 * Returns a copy; changing it does not change this configuration.
	 */
	public HGraphicsConfigTemplate getConfigTemplate() {
		return (HGraphicsConfigTemplate) m_template.clone();
	}
}
