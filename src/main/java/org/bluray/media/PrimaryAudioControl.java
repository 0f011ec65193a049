/*
 * Control that selects the primary audio stream by number as well as by language, also extending
 * AudioControl.
 */
package org.bluray.media;

import org.davic.media.AudioLanguageControl;

/**
 * Selects the primary audio stream.
 */
public interface PrimaryAudioControl extends AudioLanguageControl, AudioControl {

	public int getCurrentStreamNumber();

	public int[] listAvailableStreamNumbers();

	public void selectStreamNumber(int num) throws StreamNotAvailableException;
}
