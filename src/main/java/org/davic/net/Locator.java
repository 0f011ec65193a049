package org.davic.net;

/**
 * A locator held as its URL text.
 */
public class Locator implements javax.tv.locator.Locator {
	protected String m_strUrl;

	public Locator(String url) {
		m_strUrl = url;
	}

	public String toExternalForm() {
		return m_strUrl;
	}

	public String toString() {
		return m_strUrl;
	}
}
