package org.bluray.ti;

import javax.tv.service.SIRetrievable;
import javax.tv.service.navigation.ServiceComponent;

/**
 * A play item of a playlist.
 */
public interface PlayItem extends SIRetrievable {
	public ServiceComponent[] getComponents();
}
