package com.cl.bdj.jar;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;

import sun.security.pkcs.PKCS7;

/**
 * The PKCS#7 signed data of a jar signature block file (META-INF/SIG-BDxx.RSA).
 */
public class PKCS7SignedData {

	private final PKCS7 m_pkcs7;

	/**
	 * Throws when the file cannot be read or parsed.
	 */
	public PKCS7SignedData(String p7bFileName) throws IOException {
		FileInputStream in = new FileInputStream(p7bFileName);
		try {
			m_pkcs7 = new PKCS7(in.readAllBytes());
		} finally {
			in.close();
		}
	}

	/**
	 * The certificates carried in the block; empty when there are none.
	 */
	public X509Certificate[] getCertificates() {
		X509Certificate[] certs = m_pkcs7.getCertificates();
		return (null == certs) ? new X509Certificate[0] : certs;
	}
}
