package org.bluray.media;

import javax.media.Control;

/**
 * Control that reports user operation mask changes.
 */
public interface UOMaskTableControl extends Control {
	public boolean[] getMaskedUOTable();
	public void addUOMaskTableEventListener(UOMaskTableListener listener);
	public void removeUOMaskTableEventListener(UOMaskTableListener listener);
}
