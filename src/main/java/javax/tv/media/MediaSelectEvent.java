package javax.tv.media;

import java.util.EventObject;

import javax.media.Controller;
import javax.tv.locator.Locator;

/**
 * Base of the events that report the end of a media selection; the source is the controller.
 */
public abstract class MediaSelectEvent extends EventObject {
	private Locator[] m_selection;

	public MediaSelectEvent(Controller source, Locator[] selection) {
		super(source);
		m_selection = selection;
	}

	public Locator[] getSelection() {
		return m_selection;
	}
}
