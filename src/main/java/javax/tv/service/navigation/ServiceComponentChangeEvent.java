package javax.tv.service.navigation;

import java.util.EventObject;

import javax.tv.service.SIChangeType;

/**
 * Tells that a component of the service described by the source ServiceDetails changed.
 */
public class ServiceComponentChangeEvent extends EventObject {
	public ServiceComponentChangeEvent(ServiceDetails details, SIChangeType type, ServiceComponent component) {
		super(details);
	}
}
