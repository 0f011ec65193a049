package org.dvb.media;

/**
 * Control of the presentation of the background video.
 */
public interface BackgroundVideoPresentationControl extends VideoPresentationControl {
}
