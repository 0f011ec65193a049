/*
 * Describes one service: its type, long name, locator, delivery system, CA system ids, whether it
 * is free, and its update time.
 */
package javax.tv.service.navigation;

import java.util.Date;

import javax.tv.locator.Locator;
import javax.tv.service.SIRequest;
import javax.tv.service.SIRequestor;
import javax.tv.service.SIRetrievable;
import javax.tv.service.Service;
import javax.tv.service.ServiceInformationType;
import javax.tv.service.ServiceType;
import javax.tv.service.guide.ProgramSchedule;

/**
 * Descriptive information about a service.
 */
public interface ServiceDetails extends SIRetrievable {
	/**
	 * The description and the components are fetched asynchronously. Each call returns an
	 * SIRequest the caller can cancel and takes an SIRequestor that is handed the result or a
	 * failure type.
	 */
	public SIRequest retrieveServiceDescription(SIRequestor requestor);

	public ServiceType getServiceType();

	public SIRequest retrieveComponents(SIRequestor requestor);

	public ProgramSchedule getProgramSchedule();

	public String getLongName();

	public Service getService();

	/**
	 * Listeners registered here receive ServiceComponentChangeEvents for this service's
	 * components.
	 */
	public void addServiceComponentChangeListener(ServiceComponentChangeListener listener);

	public void removeServiceComponentChangeListener(ServiceComponentChangeListener listener);

	public DeliverySystemType getDeliverySystemType();

	public Locator getLocator();

	public ServiceInformationType getServiceInformationType();

	public int[] getCASystemIDs();

	public boolean isFree();

	public Date getUpdateTime();
}
