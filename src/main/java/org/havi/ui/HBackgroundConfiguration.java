package org.havi.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.BDJMediaControlHelper;

import java.awt.Color;

/**
 * A background filled with a single colour, drawn by the player.
 */
public class HBackgroundConfiguration extends HScreenConfiguration {

	private HBackgroundDevice m_device;

	private Color m_color = Color.black;

	protected HBackgroundConfiguration() {
		this(null, null);
	}

	protected HBackgroundConfiguration(HBackgroundDevice device, HBackgroundConfigTemplate template) {
		super((template != null) ? template : new HBackgroundConfigTemplate());
		m_device = device;
	}

	public HBackgroundDevice getDevice() {
		return m_device;
	}

	/**
	 * As for displayImage: only the current configuration of the default background device,
	 * reserved by the calling context, may change the colour.
	 */
	public void setColor(Color color) throws HPermissionDeniedException, HConfigurationException {
		if (HScreen.getDefaultHScreen().getDefaultHBackgroundDevice().getCurrentConfiguration() != this) {
			throw new HConfigurationException("not current configuration");
		}
		if (m_device == null || m_device.getReserver() != MainXletContext.getCurrentContext()) {
			throw new HPermissionDeniedException();
		}
		m_color = color;
		redraw();
	}

	public void redraw() {
		if (m_color != null) {
			BDJMediaControlHelper.getInstance().setBackgroundColor(m_color.getRed(), m_color.getGreen(), m_color.getBlue());
		}
	}
}
