package com.cl.bdj.titleinfo;

import com.cl.bdj.event.BDJEventQueue;
import com.cl.bdj.event.BDJUserEventObject;
import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.util.StringUtil;

import java.util.Vector;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.RatingDimension;
import javax.tv.service.ReadPermission;
import javax.tv.service.SIException;
import javax.tv.service.SIManager;
import javax.tv.service.SIRequest;
import javax.tv.service.SIRequestFailureType;
import javax.tv.service.SIRequestor;
import javax.tv.service.SIRetrievable;
import javax.tv.service.Service;
import javax.tv.service.navigation.ServiceFilter;
import javax.tv.service.navigation.ServiceList;
import javax.tv.service.transport.Transport;

import org.bluray.net.BDLocator;

/**
 * The implementation of javax.tv.service.SIManager.
 */
public class SIManagerImp extends SIManager {
	/**
	 * Built once in the constructor; filterServices with a null filter returns these same TitleImp
	 * objects.
	 */
	private TitleImp[] m_aoTitleList = null;
	private String m_strPreferLanguage = null;
	private static final int THREAD_EVENT_QUEUE = 0;
	private static final int CHECK_SUCCESS = 1;
	private static final int ERROR = -1;
	private static final int DATA_UNAVAIL = -2;
	/**
	 * Stream-type codes passed to setStreamType for the "V1", "A1", "P", "V2" and "A2" component
	 * tags.
	 */
	private static final int PRIMARY_VIDEO = 1;
	private static final int PRIMARY_AUDIO = 2;
	private static final int PG = 3;
	private static final int SECONDARY_VIDEO = 5;
	private static final int SECONDARY_AUDIO = 6;
	/**
	 * Shared by every request of every instance: a new request clears s_bIsExecute, and the
	 * request that a cancel drops clears s_bIsCancel.
	 */
	static boolean s_bIsCancel = false;
	static boolean s_bIsExecute = false;

	/**
	 * Construct the SIManagerImp instance.
	 */
	public SIManagerImp() {
		// ERROR (-1) aborts construction; a count of 0 gives an empty title list.
		int nTitleCNT = BDJTitleInfoHelper.getTitleCountFromC();
		if (ERROR == nTitleCNT) {
			throw new TitleInfoError();
		}
		m_aoTitleList = new TitleImp[nTitleCNT];
		// Titles are numbered from 1, so entry i - 1 holds title i; a count of 3 gives titles 1, 2
		// and 3.
		for (int i = 1; i < nTitleCNT + 1; i++) {
			m_aoTitleList[i - 1] = new TitleImp(i);
		}
	}

	/**
	 * see {@link javax.tv.service.SIManager#getService}.
	 * 
	 * @param locator
	 *            the locator associated with the service
	 * @exception InvalidLocatorException
	 * @return the Service requested
	 */
	public Service getService(Locator locator) throws InvalidLocatorException,
			NullPointerException {
		if (locator == null) {
			throw new NullPointerException();
		}

		Service oService = null;
		BDLocator oBDLocator = null;
		// Casting
		try {
			// Parsing comes before the permission check, so a malformed locator throws
			// InvalidLocatorException without ReadPermission being checked.
			oBDLocator = new BDLocator(locator.toExternalForm());
		} catch (org.davic.net.InvalidLocatorException e) {
			throw new InvalidLocatorException(locator);
		}

		// Check permission
		ReadPermission permission = new ReadPermission(locator);
		System.getSecurityManager().checkPermission(permission);

		int iTitNum = oBDLocator.getTitleNumber();
		int iPlayListId = oBDLocator.getPlayListId();

		// Title numbers below 0 are rejected. Each call returns a new TitleImp, not an entry of
		// the cached list.
		if (-1 < iTitNum) {
			oService = new TitleImp(iTitNum);
			// -1 means no playlist specified
			if (iPlayListId != -1) {
				((TitleImp) oService).setDefaultPlayListID(iPlayListId);
			}
		} else {
			throw new InvalidLocatorException(locator);
		}

		return oService;
	}

