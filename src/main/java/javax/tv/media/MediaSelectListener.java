package javax.tv.media;

import java.util.EventListener;

/**
 * Receives MediaSelectEvents.
 */
public interface MediaSelectListener extends EventListener {
	/**
	 * Receives either a MediaSelectSucceededEvent or a MediaSelectFailedEvent.
	 */
	public void selectionComplete(MediaSelectEvent event);
}
