package javax.tv.service.selection;

import java.util.EventObject;

/**
 * Base of the events that a ServiceContext sends to its listeners.
 */
public class ServiceContextEvent extends EventObject {
	public ServiceContextEvent(ServiceContext source) {
		super(source);
	}

	public ServiceContext getServiceContext() {
		return (ServiceContext) getSource();
	}
}
