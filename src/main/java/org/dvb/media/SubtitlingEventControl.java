package org.dvb.media;

import javax.media.Control;

/**
 * Control that reports subtitle availability and selection.
 */
public interface SubtitlingEventControl extends Control {

	public void addSubtitleListener(SubtitleListener listener);

	public void removeSubtitleListener(SubtitleListener listener);
}
