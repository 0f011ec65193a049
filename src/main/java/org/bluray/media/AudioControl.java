package org.bluray.media;

import javax.media.Control;

/**
 * Control of an audio stream.
 */
public interface AudioControl extends Control {
}
