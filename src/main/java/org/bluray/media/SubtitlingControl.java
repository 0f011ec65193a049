/*
 * Control of subtitles that picks the stream by number or language, reports its coding, and reads
 * or sets the text subtitle style and the picture-in-picture subtitle mode.
 */
package org.bluray.media;

import org.bluray.ti.CodingType;
import org.davic.media.SubtitlingLanguageControl;
import org.dvb.media.SubtitlingEventControl;

/**
 * Selects the subtitle stream, its style and its picture-in-picture mode.
 */
public interface SubtitlingControl extends SubtitlingLanguageControl, SubtitlingEventControl {

	public int getCurrentStreamNumber();

	public int[] listAvailableStreamNumbers();

	public void selectStreamNumber(int num) throws StreamNotAvailableException;

	public void selectSubtitle(int subtitle) throws StreamNotAvailableException;

	public CodingType getCurrentSubtitleType();

	/**
	 * Style access declares failure for a current stream that is not a text subtitle, or for a
	 * style that is unavailable.
	 */
	public int getSubtitleStyle() throws TextSubtitleNotAvailableException, SubtitleStyleNotAvailableException;

	public void setSubtitleStyle(int style) throws TextSubtitleNotAvailableException,
		SubtitleStyleNotAvailableException;

	public boolean isPipSubtitleMode();

	public boolean setPipSubtitleMode(boolean mode);
}