	/**
	 * see {@link javax.tv.service.SIManager#filterServices}.
	 * 
	 * @param filter
	 *            a predefined ServiceFilter instance
	 * @return the ServiceList that matched the filter
	 */
	public ServiceList filterServices(ServiceFilter filter) {
		// See if there is any filter provided
		if (null == filter) {
			return (new ServiceListImp(m_aoTitleList));
		} else {
			Vector<Object> oFilterList = new Vector<>();
			// The title count is queried again on each loop test, and the filter sees new TitleImp
			// objects, not the cached ones. A changed count shows up here but not in the
			// unfiltered result.
			for (int i = 1; i < BDJTitleInfoHelper.getTitleCountFromC() + 1; i++) {
				TitleImp oTitle = new TitleImp(i);
				if (filter.accept(oTitle)) {
					oFilterList.add(oTitle);
				}
			}
			TitleImp[] oTitleList = new TitleImp[oFilterList.size()];
			oFilterList.copyInto(oTitleList);
			return (new ServiceListImp(oTitleList));
		}
	}

	/**
	 * see {@link javax.tv.service.SIManager#registerInterest}.
	 * 
	 * @param locator
	 *            the locator associated with the service
	 * @param notify
	 *            if the SIM should notify the app about a service matching the
	 *            QueryLocator
	 * @exception InvalidLocatorException
	 */
	public void registerInterest(Locator locator, boolean notify)
			throws InvalidLocatorException {

		if (locator == null) {
			throw new NullPointerException();
		}

		// Validate the locator
		try {
			// The parsed locator is discarded; only its validity and the read permission are
			// checked, and nothing is recorded.
			new BDLocator(locator.toExternalForm());
		} catch (org.davic.net.InvalidLocatorException e) {

			throw new InvalidLocatorException(locator);
		}

		// Check permission
		ReadPermission permission = new ReadPermission(locator);
		System.getSecurityManager().checkPermission(permission);
	}

	/**
	 * see {@link javax.tv.service.SIManager#getTransports}.
	 * 
	 * @return an array of supported transport.
	 */
	public Transport[] getTransports() {
		Transport[] ret = new Transport[1];
		// Exactly one transport is always reported.
		ret[0] = new TransportImp("BD_ROM");
		return ret;
	}

	/**
	 * see {@link javax.tv.service.SIManager#getSupportedDimensions}.
	 * 
	 * @return an String array as the supported dimension
	 */
	public String[] getSupportedDimensions() {
		String[] strTemp = new String[1];
		strTemp[0] = "BD_ROM_PARENTAL_LOCK";
		return strTemp;
	}

	/**
	 * see {@link javax.tv.service.SIManager#getRatingDimension}.
	 * 
	 * @return the RatingDimension that matches dimensionName
	 * @exception SIException
	 */
	public RatingDimension getRatingDimension(String dimensionName)
			throws SIException {
		// A null dimensionName throws NullPointerException; any name other than
		// "BD_ROM_PARENTAL_LOCK" throws SIException.
		if (dimensionName.equals("BD_ROM_PARENTAL_LOCK") == false) {
			throw new SIException();
		} else {
			return (new RatingDimensionImp("BD_ROM_PARENTAL_LOCK"));
		}
	}

	/**
	 * see {@link javax.tv.service.SIManager#getPreferredLanguage}.
	 * 
	 * @return the preferred language
	 */
	public String getPreferredLanguage() {
		// Null until setPreferredLanguage is called.
		return m_strPreferLanguage;
	}

	/**
	 * see {@link javax.tv.service.SIManager#setPreferredLanguage}.
	 * 
	 * @param language
	 *            the preferred language
	 */
	public void setPreferredLanguage(String language) {
		m_strPreferLanguage = language;
	}

	/**
	 * see {@link javax.tv.service.SIManager#retrieveSIElement}.
	 * 
	 * @param locator
	 *            the locator for the element to be retrieved.
	 * @param requestor
	 *            the SIRequestor to be notified
	 * @exception InvalidLocatorException
	 * @exception SecurityException
	 * @return an SIRequest instance.
	 */
	public SIRequest retrieveSIElement(Locator locator, SIRequestor requestor)
			throws InvalidLocatorException, SecurityException {
		if (requestor == null) {
			throw new NullPointerException();
		}
		BDLocator oBDlocator = null;
		if (locator instanceof BDLocator) {
			oBDlocator = (BDLocator) locator;
		} else {
			// Casting
			try {
				oBDlocator = new BDLocator(locator.toExternalForm());
			} catch (org.davic.net.InvalidLocatorException e) {
				throw new InvalidLocatorException(locator);
			}

		}
		// Check permission
		ReadPermission permission = new ReadPermission(locator);
		System.getSecurityManager().checkPermission(permission);

		boolean bIsException = false;
		boolean bIsJarFile = oBDlocator.isJarFileItem();
		boolean bIsSoundItem = oBDlocator.isSoundItem();
		boolean bIsPlayListItem = oBDlocator.isPlayListItem();
		int nPlayListId = oBDlocator.getPlayListId();

		// JAR file and sound locators, and playlist locators with no playlist id (-1), are
		// rejected right away; everything else is answered from the event queue.
		if (bIsJarFile || bIsSoundItem) {
			bIsException = true;
		}

		if (bIsPlayListItem) {
			// -1 means no playlist specified
			if (-1 == nPlayListId) {
				bIsException = true;
			}

		}
		if (bIsException) {
			throw new InvalidLocatorException(locator);
		}

		// The answer reaches the requestor later from the event queue; the returned request only
		// lets the caller try to cancel before that event runs.
		s_bIsExecute = false;
		BDJEventQueue.postEventToCurrentContext(new SIMgrRetriSIEleEvent(
				locator, requestor));

		SIRequest oSIRequest = new SIRequestImp(this, requestor);

		return oSIRequest;
	}

