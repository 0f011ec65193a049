package org.bluray.media;

import javax.media.Control;

/**
 * Control of the angle of the current playlist.
 */
public interface AngleControl extends Control {
}
