package org.bluray.media;

import javax.media.Control;

/**
 * Control that reports user operation mask changes.
 */
public interface UOMaskTableControl extends Control {
}
