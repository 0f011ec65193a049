package javax.tv.service.navigation;

import java.util.EventListener;

public interface ServiceComponentChangeListener extends EventListener {
	/**
	 * Receives ServiceComponentChangeEvents from the ServiceDetails it was added to.
	 */
	public void notifyChange(ServiceComponentChangeEvent event);
}
