package org.havi.ui;

/**
 * Also takes preference 16 (keep resolution), which the video device sets with an object.
 */
public class HVideoConfigTemplate extends HScreenConfigTemplate {

	public HVideoConfigTemplate() {
	}

	boolean isPreferenceWithObj(int pref) {
		return (pref == 16) || super.isPreferenceWithObj(pref);
	}
}
