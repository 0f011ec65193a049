/*
 * Keeps scene preferences in two maps keyed by the boxed preference id, one holding the requested
 * object and one holding its priority. setPreference writes both maps together, and setting the
 * same id again overwrites both entries. The id constants are single bits, but each id is stored
 * as its own key and is never combined.
 */
package org.havi.ui;

import java.util.HashMap;

/**
 * Preferences for the creation of an HScene. A preference that was never set reads as
 * UNNECESSARY with a null object.
 */
public class HSceneTemplate {

	public static final int REQUIRED = 0x01;

	public static final int PREFERRED = 0x02;

	public static final int UNNECESSARY = 0x03;

	public static final int GRAPHICS_CONFIGURATION = 0x00;

	public static final int SCENE_PIXEL_DIMENSION = 0x01;

	public static final int SCENE_PIXEL_LOCATION = 0x02;

	public static final int SCENE_SCREEN_DIMENSION = 0x04;

	public static final int SCENE_SCREEN_LOCATION = 0x08;

	private HashMap m_preferences = new HashMap();

	private HashMap m_priorities = new HashMap();

	public HSceneTemplate() {
	}

	public void setPreference(int preference, Object object, int priority) {
		m_preferences.put(new Integer(preference), object);
		m_priorities.put(new Integer(preference), new Integer(priority));
	}

	public Object getPreferenceObject(int preference) {
		return m_preferences.get(new Integer(preference));
	}

	public int getPreferencePriority(int preference) {
		Object priority = m_priorities.get(new Integer(preference));
		// With no priority entry, the method returns UNNECESSARY; calling intValue on the missing
		// value would throw NullPointerException.
		if (priority == null) {
			return UNNECESSARY;
		}
		return ((Integer) priority).intValue();
	}
}
