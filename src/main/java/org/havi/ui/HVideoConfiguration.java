package org.havi.ui;

import java.awt.Dimension;

public class HVideoConfiguration extends HScreenConfiguration {

	private HVideoDevice m_device;

	HVideoConfiguration(HVideoDevice device, HVideoConfigTemplate template) {
		super(template);
		m_device = device;
	}

	public HVideoDevice getDevice() {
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
	public HVideoConfigTemplate getConfigTemplate() {
		return (HVideoConfigTemplate) m_template.clone();
	}

	/**
	 * True when preference 16 (keep resolution) is REQUIRED.
	 */
	public boolean getKeepResolution() {
		return m_template.getPreferencePriority(16) == HScreenConfigTemplate.REQUIRED;
	}

	void setHVideoConfiguration(HVideoConfigTemplate template) {
		setHScreenConfiguration(template);
	}
}
