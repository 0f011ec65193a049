/*
 * Enforces Blu-ray binding-unit storage rules for xlets. It validates a binding-unit manifest
 * against the current disc and permission request file, decides whether an app may read or write a
 * binding-unit path, and locates the permission request file, the signature block and the
 * permission root certificate digest. BUMFFormatChecker records non-stream assets in two static
 * lists that CheckFileIntegrity later drains, so a remapped file's integrity is checked when it is
 * first used. Path permission falls through from organization directories to signature-verified
 * credential entries of the permission request file, mostly looked up through
 * MainXletContext.getCurrentContext.
 */
package com.cl.bdj.jar;

import com.cl.bdj.appmanager.BDJAppManager;
import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.helper.BDJVFSHelper;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.StringUtil;
import com.cl.bdj.xml.AssetInfo;
import com.cl.bdj.xml.BDJXMLHandler;
import com.cl.bdj.xml.CredentialInfo;
import com.cl.bdj.xml.FileAccess;
import com.cl.bdj.xml.XMLInformation;
import com.cl.bdj.xml.XMLSaxParse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.dvb.application.AppID;

import java.util.Base64;
import sun.security.util.DerValue;
import sun.security.x509.CertificateIssuerName;

public final class BDJSecurityUtil {

	/**
	 * Virtual-package and binding-unit file names, filled by BUMFFormatChecker and shrunk by
	 * CheckFileIntegrity on a match; both lists are static and shared by every caller.
	 */
	private static final ArrayList BUDAFileList = new ArrayList();

	private static final ArrayList VPFileList = new ArrayList();

	private static final BDJVFSHelper VFSHelper = BDJVFSHelper.getInstance();

	/**
	 * Read once when the class initializes, so RegistryHelper.initRegistry has to run earlier for
	 * VFS tracing to take effect here.
	 */
	private static final boolean DEBUG = RegistryHelper.isTraceVFSManager();

	/**
	 * Names match by substring in either direction, so a recorded BDMV/JAR/00001.jar matches an
	 * absolute path ending in it. Each match is removed and its integrity result ANDed in. The
	 * method returns true when nothing matches; on failure the VFS helper is told to return to the
	 * disc package before false is returned.
	 */
	public static boolean CheckFileIntegrity(String fileToCheck) {

		String fileName = "";
		boolean result = true;
		for (int i = 0; i < VPFileList.size(); i++) {
			fileName = (String) VPFileList.get(i);
			if (-1 != fileName.indexOf(fileToCheck)
					|| -1 != fileToCheck.indexOf(fileName)) {
				if (DEBUG) {
					BDJTrace.info("<" + fileName + "> is used first time");
				}
				VPFileList.remove(i);
				result &= VFSHelper.CheckIntegrity(fileToCheck);
			}
		}
		for (int i = 0; i < BUDAFileList.size(); i++) {
			fileName = (String) BUDAFileList.get(i);
			if (-1 != fileName.indexOf(fileToCheck)
					|| -1 != fileToCheck.indexOf(fileName)) {
				if (DEBUG) {
					BDJTrace.info("<" + fileName + "> is used first time");
				}
				BUDAFileList.remove(i);
				result &= VFSHelper.CheckIntegrity(fileToCheck);
			}
		}
		if (!result) {
			if (DEBUG) {
				BDJTrace.info("CheckIntergrity Fail:<" + fileToCheck
						+ ">, returnToDiscPackage");
			}
			VFSHelper.returnToDiscPackage(true);
		}
		return result;
	}

