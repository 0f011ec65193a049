package com.cl.bdj.jar;

import java.io.FileInputStream;
import java.io.IOException;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;

/**
 * Reads a DER encoded file, such as the binding unit signature file (a BIT STRING that holds the
 * signature, alone or inside a SEQUENCE).
 */
public class DERReader {

	private final byte[] m_data;

	public DERReader(String path) throws IOException {
		FileInputStream in = new FileInputStream(path);
		try {
			m_data = in.readAllBytes();
		} finally {
			in.close();
		}
	}

	/**
	 * Returns the contents of the first element with the given tag, searched depth first; a BIT
	 * STRING (tag 3) loses its unused-bits octet. Throws IOException when no element has the tag.
	 */
	public byte[] read(int tag) throws IOException {
		DerValue value = find(new DerValue(m_data), (byte) tag);
		if (null == value) {
			throw new IOException("no DER element with tag " + tag);
		}
		return (value.tag == DerValue.tag_BitString) ? value.getBitString() : value.getDataBytes();
	}

	private static DerValue find(DerValue value, byte tag) throws IOException {
		if (value.tag == tag) {
			return value;
		}
		if (value.isConstructed()) {
			DerInputStream in = value.getData();
			while (in.available() > 0) {
				DerValue found = find(in.getDerValue(), tag);
				if (null != found) {
					return found;
				}
			}
		}
		return null;
	}
}
