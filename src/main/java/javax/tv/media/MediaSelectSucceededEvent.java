package javax.tv.media;

import javax.media.Controller;
import javax.tv.locator.Locator;

/**
 * Posted when a media selection has succeeded.
 */
public class MediaSelectSucceededEvent extends MediaSelectEvent {
	public MediaSelectSucceededEvent(Controller source, Locator[] selection) {
		super(source, selection);
	}
}
