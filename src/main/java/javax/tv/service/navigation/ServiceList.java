package javax.tv.service.navigation;

import javax.tv.service.Service;

/**
 * A list of services.
 */
public interface ServiceList {
	public int size();

	public Service getService(int index);
}