	public static boolean BUMFFormatChecker(String bumf_xml) {
		BDJXMLHandler handler = new BDJXMLHandler();
		handler.parseXMLFile(bumf_xml, true);
		if (null == handler.getRoot() || !handler.getRoot().endsWith("manifest")) {
			return false;
		}
		if (null == handler.getNameSpace()
				|| !handler.getNameSpace().equalsIgnoreCase(
						"urn:BDA:bdmv;manifest")) {
			return false;
		}
		String orgID = handler.getOrgID();
		if (null == orgID || !orgID.startsWith("0x") || 10 != orgID.length()) {
			return false;
		}
		// Drops 0x, lowercases and strips leading zeros but keeps one digit: 0x0000001A becomes
		// 1a, equal to Integer.toHexString of organization 26.
		orgID = orgID.substring(2).toLowerCase().replaceFirst("^0+(?=.)", "");
		MainXletContext currentContext = MainXletContext.getCurrentContext();
		if (false == Integer.toHexString(currentContext.getOID())
				.equalsIgnoreCase(orgID)) {
			if (DEBUG) {
				BDJTrace.info("The value of <orgID> attribute (= "
						+ Long.parseLong(orgID, 16)
						+ ")" + "isn't equal to the orgid of the current inserted disc(= "
						+ currentContext.getOID() + ").");
			}
			return false;
		}
		String discID = handler.getDiscID();
		if (null == discID || !discID.startsWith("0x") || 34 != discID.length()) {
			return false;
		}
		boolean verifyResult = false;
		ArrayList assetList = handler.getAssetInfoList();
		ArrayList bumfCredentialList = handler.getBUMFCredentialList();
		ArrayList BUDACredentialList = currentContext.m_PermReqFileInfo.getBUDACredentialList();
		String grantorHash = null;
		// Stream files pass without being recorded. Other assets are recorded before validation
		// and pass if their binding-unit path starts with the organization hex, or if a referenced
		// credential verifies. The first failing asset stops the loop, and an empty asset list
		// yields false.
		for (int i = 0; i < assetList.size(); i++) {
			verifyResult = false;
			AssetInfo assetInfo = (AssetInfo) assetList.get(i);
			if (-1 != assetInfo.m_VPFilename.indexOf("BDMV/STREAM/")) {
				verifyResult = true;
			} else {
				VPFileList.add(assetInfo.m_VPFilename);
				BUDAFileList.add(assetInfo.m_BUDAFile);
				if (assetInfo.m_BUDAFile.toLowerCase().startsWith(orgID)) {
					verifyResult = true;
				} else {
					// The grantor hash comes from the manifest credential with the same ID and is
					// set on the permission request credential listing this binding-unit file,
					// whose signature is then checked for the current organization and app. An
					// exception leaves the result false and moves on to the next credential.
					if (-1 != assetInfo.m_CredentialID) {
						grantorHash = null;
						for (int k = 0; k < bumfCredentialList.size(); k++) {
							CredentialInfo credentialInfo = (CredentialInfo) bumfCredentialList.get(k);
							if (credentialInfo.m_credentialID == assetInfo.m_CredentialID) {
								grantorHash = credentialInfo.m_grantorHash;
								break;
							}
						}
						for (int k = 0; k < BUDACredentialList.size(); k++) {
							CredentialInfo credentialInfo = (CredentialInfo) BUDACredentialList.get(k);
							if (credentialInfo.m_FileList.contains(assetInfo.m_BUDAFile)) {
								try {
									credentialInfo.setGrantorHash(grantorHash);
									credentialInfo.resetDigest();
									verifyResult = credentialInfo.verifySignature(currentContext.getOID(), currentContext.getAID(), currentContext);
									break;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					if (false == verifyResult) {
						break;
					}
				}
			}
		}
		return verifyResult;
	}

	/**
	 * Backslashes become slashes and one leading and one trailing separator are removed before
	 * normalizing. A path that climbs above its start becomes null and is refused. The root
	 * property is normalized the same way without its leading slash, so both compare as relative
	 * paths.
	 */
	public static boolean checkFilePermissionInBUDA(AppID appId,
			String fileToCheck, boolean read, boolean write) {

		String tmpDirName;
		BigInteger bigInt = null;

		String budaFile = fileToCheck.replace('\\', '/');

		if (true == budaFile.startsWith(File.separator)) {
			budaFile = budaFile.substring(1);
		}
		if (true == budaFile.endsWith(File.separator)) {
			budaFile = budaFile.substring(0, budaFile.length() - 1);
		}
		budaFile = normalizePath(budaFile);
		if (null == budaFile) {
			return false;
		}
		String bindingunit_root = System.getProperty("bluray.bindingunit.root");
		bindingunit_root = normalizePath(bindingunit_root.replace('\\', '/').replaceFirst("^/", ""));

		String orgid_dir = Integer.toHexString(appId.getOID());
		String discID = BDJTitleInfoHelper.getCurrent32LengthDiscIDFromC();

		String[] strDirs = getDiscDependentDir(orgid_dir, discID);

		// Read is allowed under the organization directory, which contains the four disc-dependent
		// ones, for any ancestor of the root, or through credentials for paths below the root.
		// Read takes precedence when both flags are set.
		if (true == read) {
			for (int j = 0; j < 4; j++) {
				if (true == budaFile.startsWith(bindingunit_root
						+ File.separator + strDirs[j])) {
					return true;
				}
			}
			if (true == budaFile.startsWith(bindingunit_root + File.separator
					+ orgid_dir)) {
				return true;
			}
			if (true == bindingunit_root.startsWith(budaFile)) {
				return true;
			}
			if (budaFile.length() > bindingunit_root.length() + 1) {
				return getFilePermFromPRF(BUDAPerm, appId.getOID(), appId.getAID(),
						budaFile.substring(bindingunit_root.length() + 1),
						"read");
			}
		} else if (true == write) {
			// BigInteger drops the leading zeros of the 32-digit disc ID, giving orgid/<disc ID>/.
			// Writing bumf.xml or bumf.sf there throws instead of returning false.
			bigInt = new BigInteger(discID, 16);
			tmpDirName = orgid_dir + File.separator + bigInt.toString(16)
					+ File.separator;
			if (true == budaFile.toLowerCase().endsWith(
					tmpDirName + "bumf.xml")
					|| true == budaFile.toLowerCase().endsWith(
							tmpDirName + "bumf.sf")) {
				throw new SecurityException(
						"Application shall not be able to directly create or overwrite <"
								+ tmpDirName
								+ "bumf.xml and bumf.sf>!(Spec Part 3-1, Section 5.7)\n");
			}
			for (int j = 0; j < 4; j++) {
				if (true == budaFile.startsWith(bindingunit_root
						+ File.separator + strDirs[j])) {
					return true;
				}
			}
			if (true == budaFile.startsWith(bindingunit_root + File.separator
					+ orgid_dir)) {
				return true;
			}
			if (budaFile.length() > bindingunit_root.length() + 1) {
				return getFilePermFromPRF(BUDAPerm, appId.getOID(), appId.getAID(),
						budaFile.substring(bindingunit_root.length() + 1),
						"write");
			}
		}

		return false;
	}

	/**
	 * Splits on '/', skips empty and '.' segments and lets '..' drop the previous one; a '..' with
	 * nothing to drop returns null. A leading slash survives and a trailing one does not:
	 * a/./b/../c/ becomes a/c, and ../x becomes null.
	 */
	private static String normalizePath(String path) {
		ArrayList segments = new ArrayList();
		int start = 0;
		// The <= lets the text after the last slash, or an empty path, form the final segment.
		while (start <= path.length()) {
			int end = path.indexOf('/', start);
			if (-1 == end) {
				end = path.length();
			}
			String segment = path.substring(start, end);
			if (segment.equals("..")) {
				if (segments.isEmpty()) {
					return null;
				}
				segments.remove(segments.size() - 1);
			} else if (segment.length() > 0 && !segment.equals(".")) {
				segments.add(segment);
			}
			start = end + 1;
		}
		StringBuffer result = new StringBuffer();
		if (path.startsWith("/")) {
			result.append('/');
		}
		for (int i = 0; i < segments.size(); i++) {
			if (i > 0) {
				result.append('/');
			}
			result.append((String) segments.get(i));
		}
		return result.toString();
	}

	public static String convertPathSlash(String strPath) {
		String strResult = "";
		String[] strDir = StringUtil.split(strPath, '\\');
		for (int i = 0; i < strDir.length; i++) {
			if (i != strDir.length - 1) {
				strResult += strDir[i] + "/";
			} else {
				strResult += strDir[i];
			}
		}
		return strResult;
	}

	public static void createCredentialDir(List oFileAccessList) {
		Iterator oFiles = oFileAccessList.iterator();
		while (oFiles.hasNext()) {
			String szFilePath = ((FileAccess) oFiles.next()).m_szFilePath;
			File oFile = new File(szFilePath);
			oFile.mkdirs();
		}
	}

	/**
	 * These select what getFilePermFromPRF uses: binding-unit storage uses the BUDA credential
	 * list and bluray.bindingunit.root, and persistent storage uses the APDA list and
	 * dvb.persistent.root.
	 */
	public final static int BUDAPerm = 1;

	public final static int APDAPerm = 2;

	private static byte[] getCertChainField(String x509CertificateChain)
			throws IOException {
		byte[] rawData = null;
		// The MIME decoder tolerates line breaks inside the Base64 text.
		rawData = Base64.getMimeDecoder().decode(x509CertificateChain);
		return rawData;
	}

	/**
	 * Returns the xlet's credential certificate when its permission data carries a persistent-file
	 * certificate chain and the path ends with a listed file. Otherwise, including when there is
	 * no context or no cached data, it falls back to the app manager's current Base64 root
	 * certificate.
	 */
	public static String getCredentialRootDigest(String path) {
		String digest = null;
		MainXletContext xletContext = MainXletContext.getCurrentContext();
		XMLInformation xmlInformation = null;
		if (null != xletContext) {
			xmlInformation = xletContext.m_xletPermReqFileDataCache;
		}
		BDJAppManager appManager = BDJAppManager.getAppManager();
		if (xmlInformation == null) {
			digest = appManager.getCurrentBase64RootCert();
			return digest;
		}

		List oFileAccessList = xmlInformation.m_PersistenceFile;
		Iterator oFiles = null;
		if (xmlInformation.m_szPersistentFileCertChain != null) {
			oFiles = oFileAccessList.iterator();
			while (oFiles.hasNext()) {
				String szFilePath = ((FileAccess) oFiles.next()).m_szFilePath;
				if (path.endsWith(szFilePath)) {
					digest = xletContext.m_credentialCert;
					break;
				}
			}
			if (digest == null) {
				digest = appManager.getCurrentBase64RootCert();
			}
		} else {
			digest = appManager.getCurrentBase64RootCert();

		}
		return digest;
	}

	/**
	 * Expects at least 32 hex digits and cuts them into four 8-digit groups, each re-rendered
	 * without leading zeros. Index 0 is deepest: groups 0000000a, 0000000b, 0000000c and 0000000d
	 * give org/a/b/c/d, and index 3 gives org/a.
	 */
	public static String[] getDiscDependentDir(String orgid_dir, String discID) {
		long bigInt = 0;
		String[] DiscIDHexStr = new String[4];
		String[] strDirs = new String[4];
		for (int i = 0; i < 4; i++) {
			bigInt = Long.parseLong(discID.substring(i * 8, (i + 1) * 8), 16);
			DiscIDHexStr[i] = Long.toHexString(bigInt);
		}
		for (int i = 0; i < 4; i++) {
			strDirs[i] = orgid_dir;
			for (int j = 0; j < 4 - i; j++) {
				strDirs[i] += File.separator + DiscIDHexStr[j];
			}
		}
		return strDirs;
	}

	/**
	 * Requires a current context whose permission request file names the same organization. The
	 * file is matched case-insensitively in each credential's list, and the read or write flag at
	 * that index must be true before the signature is verified. The break leaves only the file
	 * loop, so later credentials are still scanned. A granted file gets its parent directory
	 * created under the storage root.
	 */
	public static boolean getFilePermFromPRF(int storage_type, int orgID,
			int appID, String strFile, String strOperation) {
		if (DEBUG) {
			BDJTrace.info("StorageType("
					+ storage_type
					+ "),OrgID("
					+ orgID
					+ "),"
					+ "AppID("
					+ appID
					+ "),"
					+ "File(" + strFile + ")," + "Action(" + strOperation + ")");
		}
		MainXletContext context = MainXletContext.getCurrentContext();
		if (null == context) {
			BDJTrace.info("Current Context is null");
			return false;
		}
		BDJXMLHandler xmlHandler = context.m_PermReqFileInfo;
		if (null == xmlHandler) {
			return false;
		}
		boolean permResult = false;
		String rootDir = null;
		CredentialInfo credentialInfo = null;
		File file = null;
		ArrayList CredentailInfoList = null;

		switch (storage_type) {
		case BUDAPerm:
			CredentailInfoList = xmlHandler.getBUDACredentialList();
			rootDir = System.getProperty("bluray.bindingunit.root");
			break;
		case APDAPerm:
			CredentailInfoList = xmlHandler.getAPDACredentialList();
			rootDir = System.getProperty("dvb.persistent.root");
			break;
		default:
			break;
		}

		if (null == xmlHandler.getOrgID()
				|| context.getOID() != (int) Long.parseLong(xmlHandler.getOrgID().substring(2), 16)) {
			if (DEBUG) {
				BDJTrace.info("The orgid within Permission Request File isn't equal to the one of current inserted disc");
			}
			return false;
		}
		ArrayList fileList = null;
		for (int i = 0; i < CredentailInfoList.size(); i++) {
			credentialInfo = (CredentialInfo) CredentailInfoList.get(i);
			fileList = credentialInfo.m_FileList;
			for (int k = 0; k < fileList.size(); k++) {
				if (strFile.equalsIgnoreCase((String) fileList.get(k))) {
					if (strOperation.equalsIgnoreCase("read")
							&& "true".equalsIgnoreCase((String) credentialInfo.m_ReadPermList
									.get(k))) {
						permResult = true;
					} else if (strOperation.equalsIgnoreCase("write")
							&& "true".equalsIgnoreCase((String) credentialInfo.m_WritePermList
									.get(k))) {
						permResult = true;
					}
					if (true == permResult) {
						try {
							credentialInfo.resetDigest();
							permResult = credentialInfo.verifySignature(orgID,
									appID, context);
						} catch (Exception e) {
							permResult = false;
							e.printStackTrace();
						}
					}
					break;
				}
			}
		}
		strFile = rootDir + File.separator + strFile;
		file = new File(strFile);
		file = file.getParentFile();
		if (true == permResult && false == file.exists()) {
			file.mkdirs();
		}
		return permResult;
	}

	/**
	 * A missing permission request file gives an empty XMLInformation, while a read failure gives
	 * null.
	 */
	public static XMLInformation getPermReqFileData(int orgID, int appID) {
		String permReqFilePath = getPermReqFilePath(orgID, appID);
		FileInputStream permReqFile = null;
		XMLInformation xmlInformation = null;
		if (null == permReqFilePath) {
			return new XMLInformation();
		}
		try {
			permReqFile = new FileInputStream(permReqFilePath);
			XMLSaxParse xmlReader = new XMLSaxParse(permReqFile);
			xmlInformation = xmlReader.m_oXMLInformation;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return xmlInformation;
	}

	/**
	 * Searches META-INF under the cache base and the first segment of the app base directory. It
	 * takes the first listed twelve-character name of the form SIG-BD00.RSA, ignoring case, and
	 * returns it upper-cased.
	 */
	public static String getSignatureBlockFile(int orgID, int appID) {
		String root = AppsDatabaseHelper.getAppJarCacheBase(orgID, appID);
		String path = AppsDatabaseHelper.getAppBaseDirectory(orgID, appID);
		String[] dirArray = StringUtil.split(path, File.separator);
		path = root + dirArray[0] + File.separator + "META-INF";
		File f = new File(path);
		if (null != f && f.isDirectory()) {
			String[] list = f.list();
			for (int i = 0; i < list.length; i++) {
				String tmp = list[i].toUpperCase();
				if (12 == tmp.length() && tmp.startsWith("SIG-BD")
						&& tmp.endsWith(".RSA")) {
					return path + File.separator + tmp;
				}
			}
		}
		return null;
	}

	/**
	 * Maps the xlet class's package to directories, so com.x.Main under base d gives d/com/x/, and
	 * prefers bluray.Main.perm there over dvb.Main.perm; returns null if neither exists.
	 */
	public static String getPermReqFilePath(int orgID, int appID) {
		String root = AppsDatabaseHelper.getAppJarCacheBase(orgID, appID);
		String path = AppsDatabaseHelper.getAppBaseDirectory(orgID, appID)
				+ File.separatorChar;
		String classname = AppsDatabaseHelper.getAppClassname(orgID, appID);
		String[] package_class_name = StringUtil.split(classname, '.');
		for (int i = 0; i < package_class_name.length - 1; i++) {
			path += package_class_name[i] + File.separatorChar;
		}
		String tmpPath = root
				+ path
				+ "dvb."
				+ package_class_name[package_class_name.length - 1]
				+ ".perm";
		path = root + path + "bluray."
				+ package_class_name[package_class_name.length - 1] + ".perm";

		if (true == new File(path).exists()) {
			return path;
		} else {
			if (true == new File(tmpPath).exists()) {
				return tmpPath;
			}
		}
		return null;
	}

	/**
	 * The jarPath argument is replaced by the app cache base, plus the first five characters of
	 * the app base directory, plus .jar.
	 */
	public static String getPermRootCertDigest(String jarPath,
			String base64cert, MainXletContext context) {
		JarFile jar = null;
		JarEntry oEntry = null;
		InputStream certIs = null;
		CertificateFactory cf = null;
		String base64digest = null;
		String orgDir = AppsDatabaseHelper.getAppCacheBase();
		String appJar = AppsDatabaseHelper.getAppBaseDirectory(
				context.getOID(), context.getAID());
		jarPath = orgDir + appJar.substring(0, 5) + ".jar";
		X509Certificate[] certArray = null;
		try {
			jar = (new JarFile(jarPath));
			oEntry = (JarEntry) jar.getEntry("META-INF/SIG-BD00.RSA");
			certIs = jar.getInputStream(oEntry);
			cf = CertificateFactory.getInstance("X509");

			Collection<? extends Certificate> certList = cf
					.generateCertificates(certIs);
			certArray = certList.toArray(new X509Certificate[0]);

			// The decoded credential bytes are read as a DER value, and its content becomes the
			// issuer name that starts the walk through the certificates of SIG-BD00.RSA.
			byte[] cert = getCertChainField(base64cert);
			DerValue certValue = new DerValue(cert);
			CertificateIssuerName issuerName = new CertificateIssuerName(
					certValue.getData());
			X509Certificate permRootCert = null;
			String name = issuerName.toString();
			// On each subject match the name moves to that certificate's issuer and the scan
			// restarts at index 0, because i = -1 is then incremented. The last certificate
			// matched is the root; with no match the digest stays null.
			for (int i = 0; i < certArray.length; i++) {
				if (name.equals(certArray[i].getSubjectX500Principal()
						.toString())) {
					if (certArray[i].equals(permRootCert)) { // a self-issued certificate ends the chain
						break;
					}
					name = certArray[i].getIssuerX500Principal().toString();
					permRootCert = certArray[i];
					i = -1;
				}
			}
			if (null != permRootCert) {
				base64digest = JarAuthenication
						.computeBASE64RootCertSHA1(permRootCert.getEncoded());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return base64digest;
	}

	/**
	 * IDs 0 to 0x3fff are unsigned and 0x4000 to 0x7fff signed; any other value, such as -1 or
	 * 0x8000, throws SecurityException.
	 */
	public static boolean isAppIDSignedRange(int appId) {
		if (appId >= 0 && appId <= 0x3fff) {
			return false;
		} else if (appId >= 0x4000 && appId <= 0x7fff) {
			return true;
		} else {
			throw new SecurityException();
		}
	}

	private BDJSecurityUtil() {
	}
}
