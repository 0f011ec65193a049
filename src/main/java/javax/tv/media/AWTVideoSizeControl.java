package javax.tv.media;

import javax.media.Control;

/**
 * Control of the size and position of the video in AWT coordinates.
 */
public interface AWTVideoSizeControl extends Control {
}
