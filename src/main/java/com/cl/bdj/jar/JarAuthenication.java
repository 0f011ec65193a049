/*
 * Extracts jar files into directories named by a unique key, and counts references so that
 * repeated requests for the same key share one extraction. The public extractJar bumps the count
 * and returns early if the key is already extracted. Otherwise it opens the jar, with signature
 * checks when asked, and hands it to the private extractJar, which checks signers against the
 * current root certificate before writing any file. deleteExtracted lowers the count and deletes
 * the directory at the last reference. The count map is static state, used only inside methods
 * synchronized on the class. The remaining helpers hash and parse certificates and check PKCS#7
 * signature blocks and their file names.
 */
package com.cl.bdj.jar;

import com.cl.bdj.appmanager.BDJAppManager;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.util.BDJTrace;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.CodeSigner;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import java.util.Base64;
import sun.security.pkcs.ContentInfo;
import sun.security.pkcs.PKCS7;
import sun.security.pkcs.SignerInfo;
import sun.security.x509.AlgorithmId;

public final class JarAuthenication {
	
	/**
	 * extractJar brackets all of its work between enterMiddleWare and leaveMiddleWare on this
	 * shared instance.
	 */
	private static BDJSecurityManager s_securityManager = BDJSecurityManager
			.getInstance();
	/**
	 * Maps uniqueKey, which is also the extraction directory, to an Integer count of outstanding
	 * extractJar calls; releaseJarRefCount sets it to null and extractJar recreates it.
	 */
	private static HashMap s_jarReferenceCount = new HashMap();

