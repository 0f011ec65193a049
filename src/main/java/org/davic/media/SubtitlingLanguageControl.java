package org.davic.media;

/**
 * Selects the subtitle stream by its language and switches subtitles.
 */
public interface SubtitlingLanguageControl extends LanguageControl {

	public boolean isSubtitlingOn();

	public boolean setSubtitling(boolean on);
}
