/*
 * Abstract service-information manager whose createInstance builds a new SIManagerImp on every
 * call. It stores that object as the latest instance and appends it to a static array of every
 * instance created so far. The abstract methods are what that implementation supplies: service
 * lookup and filtering, interest registration, transports, rating dimensions, preferred language
 * and SIRequest-based retrievals.
 */
package javax.tv.service;

import com.cl.bdj.titleinfo.SIManagerImp;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.navigation.ServiceFilter;
import javax.tv.service.navigation.ServiceList;
import javax.tv.service.transport.Transport;

public abstract class SIManager{
 
    /**
     * Most recently created implementation; overwritten on each createInstance call.
     */
    private static SIManagerImp s_instance = null;
    /**
     * Grows by exactly one element per createInstance call.
     */
    private static SIManagerImp[] s_aoSIManagerImp = null;
    

    protected SIManager() {
    }

	public static SIManager createInstance(){
            s_instance = new SIManagerImp();
            if(s_aoSIManagerImp == null){
                s_aoSIManagerImp = new SIManagerImp[1];
                s_aoSIManagerImp[0] = new SIManagerImp();
                s_aoSIManagerImp[0] = s_instance;
            }else{
                // Example: with two stored instances, a three-slot array is built, both are copied
                // over and the new instance goes into slot 2.
                SIManagerImp[] oTmpSIManagerImp = new SIManagerImp[s_aoSIManagerImp.length + 1];
                for (int ii = 0; ii < s_aoSIManagerImp.length; ++ii) {
                    oTmpSIManagerImp[ii] = new SIManagerImp();
                    oTmpSIManagerImp[ii] = s_aoSIManagerImp[ii];
                }
                oTmpSIManagerImp[oTmpSIManagerImp.length-1] = s_instance;
                s_aoSIManagerImp = oTmpSIManagerImp;
            }
            return s_instance;
	}

  public abstract Service getService(Locator locator)  throws InvalidLocatorException;

  public abstract ServiceList filterServices(ServiceFilter serviceFilter);

  public abstract void registerInterest(Locator locator, boolean notify) throws InvalidLocatorException;

  public abstract Transport[] getTransports();

  public abstract String[] getSupportedDimensions();

  public abstract RatingDimension getRatingDimension(String dimensionName) throws SIException;

  public abstract String getPreferredLanguage();

  public abstract SIRequest retrieveSIElement(Locator locator, SIRequestor requestor) throws InvalidLocatorException;

  public abstract SIRequest retrieveServiceDetails(Locator locator, SIRequestor requestor) throws InvalidLocatorException, SecurityException;

  public abstract void setPreferredLanguage(String language);

  public abstract SIRequest retrieveProgramEvent(Locator locator, SIRequestor requestor) throws InvalidLocatorException;

}