	/**
	 * Returns the Base64 text of the 20-byte SHA-1 digest, which is 28 characters with one '='
	 * pad; null input gives null.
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
			rootCertDigestBASE64string = Base64.getEncoder().encodeToString(digestBytes);
		} catch (Exception e) {
			BDJTrace.error(e.getMessage());
		}

		return rootCertDigestBASE64string;
	}

	/**
	 * An empty array gives null; bytes that do not parse are reported and also give null.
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
	 * With count 3 this stores 2; with count 1 it removes the key and deletes the directory named
	 * by uniqueKey; an unknown key only logs a warning.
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
			s_jarReferenceCount.remove(uniqueKey);
			com.cl.bdj.util.FileUtil.deleteDirectory(uniqueKey);

		} else {
			s_jarReferenceCount.put(uniqueKey, new Integer(refs.intValue() - 1));

		}

	}

	/**
	 * The early return at the second call still passes through the finally block, so
	 * leaveMiddleWare always balances enterMiddleWare.
	 */
	public static synchronized void extractJar(String pathToJar,
			String uniqueKey, boolean bSigVerify) {
		s_securityManager.enterMiddleWare();
		try {
			if (s_jarReferenceCount == null)
				s_jarReferenceCount = new HashMap();
			Integer refs = (Integer) s_jarReferenceCount.get(uniqueKey);

			// A count of 0 is treated like an absent key, so extraction runs again.
			if ((null == refs) || (refs.intValue() == 0)) {
				s_jarReferenceCount.put(uniqueKey, new Integer(1));
			} else {
				s_jarReferenceCount.put(uniqueKey, new Integer(refs
						.intValue() + 1));

				return;
			}

			// For "jar:file:/disc/app.jar!/" the 10-character prefix and everything from '!' are
			// cut, leaving "disc/app.jar".
			if (pathToJar.startsWith("jar:file:/")) {
				pathToJar = pathToJar.substring(10, pathToJar.indexOf("!"));
			}

			// The jar verifies its signatures when bSigVerify is set; extractJar checks the signers.
			JarFile jar = new JarFile(pathToJar, bSigVerify);
			// The flag array is ignore-security first, then bSigVerify. The target directory is
			// uniqueKey plus a separator.
			try {
				extractJar(
						jar,
						BDJAppManager.getAppManager()
								.getCurrentRootCert(),
						uniqueKey + java.io.File.separatorChar,
						new boolean[] {
								RegistryHelper.isIgnoreSecurity(),
								bSigVerify });
			} finally {
				jar.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The caller gets no reference: the key is forgotten, so a later call extracts again.
			deleteExtracted(uniqueKey);
			// Every failure, including an unsigned entry, reaches the caller as a
			// SecurityException carrying the path and the cause text.
			throw new SecurityException("can't extract " + pathToJar + ": " + e);
		} finally {
			s_securityManager.leaveMiddleWare();
		}

	}

	/**
	 * Accepts only a PKCS#7 of version 0 or 1 with exactly one signer. That signer must be version
	 * 1, use SHA digests with RSA encryption, and cover data content. Any mismatch returns false.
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

	/**
	 * Case-sensitive: "META-INF/SIG-BD01.RSA" matches, "meta-inf/sig-bd01.rsa" does not.
	 */
	public static boolean isPKCSFilename(String fileName) {
		return ((fileName.startsWith("META-INF/SIG-BD")) && fileName
				.endsWith(".RSA"));
	}

	/**
	 * Forgets every count; the next extractJar call starts a fresh map, so each key is extracted
	 * again.
	 */
	public synchronized static void releaseJarRefCount() {
		s_jarReferenceCount = null;
	}

	/**
	 * Writes every entry of jar under dstDir. Unless flags[0] (ignore security) is set, flags[1]
	 * first requires every entry to be signed by a chain ending at root; otherwise this throws
	 * SecurityException and nothing is written.
	 */
	private static void extractJar(JarFile jar, X509Certificate root,
			String dstDir, boolean[] flags) throws Exception {
		// One 8 KB buffer serves both the signature pass and the write pass.
		byte[] buf = new byte[8192];
		if (!flags[0] && flags[1]) {
			// JarFile fills in an entry's code signers only after its stream has been read to the
			// end, so each entry is drained before it is checked.
			for (Enumeration e = jar.entries(); e.hasMoreElements();) {
				JarEntry entry = (JarEntry) e.nextElement();
				InputStream in = jar.getInputStream(entry);
				while (in.read(buf) != -1) {
				}
				in.close();
				if (!isSignedByRoot(entry, root)) {
					throw new SecurityException("jar entry not signed by the disc root: " + entry.getName());
				}
			}
		}
		// Runs only after every entry has passed, so a rejected jar leaves no files behind.
		for (Enumeration e = jar.entries(); e.hasMoreElements();) {
			JarEntry entry = (JarEntry) e.nextElement();
			File f = new File(dstDir, entry.getName());
			if (entry.isDirectory()) {
				f.mkdirs();
				continue;
			}
			// Creates parent directories for files whose directory entries are absent or come
			// later in the jar.
			f.getParentFile().mkdirs();
			InputStream in = jar.getInputStream(entry);
			OutputStream out = new FileOutputStream(f);
			try {
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
		}
	}

	/**
	 * Directories and the top-level META-INF files (manifest, signature files) carry no signer.
	 * Every other entry needs a signer whose chain verifies link by link and ends at root.
	 */
	private static boolean isSignedByRoot(JarEntry entry, X509Certificate root) {
		String name = entry.getName();
		if (entry.isDirectory()
				|| (name.toUpperCase().startsWith("META-INF/") && name.indexOf('/', 9) < 0)) {
			return true;
		}
		CodeSigner[] signers = entry.getCodeSigners();
		// A null root or an entry with no signers falls through to false.
		for (int i = 0; root != null && signers != null && i < signers.length; i++) {
			List certs = signers[i].getSignerCertPath().getCertificates();
			try {
				// For a chain [leaf, intermediate], the leaf is verified with the intermediate's
				// public key.
				for (int k = 0; k + 1 < certs.size(); k++) {
					((X509Certificate) certs.get(k)).verify(((X509Certificate) certs.get(k + 1)).getPublicKey());
				}
				// The chain's last certificate must either be the root itself or be signed by it.
				X509Certificate last = (X509Certificate) certs.get(certs.size() - 1);
				if (!last.equals(root)) {
					last.verify(root.getPublicKey());
				}
				return true;
			} catch (Exception e) {
				// A failing signer is only logged, and the loop tries the next one; the first
				// signer that passes is enough.
				BDJTrace.error("signer of " + name + " does not chain to the disc root: " + e);
			}
		}
		return false;
	}

	private JarAuthenication() {

	};
}