	/**
	 * see {@link javax.tv.service.SIManager#retrieveProgramEvent}. Program
	 * events are not supported, so this always throws.
	 * 
	 * @exception InvalidLocatorException
	 */
	public SIRequest retrieveProgramEvent(Locator locator, SIRequestor requestor)
			throws InvalidLocatorException {
		// Program events are never available: a non-null locator always ends in
		// InvalidLocatorException.
		if (locator == null) {
			throw new NullPointerException();
		}
		throw new InvalidLocatorException(locator);
	}

	/**
	 * see {@link javax.tv.service.SIManager#retrieveServiceDetails}.
	 * 
	 * @param locator
	 *            a title locator
	 * @return an SIRequest instance
	 */
	public SIRequest retrieveServiceDetails(Locator locator,
			SIRequestor requestor) throws InvalidLocatorException,
			SecurityException {
		BDLocator oBDlocator = null;
		if (locator == null || requestor == null) {
			throw new NullPointerException();
		}
		// Check permission
		ReadPermission permission = new ReadPermission(locator);
		// Here the permission is checked before the locator is parsed, the reverse of getService.
		System.getSecurityManager().checkPermission(permission);

		if (locator instanceof BDLocator) {
			oBDlocator = (BDLocator) locator;
		} else {
			// Casting
			try {
				oBDlocator = new BDLocator(locator.toExternalForm());
			} catch (org.davic.net.InvalidLocatorException e) {
				throw new InvalidLocatorException(locator);
			}
		}
		// A locator with no title number (-1) is rejected before anything is queued.
		if (-1 == oBDlocator.getTitleNumber()) {
			throw new InvalidLocatorException(locator);
		}
		s_bIsExecute = false;
		BDJEventQueue.postEventToCurrentContext(new SIMgrRetriSerEvent(locator,
				requestor));
		SIRequest oSIRequest = new SIRequestImp(this, requestor);

		return oSIRequest;
	}

	/**
	 * The event that retrieves an SI element.
	 * 
	 */
	private class SIMgrRetriSIEleEvent implements BDJUserEventObject {
		private Locator m_oLocator = null;
		private SIRequestor m_oSIRequestor = null;

		/**
		 * Construct the event.
		 * 
		 * @param oLocator
		 *            the locator which is associated with the SI element
		 * @param oSIRequestor
		 *            the SIRequestor which is associated with this request
		 */
		public SIMgrRetriSIEleEvent(Locator oLocator, SIRequestor oSIRequestor) {
			m_oLocator = oLocator;
			m_oSIRequestor = oSIRequestor;
		}

