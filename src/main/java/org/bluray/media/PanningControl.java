package org.bluray.media;

import javax.media.Control;

/**
 * Control of the audio panning.
 */
public interface PanningControl extends Control {
}
