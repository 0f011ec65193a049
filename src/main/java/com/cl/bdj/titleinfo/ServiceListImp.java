/*
 * Exposes the titles array given to the constructor, which keeps it uncopied; size and getService
 * read it directly, and an index outside it throws ArrayIndexOutOfBoundsException.
 */
package com.cl.bdj.titleinfo;

import javax.tv.service.Service;
import javax.tv.service.navigation.ServiceList;

/**
 * The titles returned by SIManager.filterServices.
 */
public class ServiceListImp implements ServiceList {
	private Service[] m_aoServices;

	public ServiceListImp(Service[] services) {
		m_aoServices = services;
	}

	public int size() {
		return m_aoServices.length;
	}

	public Service getService(int index) {
		return m_aoServices[index];
	}
}
