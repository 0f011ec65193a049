package org.bluray.ti;

import javax.tv.locator.Locator;
import javax.tv.service.SIRetrievable;

/**
 * A playlist of the disc.
 */
public interface PlayList extends SIRetrievable {
	public PlayItem[] getPlayItems();

	/**
	 * The playlist file name without its ".mpls" extension, e.g. "00001".
	 */
	public String getFileName();

	public Locator getLocator();
}
