/*
 * Holds a set of screen configuration preferences, each with a priority, plus an optional object
 * for some of them. Priorities and objects sit in two HashMaps keyed by the boxed preference
 * number. Keys 1–5 are flags without an object and keys 6–9 carry one. isValid rejects
 * contradictory required settings, and matchScore rates a configuration against the flicker,
 * interlace, aspect ratio and resolution preferences. clone copies both maps, so a clone can be
 * changed without affecting the original.
 */
package org.havi.ui;

import java.util.HashMap;

public abstract class HScreenConfigTemplate implements Cloneable {

	/**
	 * PRIORITY_FIRST and PRIORITY_LAST bound checkPriority, so only the five priorities from
	 * REQUIRED to REQUIRED_NOT are accepted.
	 */
	static final int PRIORITY_FIRST = 1;

	public static final int REQUIRED = 1;

	public static final int PREFERRED = 2;

	public static final int DONT_CARE = 3;

	public static final int PREFERRED_NOT = 4;

	public static final int REQUIRED_NOT = 5;

	static final int PRIORITY_LAST = 5;

	public static final int ZERO_BACKGROUND_IMPACT = 1;

	public static final int ZERO_GRAPHICS_IMPACT = 2;

	public static final int ZERO_VIDEO_IMPACT = 3;

	public static final int INTERLACED_DISPLAY = 4;

	public static final int FLICKER_FILTERING = 5;

	public static final int VIDEO_GRAPHICS_PIXEL_ALIGNED = 6;

	public static final int PIXEL_ASPECT_RATIO = 7;

	public static final int PIXEL_RESOLUTION = 8;

	public static final int SCREEN_RECTANGLE = 9;

	/**
	 * Both maps are keyed by Integer preference; m_preferences is filled only for keys 6–9, and an
	 * unset key means no object.
	 */
	protected HashMap m_preferences = new HashMap();
	protected HashMap m_priorities = new HashMap();

	boolean isPreferenceWithObj(int pref) {
		return (pref == VIDEO_GRAPHICS_PIXEL_ALIGNED) || (pref == PIXEL_ASPECT_RATIO) || (pref == PIXEL_RESOLUTION)
				|| (pref == SCREEN_RECTANGLE);
	}

	boolean isPreferenceWithoutObj(int pref) {
		return (pref == ZERO_GRAPHICS_IMPACT) || (pref == ZERO_BACKGROUND_IMPACT) || (pref == ZERO_VIDEO_IMPACT)
				|| (pref == INTERLACED_DISPLAY) || (pref == FLICKER_FILTERING);
	}

	/**
	 * Records only a priority; keys outside 1–5 or priorities outside 1–5 throw
	 * IllegalArgumentException.
	 */
	public void setPreference(int pref, int priority) {
		if (!isPreferenceWithoutObj(pref)) {
			throw new IllegalArgumentException(
					"invalid preference to setPreference(int, int)");
		}
		checkPriority(priority);

		Integer prefInteger = new Integer(pref);
		Integer priorityInteger = new Integer(priority);

		this.m_priorities.put(prefInteger, priorityInteger);
	}

	/**
	 * The object is stored even when null and replaces any earlier object for the same key.
	 */
	public void setPreference(int pref, Object prefObj, int priority) {
		if (!isPreferenceWithObj(pref)) {
			throw new IllegalArgumentException(
					"invalid preference to setPreference(int, Object, int)");
		}
		checkPriority(priority);

		Integer prefInteger = new Integer(pref);
		Integer priorityInteger = new Integer(priority);

		this.m_preferences.put(prefInteger, prefObj);
		this.m_priorities.put(prefInteger, priorityInteger);
	}

	/**
	 * Keys 1–9 are accepted and others throw; a key never set reports DONT_CARE.
	 */
	public int getPreferencePriority(int pref) {
		if ((!isPreferenceWithoutObj(pref))
				&& (!isPreferenceWithObj(pref)) && (pref != VIDEO_GRAPHICS_PIXEL_ALIGNED)) {
			throw new IllegalArgumentException(
					"invalid preference to getPreferencePriority(int)");
		}

		Integer prefInteger = new Integer(pref);
		Object ret = this.m_priorities.get(prefInteger);
		if (ret == null) {
			return DONT_CARE;
		}
		return ((Integer) ret).intValue();
	}

	/**
	 * Only keys 6–9 are accepted; returns null when no object was set.
	 */
	public Object getPreferenceObject(int pref) {
		if (!isPreferenceWithObj(pref)) {
			throw new IllegalArgumentException(
					"invalid preference to getPreferencePriority(int)");
		}

		Integer prefInteger = new Integer(pref);
		return this.m_preferences.get(prefInteger);
	}

