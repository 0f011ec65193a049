package org.dvb.media;

import javax.media.Control;

/**
 * Control of the presentation of the video.
 */
public interface VideoPresentationControl extends Control {
}
