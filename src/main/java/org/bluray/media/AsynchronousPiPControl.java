package org.bluray.media;

import javax.media.Control;

/**
 * Control of asynchronous picture-in-picture playback.
 */
public interface AsynchronousPiPControl extends Control {
}
