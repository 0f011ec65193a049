package com.cl.bdj.titleinfo;

import javax.tv.service.transport.Transport;

/**
 * The disc transport, known by its name.
 */
public class TransportImp implements Transport {
	private String m_strName;

	public TransportImp(String name) {
		m_strName = name;
	}

	public String toString() {
		return m_strName;
	}
}