		/**
		 * Handles this event.
		 */
		public void callEvent() {
			BDLocator oBDlocator = null;
			if (m_oLocator instanceof BDLocator) {
				oBDlocator = (BDLocator) m_oLocator;
			} else {
				try {
					oBDlocator = new BDLocator(m_oLocator.toExternalForm());
				} catch (org.davic.net.InvalidLocatorException e) {
					e.printStackTrace();
				}
			}
			// Once this returns true the request counts as executing and a later cancel attempt
			// cannot claim it. If a cancel came first, the requestor gets no further notification
			// from here.
			if (!checkCancelExecute(THREAD_EVENT_QUEUE)) {
				return;
			}
			int iTitleID = oBDlocator.getTitleNumber();
			int iPlayListID = oBDlocator.getPlayListId();
			// The playlist is named by its file name, so playlist 10 becomes "00010"; the playlist
			// name is set to this text.
			String strPlayListID = StringUtil.toZeroPadString(iPlayListID, 5);

			int iPlayItemID = oBDlocator.getPlayItemId();
			if (oBDlocator.isPlayListItem()) {
				if (oBDlocator.getPlayItemId() == -1) {
					PlayListImp oPlayList = new PlayListImp();
					int nRetrieveElement = BDJTitleInfoHelper
							.checkRetrieveElement(iTitleID, strPlayListID,
									iPlayItemID,
									oBDlocator.getComponentTags());
					if (nRetrieveElement == CHECK_SUCCESS) {
						oPlayList.setPlayListName(strPlayListID);
						oPlayList.setPlayListId(iPlayListID);
						SIRetrievable[] oReturnObject = new SIRetrievable[1];
						oReturnObject[0] = oPlayList;
						m_oSIRequestor.notifySuccess(oReturnObject);
						return;
					} else if (nRetrieveElement == DATA_UNAVAIL) {
						m_oSIRequestor
								.notifyFailure(SIRequestFailureType.DATA_UNAVAILABLE);
					} else {
						m_oSIRequestor
								.notifyFailure(SIRequestFailureType.UNKNOWN);
					}

				} else {
					if (oBDlocator.getComponentTags() != null) {
						String[] aComponentTags = oBDlocator.getComponentTags();
						SIRetrievable[] aoComponents = new SIRetrievable[aComponentTags.length];
						for (int i = 0; i < aComponentTags.length; i++) {
							int nRetrieveElement = BDJTitleInfoHelper
									.checkRetrieveElement(iTitleID,
											strPlayListID, iPlayItemID, oBDlocator
													.getComponentTags());
							if (nRetrieveElement == CHECK_SUCCESS) {
								BDJServiceComponent insideServiceCom = new BDJServiceComponent();
								insideServiceCom.setPlayListName(strPlayListID);
								insideServiceCom.setPlayItemId(iPlayItemID);
								// Split the component string
								String[] aSplited = StringUtil.split(
										aComponentTags[i], ':');
								int nStreamNum = Integer
										.parseInt(aSplited[1]);
								if (aSplited[0].equals("V1")) {
									insideServiceCom
											.setStreamType(PRIMARY_VIDEO);
								} else if (aSplited[0].equals("V2")) {
									insideServiceCom
											.setStreamType(SECONDARY_VIDEO);
								} else if (aSplited[0].equals("A1")) {
									insideServiceCom
											.setStreamType(PRIMARY_AUDIO);
								} else if (aSplited[0].equals("A2")) {
									insideServiceCom
											.setStreamType(SECONDARY_AUDIO);
								} else if (aSplited[0].equals("P")) {
									insideServiceCom.setStreamType(PG);
								} else
									throw new JavaTVServiceError();
								insideServiceCom.setComponentId(nStreamNum);
								aoComponents[i] = insideServiceCom;
							} else if (nRetrieveElement == DATA_UNAVAIL) {
								// One failing component ends the request with that failure;
								// components already built are dropped and notifySuccess is not
								// called.
								m_oSIRequestor
										.notifyFailure(SIRequestFailureType.DATA_UNAVAILABLE);
								return;
							} else {
								m_oSIRequestor
										.notifyFailure(SIRequestFailureType.UNKNOWN);
								return;
							}
						}
						// Success carries one entry per component tag, in tag order.
						m_oSIRequestor.notifySuccess(aoComponents);
					} else {
						PlayItemImp oPlayItem = new PlayItemImp();
						int nRetrieveElement = BDJTitleInfoHelper
								.checkRetrieveElement(iTitleID, strPlayListID,
										iPlayItemID, oBDlocator
												.getComponentTags());
						if (nRetrieveElement == CHECK_SUCCESS) {
							oPlayItem.setPlayListName(strPlayListID);
							oPlayItem.setPlayItemId(iPlayItemID);
							SIRetrievable[] oReturnObject = new SIRetrievable[1];
							oReturnObject[0] = oPlayItem;
							m_oSIRequestor.notifySuccess(oReturnObject);
						} else if (nRetrieveElement == DATA_UNAVAIL) {
							m_oSIRequestor
									.notifyFailure(SIRequestFailureType.DATA_UNAVAILABLE);
						} else {
							m_oSIRequestor
									.notifyFailure(SIRequestFailureType.UNKNOWN);
						}
					}

				}
			} else {
				if (oBDlocator.getTitleNumber() != -1) {
					ServiceDetailsImp oServiceDetail = new ServiceDetailsImp();
					int nRetrieveTitle = BDJTitleInfoHelper
							.checkRetrieveTitle(oBDlocator.getTitleNumber());
					if (nRetrieveTitle == CHECK_SUCCESS) {
						oServiceDetail.setTitleNumber(oBDlocator
								.getTitleNumber());
						SIRetrievable[] oReturnObject = new SIRetrievable[1];
						oReturnObject[0] = oServiceDetail;
						m_oSIRequestor.notifySuccess(oReturnObject);
						return;
					} else if (nRetrieveTitle == DATA_UNAVAIL) {
						m_oSIRequestor
								.notifyFailure(SIRequestFailureType.DATA_UNAVAILABLE);
					} else {
						m_oSIRequestor
								.notifyFailure(SIRequestFailureType.UNKNOWN);
					}

					return;
				}
			}
		}
	}

