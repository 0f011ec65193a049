package org.bluray.media;

import javax.media.GainControl;

/**
 * Gain of the mixed audio output.
 */
public interface OverallGainControl extends GainControl {
}
