package javax.tv.service.navigation;

import java.util.EventObject;

import javax.tv.service.SIChangeType;

/**
 * Tells that a component of the service described by the source ServiceDetails changed.
 */
public class ServiceComponentChangeEvent extends EventObject {
	private SIChangeType m_oType;
	private ServiceComponent m_oComponent;

	public ServiceComponentChangeEvent(ServiceDetails details, SIChangeType type, ServiceComponent component) {
		super(details);
		m_oType = type;
		m_oComponent = component;
	}

	public SIChangeType getChangeType() {
		return m_oType;
	}

	public ServiceComponent getServiceComponent() {
		return m_oComponent;
	}
}
