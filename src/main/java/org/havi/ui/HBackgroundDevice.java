/*
 * Builds one still-image background configuration per configuration of the default graphics
 * device, copying each graphics template's preferences and priorities so the two lists line up by
 * index. getBestConfiguration scores these configurations against templates.
 * setBackgroundConfiguration swaps the current one after a reservation check and a check against
 * the current video, and notifies screen configuration listeners only when the value actually
 * changes.
 */
package org.havi.ui;

import com.cl.bdj.appmanager.MainXletContext;

import org.havi.ui.event.HScreenConfigurationEvent;

/**
 * Offers a still image background configuration for each resolution of the default graphics
 * device; the first (1920x1080) is current at start.
 */
public class HBackgroundDevice extends HScreenDevice {

	private HBackgroundConfiguration[] m_configurations;

	private HBackgroundConfiguration m_currentConfiguration;

	/**
	 * Reads the default graphics device's configuration list, so that device must already exist.
	 */
	HBackgroundDevice() {
		HGraphicsConfiguration[] gcs = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice().getConfigurations();
		m_configurations = new HBackgroundConfiguration[gcs.length];
		for (int i = 0; i < gcs.length; i++) {
			HBackgroundConfigTemplate t = new HBackgroundConfigTemplate();
			// Copies the map entries rather than sharing the maps, so later changes to a graphics
			// template's maps do not reach the background template.
			t.m_preferences.putAll(gcs[i].m_template.m_preferences);
			t.m_priorities.putAll(gcs[i].m_template.m_priorities);
			m_configurations[i] = new HStillImageBackgroundConfiguration(this, t);
		}
		m_currentConfiguration = m_configurations[0];
	}

	public HBackgroundConfiguration getCurrentConfiguration() {
		return m_currentConfiguration;
	}

	public HBackgroundConfiguration getBestConfiguration(HBackgroundConfigTemplate template) {
		return getBestConfiguration(new HBackgroundConfigTemplate[] { template });
	}

	/**
	 * The first valid template with a match decides; ties keep the earlier configuration. Null
	 * when nothing matches.
	 */
	public HBackgroundConfiguration getBestConfiguration(HBackgroundConfigTemplate[] templates) {
		for (int i = 0; i < templates.length; i++) {
			if (templates[i].isValid()) {
				// Starting at -1 lets a configuration scoring 0 still win; a later one replaces it
				// only with a strictly higher score, so scores 2, 5, 5 pick the second
				// configuration.
				int bestScore = -1;
				HBackgroundConfiguration bestConfig = null;
				for (int j = 0; j < m_configurations.length; j++) {
					int score = templates[i].matchScore(m_configurations[j]);
					if (score > bestScore) {
						bestScore = score;
						bestConfig = m_configurations[j];
					}
				}
				// If no configuration scored above -1, the loop moves on to the next template.
				if (bestConfig != null) {
					return bestConfig;
				}
			}
		}
		return null;
	}

	public boolean setBackgroundConfiguration(HBackgroundConfiguration hbc)
			throws SecurityException, HPermissionDeniedException, HConfigurationException {
		return setBackgroundConfiguration(hbc, false);
	}

	/**
	 * With force, no reservation is needed, as for the player's resolution change.
	 */
	public boolean setBackgroundConfiguration(HBackgroundConfiguration hbc, boolean force)
			throws SecurityException, HPermissionDeniedException, HConfigurationException {
		// The reservation check comes before the null check, so an unreserved caller gets
		// HPermissionDeniedException even when passing null.
		if (!force && getReserver() != MainXletContext.getCurrentContext()) {
			throw new HPermissionDeniedException("Background Configuration can't be set");
		}
		if (hbc == null) {
			throw new NullPointerException("null configuration");
		}
		// Runs before the swap, so if it throws, the current configuration stays unchanged.
		checkCurrentVideo(hbc);
		// Setting the same configuration again still returns true but sends no event.
		if (m_currentConfiguration != hbc) {
			m_currentConfiguration = hbc;
			notifyScreenConfigurationListeners(new HScreenConfigurationEvent(this));
		}
		return true;
	}
}
