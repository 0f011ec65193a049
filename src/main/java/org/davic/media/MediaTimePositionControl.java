package org.davic.media;

import javax.media.Control;

/**
 * Control of the media time position.
 */
public interface MediaTimePositionControl extends Control {
}
