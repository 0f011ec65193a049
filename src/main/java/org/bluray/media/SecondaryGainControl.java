package org.bluray.media;

import javax.media.GainControl;

/**
 * Gain of the secondary audio.
 */
public interface SecondaryGainControl extends GainControl {
}