	private void checkPriority(int priority) {
		if ((priority < PRIORITY_FIRST) || (priority > PRIORITY_LAST)) {

			throw new IllegalArgumentException("unknown priority");
		}
	}

	/**
	 * Scores one preference: an unmet REQUIRED or a met REQUIRED_NOT gives -100000, a met
	 * PREFERRED gives +1, a met PREFERRED_NOT gives -1, and every other case gives 0.
	 */
	int matchScoreOnePreference(int priority, boolean is) {
		switch (priority) {
		case REQUIRED:
			if (!is)
				return -100000;
			break;
		case PREFERRED:
			if (is)
				return 1;
			break;
		case PREFERRED_NOT:
			if (is)
				return -1;
			break;
		case REQUIRED_NOT:
			if (is)
				return -100000;
			break;
		}
		return 0;
	}

	/**
	 * Only four preferences count, and DONT_CARE ones are skipped. Example: flicker PREFERRED and
	 * met, plus interlace REQUIRED and met, sums to 1, so the result is 101. Any failed
	 * requirement drives the sum far below -100, so the result is -1.
	 */
	int matchScore(HScreenConfiguration config) {
		int score = 0;

		int priority = getPreferencePriority(FLICKER_FILTERING);

		if (priority != DONT_CARE) {
			score += matchScoreOnePreference(priority,
					config.getFlickerFilter());
		}

		priority = getPreferencePriority(INTERLACED_DISPLAY);
		if (priority != DONT_CARE) {
			score += matchScoreOnePreference(priority,
					config.getInterlaced());
		}

		priority = getPreferencePriority(PIXEL_ASPECT_RATIO);
		if (priority != DONT_CARE) {
			score += matchScoreOnePreference(priority,
					config.getPixelAspectRatio().equals(
							getPreferenceObject(PIXEL_ASPECT_RATIO)));
		}

		priority = getPreferencePriority(PIXEL_RESOLUTION);
		if (priority != DONT_CARE)
			score += matchScoreOnePreference(priority,
					config.getPixelResolution().equals(
							getPreferenceObject(PIXEL_RESOLUTION)));
		if (score < -100)
			return -1;
		return score + 100;
	}

	/**
	 * Rejects flicker filtering and interlacing that are required in opposite directions, and a
	 * required or required-not screen rectangle that contradicts full screen (1.0 x 1.0).
	 */
	boolean isValid() {
		if ((getPreferencePriority(FLICKER_FILTERING) == REQUIRED)
				&& (getPreferencePriority(INTERLACED_DISPLAY) == REQUIRED_NOT)) {
			return false;
		}
		if ((getPreferencePriority(FLICKER_FILTERING) == REQUIRED_NOT)
				&& (getPreferencePriority(INTERLACED_DISPLAY) == REQUIRED)) {
			return false;
		}
		int pPriority = getPreferencePriority(SCREEN_RECTANGLE);

		// A rectangle priority with a null object passes unchecked.
		if ((pPriority == REQUIRED) || (pPriority == REQUIRED_NOT)) {
			Object o = getPreferenceObject(SCREEN_RECTANGLE);
			if (o != null) {
				HScreenRectangle rect = (HScreenRectangle) o;

				if ((pPriority == REQUIRED)
						&& ((rect.width != 1.0F) || (rect.height != 1.0F))) {
					return false;
				}
				if ((pPriority == REQUIRED_NOT) && (rect.width == 1.0F)
						&& (rect.height == 1.0F)) {
					return false;
				}
			}
		}

		pPriority = getPreferencePriority(PIXEL_ASPECT_RATIO);

		if (((pPriority == REQUIRED) || (pPriority == REQUIRED_NOT))
				&& (getPreferenceObject(PIXEL_ASPECT_RATIO) != null)) {
		}

		pPriority = getPreferencePriority(PIXEL_RESOLUTION);

		if ((pPriority == REQUIRED) || (pPriority == REQUIRED_NOT)) {
			getPreferenceObject(PIXEL_RESOLUTION);
		}

		return true;
	}

	/**
	 * Clones the maps but not the preference objects inside them; because the class implements
	 * Cloneable, super.clone is not expected to throw.
	 */
	protected Object clone() {
		try {
			HScreenConfigTemplate n = (HScreenConfigTemplate) super.clone();
			n.m_preferences = (HashMap) this.m_preferences.clone();
			n.m_priorities = (HashMap) this.m_priorities.clone();
			return n;
		} catch (CloneNotSupportedException exception) {
		}
		throw new InternalError();
	}
}
