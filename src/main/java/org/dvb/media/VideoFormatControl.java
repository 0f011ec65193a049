package org.dvb.media;

import javax.media.Control;

/**
 * Control that reports the format of the video.
 */
public interface VideoFormatControl extends Control {
}
