package org.bluray.ui;

import org.havi.ui.HVideoConfigTemplate;

/**
 * Video configuration template with the Blu-ray preference KEEP_RESOLUTION.
 */
public class BDVideoConfigTemplate extends HVideoConfigTemplate {

	/** Preference: keep the video resolution when the graphics configuration changes. */
	public static final int KEEP_RESOLUTION = 16;

	public BDVideoConfigTemplate() {
		super();
	}
}
