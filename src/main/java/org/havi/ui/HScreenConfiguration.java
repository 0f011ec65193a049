package org.havi.ui;

import java.awt.Dimension;
import java.util.Iterator;
import java.util.Map;

/**
 * A configuration is described by its own copy of a config template: preference 8 is the pixel
 * resolution, 7 the pixel aspect ratio, 9 the screen area, 4 interlacing and 5 flicker filtering.
 */
public abstract class HScreenConfiguration {

	HScreenConfigTemplate m_template;

	HScreenConfiguration(HScreenConfigTemplate template) {
		m_template = (HScreenConfigTemplate) template.clone();
	}

	/**
	 * Applies the given template over this configuration: every preference it sets with a priority
	 * other than DONT_CARE replaces this configuration's entry; DONT_CARE entries leave it alone.
	 */
	void setHScreenConfiguration(HScreenConfigTemplate template) {
		Iterator it = template.m_priorities.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			if (((Integer) entry.getValue()).intValue() == HScreenConfigTemplate.DONT_CARE) {
				continue;
			}
			m_template.m_priorities.put(entry.getKey(), entry.getValue());
			if (template.m_preferences.containsKey(entry.getKey())) {
				m_template.m_preferences.put(entry.getKey(), template.m_preferences.get(entry.getKey()));
			}
		}
	}

	public Dimension getPixelResolution() {
		Dimension d = (Dimension) m_template.m_preferences.get(new Integer(HScreenConfigTemplate.PIXEL_RESOLUTION));
		return (d == null) ? null : new Dimension(d);
	}

	public Dimension getPixelAspectRatio() {
		Dimension d = (Dimension) m_template.m_preferences.get(new Integer(HScreenConfigTemplate.PIXEL_ASPECT_RATIO));
		return (d == null) ? null : new Dimension(d);
	}

	public HScreenRectangle getScreenArea() {
		HScreenRectangle r = (HScreenRectangle) m_template.m_preferences.get(new Integer(HScreenConfigTemplate.SCREEN_RECTANGLE));
		if (r == null) {
			return new HScreenRectangle(0.0F, 0.0F, 1.0F, 1.0F);
		}
		return new HScreenRectangle(r.x, r.y, r.width, r.height);
	}

	public boolean getFlickerFilter() {
		return isOn(HScreenConfigTemplate.FLICKER_FILTERING);
	}

	public boolean getInterlaced() {
		return isOn(HScreenConfigTemplate.INTERLACED_DISPLAY);
	}

	private boolean isOn(int pref) {
		int priority = m_template.getPreferencePriority(pref);
		return (priority == HScreenConfigTemplate.REQUIRED) || (priority == HScreenConfigTemplate.PREFERRED);
	}
}
