package org.bluray.ti;

import javax.tv.service.Service;

/**
 * A title of the disc.
 */
public interface Title extends Service {
	public PlayList[] getPlayLists();
}
