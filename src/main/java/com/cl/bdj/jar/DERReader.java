package com.cl.bdj.jar;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Reads a DER encoded file, such as the binding unit signature file (a BIT STRING that holds the
 * signature, alone or inside a SEQUENCE). Only java.* is used: it runs on xlet threads, which may
 * not load classes of the JDK's internal packages.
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
		byte[] value = null;
		try {
			value = find(0, m_data.length, tag);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new IOException("truncated DER data");
		}
		if (null == value) {
			throw new IOException("no DER element with tag " + tag);
		}
		return value;
	}

	/** Searches the elements in m_data[from, to), entering constructed ones (bit 0x20 of the tag). */
	private byte[] find(int from, int to, int tag) throws IOException {
		while (from < to) {
			int t = m_data[from++] & 0xff;
			int length = m_data[from++] & 0xff;
			if (length > 0x80) {
				int n = length - 0x80;
				length = 0;
				while (n-- > 0) {
					length = (length << 8) | (m_data[from++] & 0xff);
				}
			}
			if (length < 0 || from + length > to) {
				throw new IOException("bad DER length");
			}
			if (t == tag) {
				return Arrays.copyOfRange(m_data, (3 == tag) ? from + 1 : from, from + length);
			}
			if (0 != (t & 0x20)) {
				byte[] value = find(from, from + length, tag);
				if (null != value) {
					return value;
				}
			}
			from += length;
		}
		return null;
	}
}
