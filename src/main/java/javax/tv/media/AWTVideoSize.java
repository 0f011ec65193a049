package javax.tv.media;

import java.awt.Rectangle;

/**
 * The part of the source video that is shown and the AWT rectangle it is shown in.
 */
public class AWTVideoSize {
	private Rectangle m_source;
	private Rectangle m_destination;

	public AWTVideoSize(Rectangle source, Rectangle destination) {
		m_source = source;
		m_destination = destination;
	}

	public Rectangle getSource() {
		return m_source;
	}

	public Rectangle getDestination() {
		return m_destination;
	}

	public float getXScale() {
		return (float) m_destination.width / m_source.width;
	}

	public float getYScale() {
		return (float) m_destination.height / m_source.height;
	}

	public String toString() {
		return "AWTVideoSize[source=" + m_source + ", destination=" + m_destination + "]";
	}
}
