package org.davic.media;

import javax.media.Control;

/**
 * Control that notifies listeners when a media time is reached.
 */
public interface MediaTimeEventControl extends Control {
}
