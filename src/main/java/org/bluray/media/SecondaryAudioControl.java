/*
 * Control that selects the secondary audio stream by number as well as by language.
 */
package org.bluray.media;

import org.davic.media.AudioLanguageControl;

/**
 * Selects the secondary audio stream.
 */
public interface SecondaryAudioControl extends AudioLanguageControl {

	public int getCurrentStreamNumber();

	public int[] listAvailableStreamNumbers();

	public void selectStreamNumber(int num) throws StreamNotAvailableException;
}
