package com.cl.bdj.titleinfo;

import javax.tv.service.SIRequest;
import javax.tv.service.SIRequestor;

/**
 * The handle of a queued SI request; cancelling goes to the object that queued it.
 */
public class SIRequestImp implements SIRequest {
	private SIManagerImp m_oManager = null;
	private ServiceDetailsImp m_oDetails = null;
	private SIRequestor m_oRequestor;

	public SIRequestImp(SIManagerImp owner, SIRequestor requestor) {
		m_oManager = owner;
		m_oRequestor = requestor;
	}

	public SIRequestImp(ServiceDetailsImp owner, SIRequestor requestor) {
		m_oDetails = owner;
		m_oRequestor = requestor;
	}

	public boolean cancel() {
		if (null != m_oManager) {
			return m_oManager.cancelHelper(m_oRequestor);
		}
		return m_oDetails.cancelHelper(m_oRequestor);
	}
}
