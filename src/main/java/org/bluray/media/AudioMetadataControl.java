package org.bluray.media;

import javax.media.Control;

/**
 * Control of the audio metadata processing.
 */
public interface AudioMetadataControl extends Control {
}
