package com.cl.bdj.jar;

import com.cl.bdj.appmanager.BDJAppManager;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.util.BDJTrace;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.jar.JarFile;

import sun.misc.BASE64Encoder;
import sun.security.pkcs.ContentInfo;
import sun.security.pkcs.PKCS7;
import sun.security.pkcs.SignerInfo;
import sun.security.x509.AlgorithmId;

/**
 * Reference-counts jar extraction per uniqueKey, which is also the directory path deleted on last
 * release. The count methods are synchronized on the class.
 */
public final class JarAuthenication {
	
	private static BDJSecurityManager s_securityManager = BDJSecurityManager
			.getInstance();
	private static HashMap s_jarReferenceCount = new HashMap();

	static Class x509CertificateClass = null, stringClass = null,
			booleanArrayClass = null, jarFileClass = null;

	private static Method extractJar = null;
	static {
		initialReflections();
	}

	/**
	 * Returns null for null input, otherwise the Base64 of the 20-byte SHA-1 digest (28
	 * characters).
	 */
	public static String computeBASE64RootCertSHA1(byte[] rootCert) {

		if (rootCert == null) {
			return null;
		}

		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e2) {
			e2.printStackTrace();
		}
		digest.update(rootCert);
		byte[] digestBytes = digest.digest();

		String rootCertDigestBASE64string = "";

		try {
			rootCertDigestBASE64string = new BASE64Encoder()
					.encode(digestBytes);
		} catch (Exception e) {
			BDJTrace.error(e.getMessage());
		}

		return rootCertDigestBASE64string;
	}

	/**
	 * Returns null for an empty array or unparseable data.
	 */
	public static X509Certificate byteArrayToX509Cert(byte[] certData) {

		if (certData.length == 0)
			return null;

		X509Certificate x509Cert = null;

		ByteArrayInputStream inStream = new ByteArrayInputStream(certData);
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X509");

			x509Cert = (X509Certificate) cf.generateCertificate(inStream);

		} catch (CertificateException e) {
			e.printStackTrace();
		}

		return x509Cert;
	}

	/**
	 * Drops one reference. The last one clears the jar URL cache, forgets the key and deletes the
	 * directory named by uniqueKey. An unknown key only logs a warning.
	 */
	public static synchronized void deleteExtracted(String uniqueKey) {
		Integer refs = (Integer) s_jarReferenceCount.get(uniqueKey);
		if (null == refs) {

			BDJTrace
					.warning("warning : m_jarReferenceCount.get( " + uniqueKey
							+ " ) returned null");

		} else

		if (refs.intValue() == 1) // last ref
		{
			sun.net.www.protocol.jar.JarURLConnection.clearCache();
			s_jarReferenceCount.remove(uniqueKey);
			com.cl.bdj.util.FileUtil.deleteDirectory(uniqueKey);

		} else {
			s_jarReferenceCount.put(uniqueKey, new Integer(refs.intValue() - 1));

		}

	}

	public static synchronized void extractJar(String pathToJar,
			String uniqueKey, boolean bSigVerify) {
		// Paired with leaveMiddleWare in finally, so every exit, including the early return for a
		// repeated key, leaves middleware mode.
		s_securityManager.enterMiddleWare();
		try {
			if (s_jarReferenceCount == null)
				s_jarReferenceCount = new HashMap();
			Integer refs = (Integer) s_jarReferenceCount.get(uniqueKey);

			// Only the first reference (key absent or count zero) extracts. Later calls with the
			// same key only increment and return. Example: three calls give count 3 and one
			// extraction, so deleteExtracted must be called three times before the directory is
			// deleted.
			if ((null == refs) || (refs.intValue() == 0)) {
				s_jarReferenceCount.put(uniqueKey, new Integer(1));
				sun.net.www.protocol.jar.JarURLConnection.clearCache();
			} else {
				s_jarReferenceCount.put(uniqueKey, new Integer(refs
						.intValue() + 1));

				return;
			}

			if (pathToJar.startsWith("jar:file:/")) {
				// "jar:file:/" is 10 characters, and the text up to "!" is kept, so
				// "jar:file:/a/b.jar!/x" becomes "a/b.jar" without the leading slash.
				pathToJar = pathToJar.substring(10, pathToJar.indexOf("!"));
			}

			// Verification here is left to the flags passed to extractJar.
			JarFile jar = new JarFile(pathToJar, false); // false ==> don't
															// verify.

			if (null == extractJar) {
				initialReflections();
			}
			// Argument order must match the signature resolved in initialReflections:
			// (X509Certificate, String, boolean[]). The flag array is ignore-security first, then
			// bSigVerify. The target directory is uniqueKey plus a separator.
			extractJar.invoke(
					jar,
					new Object[] {
							BDJAppManager.getAppManager()
									.getCurrentRootCert(),
							uniqueKey + java.io.File.separatorChar,
							new boolean[] {
									RegistryHelper.isIgnoreSecurity(),
									bSigVerify } });
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			s_securityManager.leaveMiddleWare();
		}

	}

	/**
	 * Accepts only PKCS7 version 0 or 1 with exactly one signer of version 1 using a SHA digest
	 * and RSA encryption.
	 */
	public static boolean goodPKCS(PKCS7 p7) {

		final java.math.BigInteger BI_ZERO = new java.math.BigInteger("0");
		final java.math.BigInteger BI_ONE = new java.math.BigInteger("1");

		java.math.BigInteger version = p7.getVersion();
		if ((!version.equals(BI_ZERO))
				&& (!version.equals(BI_ONE))) {
			return false;
		}

		SignerInfo signerInfos[] = p7.getSignerInfos();

		if (signerInfos.length != 1) {
			return false;
		}
		if (!signerInfos[0].getVersion().equals(BI_ONE)) {
			return false;
		}
		if (!signerInfos[0].getDigestAlgorithmId().equals(
				AlgorithmId.SHA_oid)) {
			return false;
		}
		if (!(signerInfos[0].getDigestEncryptionAlgorithmId()
				.equals(AlgorithmId.RSAEncryption_oid))) {
			return false;
		}

		// Only support plain data (oid 1.2.840.113549.1.7.1).
		if (!p7.getContentInfo().getContentType()
				.equals(ContentInfo.DATA_OID)) {
			return false;
		}

		return true;
	}

	public static boolean isPKCSFilename(String fileName) {
		return ((fileName.startsWith("META-INF/SIG-BD")) && fileName
				.endsWith(".RSA"));
	}

	public synchronized static void releaseJarRefCount() {
		s_jarReferenceCount = null;
	}

	private static void initialReflections() {
		try {
			// Class handles are resolved once and cached in the static fields. "[Z" is the binary
			// name of boolean[].
			extractJar = (jarFileClass == null ? (jarFileClass = classForName("java.util.jar.JarFile"))
					: jarFileClass)
					.getDeclaredMethod(
							"extractJar",
							new Class[] {
									x509CertificateClass == null ? (x509CertificateClass = classForName("java.security.cert.X509Certificate"))
											: x509CertificateClass,
									stringClass == null ? (stringClass = classForName("java.lang.String"))
											: stringClass,
									booleanArrayClass == null ? (booleanArrayClass = classForName("[Z"))
											: booleanArrayClass });

			extractJar.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private JarAuthenication() {

	};

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Being an Error, this passes through the catch (Exception) in initialReflections, so
			// a missing class fails the static initializer.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