	/**
	 * The event that retrieves service details.
	 * 
	 */
	public static class SIMgrRetriSerEvent implements BDJUserEventObject {
		private Locator m_oLocator = null;
		private SIRequestor m_oSIRequestor = null;

		/**
		 * Construct the event.
		 * 
		 * @param oLocator
		 *            the locator which is associated with the service
		 * @param oSIRequestor
		 *            the SIRequestor which is associated with this request
		 */
		public SIMgrRetriSerEvent(Locator oLocator, SIRequestor oSIRequestor) {
			m_oLocator = oLocator;
			m_oSIRequestor = oSIRequestor;
		}

		/**
		 * Handles this event.
		 */
		public void callEvent() {
			BDLocator oBDlocator = null;
			if (m_oLocator instanceof BDLocator) {
				oBDlocator = (BDLocator) m_oLocator;
			} else {
				try {
					oBDlocator = new BDLocator(m_oLocator.toExternalForm());
				} catch (org.davic.net.InvalidLocatorException e) {
					e.printStackTrace();
				}
			}
			if (!checkCancelExecute(THREAD_EVENT_QUEUE)) {
				return;
			}
			// Only title-level details are produced; any playlist or play item part of the locator
			// is not looked at.
			if (oBDlocator.getTitleNumber() != -1) {
				ServiceDetailsImp oServiceDetail = new ServiceDetailsImp();
				int nRetrieveTitle = BDJTitleInfoHelper
						.checkRetrieveTitle(oBDlocator.getTitleNumber());

				if (nRetrieveTitle == CHECK_SUCCESS) {
					oServiceDetail.setTitleNumber(oBDlocator.getTitleNumber());
					SIRetrievable[] oReturnObject = new SIRetrievable[1];
					oReturnObject[0] = oServiceDetail;
					m_oSIRequestor.notifySuccess(oReturnObject);
				} else if (nRetrieveTitle == DATA_UNAVAIL) {
					m_oSIRequestor
							.notifyFailure(SIRequestFailureType.DATA_UNAVAILABLE);
				} else {
					m_oSIRequestor.notifyFailure(SIRequestFailureType.UNKNOWN);
				}
				return;
			}
		}
	}

	/**
	 * check if need to execute or cancel
	 * 
	 * @param iWhich
	 *            the type which is called the function
	 * @return boolean the result
	 */
	public static synchronized boolean checkCancelExecute(int iWhich) {
		// Synchronized so the queue side and the cancel side test and set the two flags as one
		// step: whichever runs first wins. Any iWhich other than THREAD_EVENT_QUEUE is a cancel
		// attempt, and that branch returns true when the request has already run or been dropped.
		boolean bReturn = false;
		if (THREAD_EVENT_QUEUE == iWhich) {
			if (s_bIsCancel) {
				// the cancel is spent on this request, which counts as done
				s_bIsCancel = false;
				s_bIsExecute = true;
				bReturn = false;
			} else {
				s_bIsExecute = true;
				bReturn = true;
			}
		} else {
			if (s_bIsExecute) {
				bReturn = true;
			} else {
				s_bIsCancel = true;
				bReturn = false;
			}
		}
		return bReturn;
	}

	/**
	 * cancel
	 * 
	 * @param oSIRequestor
	 *            the associated SIRequestor instance
	 * @return boolean the result
	 */
	public boolean cancelHelper(SIRequestor oSIRequestor) {
		boolean bReturn = false;
		// Passing 1 takes the cancel branch of checkCancelExecute: a request that has already run
		// is not cancelled; otherwise CANCELED is sent and true returned.
		if (checkCancelExecute(1)) {
			bReturn = false;
		} else {
			oSIRequestor.notifyFailure(SIRequestFailureType.CANCELED);
			bReturn = true;
		}
		return bReturn;
	}
}
