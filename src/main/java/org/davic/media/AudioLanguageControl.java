package org.davic.media;

/**
 * Selects the audio stream by its language.
 */
public interface AudioLanguageControl extends LanguageControl {
}
