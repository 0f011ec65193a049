/*
 * Enforces per-application access rules for Xlet code under a SecurityManager. checkPermission
 * lets through threads marked as running middleware code and refuses everything once the current
 * Xlet context is disposed. Otherwise it runs checkPermissionImp in a privileged block, which
 * sorts each permission by its type and by whether the current application is signed. The checks
 * read the context's cached permission request data, the storage roots, on-disk file attributes
 * and a per-context list of mount points kept by addMountJar and removeMountJar. enterMiddleWare
 * and leaveMiddleWare bracket internal file work so that any checks it triggers on the same thread
 * are skipped, so every enter needs a matching leave, usually in a finally block.
 */
package com.cl.bdj.jar;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.helper.BDJVFSHelper;
import com.cl.bdj.helper.CUtil;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.FileUtil;
import com.cl.bdj.util.GlobalSettingsImp;
import com.cl.bdj.util.StringUtil;
import com.cl.bdj.xml.FileAccess;
import com.cl.bdj.xml.XMLInformation;

import java.awt.AWTPermission;
import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.io.SerializablePermission;
import java.net.SocketPermission;
import java.security.AccessController;
import java.security.Permission;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PropertyPermission;
import java.util.Vector;

import javax.tv.media.MediaSelectPermission;
import javax.tv.service.ReadPermission;
import javax.tv.service.selection.SelectPermission;
import javax.tv.service.selection.ServiceContextPermission;

import org.bluray.vfs.VFSPermission;
import org.dvb.application.AppAttributes;
import org.dvb.application.AppID;
import org.dvb.application.AppsControlPermission;
import org.dvb.application.AppsDatabase;
import org.dvb.application.CurrentServiceFilter;
import org.dvb.io.persistent.FileAccessPermissions;
import org.dvb.io.persistent.FileAttributes;
import org.dvb.media.DripFeedPermission;
import org.dvb.net.rc.RCPermission;
import org.dvb.user.UserPreferencePermission;

/**
 * BDJSecurityManager<br>
 * Description: Security Manager
 */

public class BDJSecurityManager extends SecurityManager {
	/**
	 * Read once when the class loads; it gates all trace output in this class.
	 */
	private static final boolean DEBUG = RegistryHelper.isTraceSecurityManager();

	/**
	 * The three storage roots are captured when the class loads and refreshed only by
	 * initialStorageRoots. FilePermission checks compare canonical paths against them with
	 * startsWith.
	 */
	private static String APDARoot = BDJVFSHelper.getInstance().getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_ADA);
	private static String BUDARoot = BDJVFSHelper.getInstance().getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_BUDA);

	private static final boolean DEBUG_FLAG = false;

	/**
	 * Guards the lazy creation of s_instance in getInstance.
	 */
	private static Object InstanceLock = new Object();

	// SingleTon
	private static int s_checkCount = 0;
	private static BDJSecurityManager s_instance = null;
	private static long s_totalCheckTime = 0;

	/**
	 * Static, so it is shared by every instance; it is only appended to and tested for membership,
	 * and a name can appear more than once.
	 */
	private static Vector UnsignedFiles = new Vector();
	private static String VFSRoot = BDJVFSHelper.getInstance().getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_VFS);
	/**
	 * Compared with the persistent-file signature of the permission request data. When the two are
	 * equal, that request's persistent file list is emptied before FilePermission matching.
	 */
	private static final String WORK_AROUND_PERM_FILE_280 = "M3hzoQPbUTL0CdCoKzMzPFmGiCsrHM+FmhTzspd1SMpO30tEderDRk31hc1unevlxUP2JRQVPcf7eYZ5EDI9WjEakrv6BIXag17HelYMs1OBdOhsHCgDzVRUdLVKF/WVcdfcto9ZyMQeoLM/9vOVcNX96TApisGoIgqVfP8BwFR6z+4D2zIFeZSywiASWKHzPIduQE2SZ7p9oj9nBoOGip1P48pa8/EF1iBfqNoV214juDeGS32AMPqhItKgzFiHWMvNYA6h/ecBiRrQuk55pjKrLgkWLHo/ju0Egiut+5lXvaqminC8uD/vdCefs+XRkuIbce+WWKZVi3h+pXGVoA==";

	/**
	 * Guards m_middlewareThreadList and is also the object returned by getMiddleWareLock.
	 */
	private final Object Lock = new Object();
	/**
	 * Threads currently between enterMiddleWare and leaveMiddleWare. Each enter adds one entry and
	 * each leave removes one, so a thread that enters twice stays exempt until it has left twice.
	 */
	private LinkedList m_middlewareThreadList = new LinkedList();
	/**
	 * Holds one MountPoint per Xlet context; addMountJar only creates an entry when the context
	 * has none yet.
	 */
	private LinkedList m_mountList = new LinkedList();

	/**
	 * Lazily creates the single manager under InstanceLock. The constructor is protected, so other
	 * classes outside the package or subclasses go through this method.
	 */
	public static BDJSecurityManager getInstance() {
		synchronized (BDJSecurityManager.InstanceLock) {
			if (null == BDJSecurityManager.s_instance) {
				BDJSecurityManager.s_instance = new BDJSecurityManager();
			}
		}
		return BDJSecurityManager.s_instance;
	}

	/**
	 * Re-reads the three roots from the VFS helper, so that later FilePermission checks compare
	 * against the current values instead of the ones taken at class load.
	 */
	public static void initialStorageRoots() {
		VFSRoot = BDJVFSHelper.getInstance().getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_VFS);
		APDARoot = BDJVFSHelper.getInstance().getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_ADA);
		BUDARoot = BDJVFSHelper.getInstance().getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_BUDA);
	}

	protected BDJSecurityManager() {
		super();
	}

	/**
	 * Appends the string to the current context's entry, or creates an entry for the context.
	 * Duplicates are not filtered, so removeMountJar has to be called once per add.
	 */
	public synchronized void addMountJar(String mountPointString) {
		MainXletContext currentContext = MainXletContext.getCurrentContext();
		Iterator iterator = m_mountList.iterator();
		while (iterator.hasNext()) {
			MountPoint mountPoint = (MountPoint) iterator.next();
			if (mountPoint.m_AppXletContext.equals(currentContext)) {
				mountPoint.addMountPoint(mountPointString);
				return;
			}
		}
		m_mountList.add(new MountPoint(currentContext, mountPointString));
	}

	public void addUnsignedFile(String file) {
		BDJSecurityManager.UnsignedFiles.add(file);
	}

	/**
	 * Works in two stages. It first accepts or rejects the path by its position under
	 * dvb.persistent.root, then checks the file's stored attributes against the caller's AppID.
	 * Both stages must pass, except in the logo-testing case.
	 */
	private boolean checkFilePermissionInAPDA(AppID app, String filename, boolean bRead, boolean bWrite) {
		filename = filename.replace('\\', '/');
		// Hex strings are used because the org and app directories are named in hex. For example,
		// OID 26 and AID 16385 give root/1a and root/1a/4001.
		String sOID = Integer.toHexString(app.getOID());
		String sAID = Integer.toHexString(app.getAID());
		String sPersistent = System.getProperty("dvb.persistent.root");
		String sOrgSharePath = sPersistent + File.separator + sOID;
		String sAppSharePath = sOrgSharePath + File.separator + sAID;

		File dFileName = new File(filename);
		// Anything outside the persistent root is refused before any rule is tried.
		if (false == FileUtil.isSubFileorDirectory(new File(sPersistent), dFileName)) {
			return false;
		}

		boolean bResult = false;

		// Write is allowed for the org directory itself, its direct children and anything under
		// the app's own directory; any other path falls back to the ACL from the permission
		// request file.
		if (true == bWrite) {
			if (dFileName.equals(new File(sOrgSharePath))) {
				bResult = true;
			} else if (dFileName.getParentFile().equals(new File(sOrgSharePath))) {
				bResult = true;
			} else if (FileUtil.isSubFileorDirectory(new File(sAppSharePath), dFileName)) {
				bResult = true;
			} else {
				// Strips the root and one separator, so root "/p" and filename "/p/1a/x" give
				// "1a/x". The length guard keeps substring from failing when the filename is the
				// root itself.
				if (filename.length() > sPersistent.length() + 1) {
					// Read ACL to Check
					String sRelativePath = filename.substring(sPersistent.length() + 1);
					bResult = BDJSecurityUtil.getFilePermFromPRF(BDJSecurityUtil.APDAPerm, app.getOID(), app.getAID(),
							sRelativePath, "write");
				} else {
					bResult = false;
				}
			}
		} else if (true == bRead) {
			// Read also allows the root itself and its direct children, which lets an app list the
			// organisation directories.
			if (dFileName.equals(new File(sPersistent))) {
				bResult = true;
			} else if (dFileName.equals(new File(sOrgSharePath))) {
				bResult = true;

			} else if (dFileName.getParentFile().equals(new File(sPersistent))) {
				bResult = true;
			} else if (dFileName.getParentFile().equals(new File(sOrgSharePath))) {
				bResult = true;

			} else if (FileUtil.isSubFileorDirectory(new File(sAppSharePath), dFileName)) {
				bResult = true;
			} else {
				if (filename.length() > sPersistent.length() + 1) {
					// Read ACL to Check
					String sRelativePath = filename.substring(sPersistent.length() + 1);
					bResult = BDJSecurityUtil.getFilePermFromPRF(BDJSecurityUtil.APDAPerm, app.getOID(), app.getAID(),
							sRelativePath, "read");
				} else {
					bResult = false;
				}
			}

		}

		// With logo testing enabled, one fixed OID/AID pair on a disc with the fixed disc id is
		// granted outright. This happens even when the path stage refused it, and the attribute
		// stage is skipped.
		if (RegistryHelper.isEnableLogoTesting()) {
			String sCURRENT_DISC_ID_NUMBER = BDJTitleInfoHelper.getCurrentDiscIdFromC();
			final String AppOrgBDJFiles_20 = "47454d323030";
			if ((1450744508 == app.getOID()) && (30001 == app.getAID())
					&& sCURRENT_DISC_ID_NUMBER.equalsIgnoreCase(AppOrgBDJFiles_20)) {
				if (DEBUG) {
					BDJTrace.trace("work around for JTD200 BDJFiles20, BDJFiles40");
				}
				return true;
			}
		}

		if (!bResult) {
			return false;
		}

		try {
			FileAccessPermissions fap;
			FileAttributes fa = null;
			try {
				// Only existing files are queried; a missing file or a read error leaves fa null,
				// which is handled as "no attributes yet".
				if (new File(filename).exists()) {
					fa = FileAttributes.getFileAttributes2(filename);
				}
			} catch (IOException e) {
				fa = null;
			}

			// With no attributes, reads are granted. A write to the org directory is granted
			// unchanged. Any other write stamps the file with this app as owner and with only the
			// application read and write flags set.
			if (fa == null) {
				if (bWrite) {
					if (dFileName.equals(new File(sOrgSharePath))) {
						return true;
					} else {
						fap = new FileAccessPermissions(false, false, false, false, true, true);
						fa = new FileAttributes(app, null, fap, 1);
						FileAttributes.setFileAttributes2(filename, fa);
						return true;
					}
				} else {
					return true;
				}
			} else {
				AppID owner = fa.getOwner();
				fap = fa.getPermissions();

				// Read plus write needs both checks; the write check only runs if the read check
				// passed.
				if (bRead && bWrite) {
					if (checkFileReadPermissionInAPDA(app, owner, fap)) {
						return checkFileWritePermissionInAPDA(app, owner, fap);
					} else {
						return false;
					}
				} else if (bRead) {
					return checkFileReadPermissionInAPDA(app, owner, fap);
				} else if (bWrite) {
					return checkFileWritePermissionInAPDA(app, owner, fap);
				} else {
					return false;
				}
			}
		} catch (IOException e) {
			// Raised when the attributes cannot be stored; the request is then refused.
			return false;
		}
	}

	/**
	 * Grants a path under the current app's own jar cache base directory. Failing that, it grants
	 * only paths under /DOCR that begin with a mount point registered for the current context.
	 */
	private boolean checkFilePermissionInMountPoint(String filename, boolean bFullPath) {

		MainXletContext currentContext = MainXletContext.getCurrentContext();
		filename = filename.replace('\\', '/');

		// The database lookups run inside the middleware bracket, so any permission checks they
		// cause on this thread are not checked again.
		enterMiddleWare();
		try {
			String sApPath = AppsDatabaseHelper.getAppJarCacheBase(currentContext.getOID(), currentContext.getAID())
					+ AppsDatabaseHelper.getAppBaseDirectory(currentContext.getOID(), currentContext.getAID());

			if (true == filename.startsWith(sApPath)) {
				return true;
			}

		} finally {
			leaveMiddleWare();
		}

		if (!filename.startsWith("/DOCR"))
			return false;

		enterMiddleWare();
		try {
			MountPoint mountpoint = null;
			// addMountJar keeps one entry per context, so at most one entry matches here.
			for (Iterator i = m_mountList.iterator(); i.hasNext();) {
				MountPoint iter = (MountPoint) i.next();
				if (iter.m_AppXletContext.equals(currentContext)) {
					mountpoint = iter;
				}
			}

			if (mountpoint == null) {
				return false;
			}
			// A plain prefix test: the mount "/DOCR/a" grants "/DOCR/a/b.class".
			for (Iterator it = mountpoint.m_MountPointString.iterator(); it.hasNext();) {
				String str = (String) it.next();
				if (filename.startsWith(str))
					return true;
			}
			return false;
		} finally {
			leaveMiddleWare();
		}
	}

	/**
	 * Read is granted by the world flag, by the organisation flag when the OIDs match, or by the
	 * application flag when the full AppIDs are equal.
	 */
	private boolean checkFileReadPermissionInAPDA(AppID app, AppID owner, FileAccessPermissions fap) {
		if (fap.hasReadWorldAccessRight()) {
			return true;
		}

		if (fap.hasReadOrganisationAccessRight() && (app.getOID() == owner.getOID())) {
			return true;
		}

		if (fap.hasReadApplicationAccessRight() && app.equals(owner)) {
			return true;
		}

		return false;
	}

	/**
	 * Same three-level rule as the read check, using the write flags.
	 */
	private boolean checkFileWritePermissionInAPDA(AppID app, AppID owner, FileAccessPermissions fap) {
		if (fap.hasWriteWorldAccessRight()) {
			return true;
		}

		if (fap.hasWriteOrganisationAccessRight() && (app.getOID() == owner.getOID())) {
			return true;
		}

		if (fap.hasWriteApplicationAccessRight() && app.equals(owner)) {
			return true;
		}

		return false;
	}

	public void checkPermission(final Permission perm) {
		synchronized (Lock) {
			Thread thread = Thread.currentThread();
			// Threads inside enterMiddleWare are exempt from every check, including the
			// disposed-context check below.
			if (m_middlewareThreadList.contains(thread))
				return;
		}

		MainXletContext currentContext = MainXletContext.getCurrentContext();
		// A disposed context is refused before the ignore-security setting is consulted, so it is
		// refused even when security is off.
		if (currentContext != null && currentContext.isDisposed()) {
			throw new SecurityException();
		}
		if (RegistryHelper.isIgnoreSecurity()) {
			return;
		}

		if (CUtil.isPrivileged(AccessController.getContext())) {
			return;
		}

		// The check runs in a privileged action, so the file, property and helper calls made
		// inside checkPermissionImp run with this class's own rights. The ignore flag is read
		// again inside the action.
		AccessController.doPrivileged(new PrivilegedAction() {
			Permission m_perm = perm;

			public Object run() {
				if (false == RegistryHelper.isIgnoreSecurity()) {
					checkPermissionImp(m_perm);
				}

				return null;
			}
		});

	}

	/**
	 * Grants by returning and refuses by throwing SecurityException. Permission types that no
	 * branch below names are granted to signed applications.
	 */
	private void checkPermissionImp(Permission perm) {
		if (null == perm) {
			throw new NullPointerException();
		}

		// These two types are granted before the context is even looked up.
		if (perm instanceof ReadPermission) {
			return;
		}
		if (perm instanceof MediaSelectPermission) {
			return;
		}

		Permission check_perm = perm;

		MainXletContext currentContext = MainXletContext.getCurrentContext();

		// no xlet context: nothing to check
		if (null == currentContext) {
			return;
		}

		XMLInformation permReqFileData;

		boolean bSigned = currentContext.isAppSigned();

		// AWT, runtime and serialization permissions are refused for every application, signed or
		// not.
		if (check_perm instanceof AWTPermission) {
			throw new SecurityException();

		} else if (check_perm instanceof RuntimePermission) {
			throw new SecurityException();

		} else if (check_perm instanceof SerializablePermission) {
			throw new SecurityException();

		} else if (check_perm instanceof FilePermission) {
			// A path under one of the context's accessible classpaths is settled here: read is
			// granted, and write or delete is refused. Names ending in "*" skip this test.
			String classpaths[] = currentContext.getAccessibleClasspaths();

			enterMiddleWare();
			try {
				for (int i = 0; i < classpaths.length; i++) {
					if (!check_perm.getName().endsWith("*")) {
						File file = new File(check_perm.getName());

						String filepath = null;
						try {
							filepath = file.getCanonicalPath();
						} catch (IOException ex) {
							ex.printStackTrace();
						}

						if (filepath.startsWith(classpaths[i])) {

							if (check_perm.getActions().indexOf("write") >= 0 || check_perm.getActions().indexOf("delete") >= 0) {
								throw new SecurityException();
							} else {
								return;
							}
						}
					}
				}
			} finally {
				leaveMiddleWare();
			}

			// Without cached permission request data, a default XMLInformation is used in its
			// place, so later flag tests see its default values.
			permReqFileData = null;
			enterMiddleWare();
			try {
				permReqFileData = currentContext.m_xletPermReqFileDataCache;
			} finally {
				leaveMiddleWare();
			}
			if (permReqFileData == null) {
				permReqFileData = new XMLInformation();
			}

		} else {
			permReqFileData = null;

			enterMiddleWare();
			try {
				permReqFileData = currentContext.m_xletPermReqFileDataCache;
			} finally {
				leaveMiddleWare();
			}
			if (permReqFileData == null) {
				permReqFileData = new XMLInformation();
			}
		}

		// Only the names "read" and "write" are accepted; any other name is refused.
		if (check_perm instanceof UserPreferencePermission) {
			if (check_perm.getName().equals("read")) {
				String pref = ((UserPreferencePermission) check_perm).getName();
				if (pref.equals("User Language") || pref.equals("Parental Rating")
						|| pref.equals("DefaultFontSize") || pref.equals("Country Code")) {
					return;
				} else {

					// Outside the listed preferences, a read needs a signed app and the
					// read-preference flag from the request file.
					if (false == bSigned) {
						throw new SecurityException("Unsigned application can't access other preferences");
					}

					if (false == permReqFileData.m_bCanReadPreference) {
						throw new SecurityException(
								"Read-to-OtherUserPreferences Permission isn't granted in permission request file");
					}

					return;

				}
			} else if (check_perm.getName().equals("write")) {

				// Writing preferences needs a signed application and the write flag from the
				// request file.
				if (false == bSigned) {
					throw new SecurityException("Unsigned application has no write-to-UserPreference permission");
				}

				if (false == permReqFileData.m_bCanWritePreference) {
					throw new SecurityException(
							"Write-to-OtherUserPreferences Permission isn't granted in permission request file");
				}

				return;
			} else {
				throw new SecurityException("Unknown UserPreferencePermission");
			}

		}

		// Unsigned code goes through unsignedJarPermission, which throws unless it finds a match.
		// Signed code is first filtered by signedJarPermission and then by the type-specific
		// branches below.
		if (false == bSigned) {

			unsignedJarPermission(check_perm);

		} else {
			signedJarPermission(check_perm);

			if (check_perm instanceof AppsControlPermission) {

				// Granted without the lifecycle flag when the permission name equals the
				// identifier string of an application in the current service.
				boolean Self = false;
				Enumeration apps = AppsDatabase.getAppsDatabase()
						.getAppAttributes(new CurrentServiceFilter());
				while (apps.hasMoreElements()) {
					AppAttributes attributes = (AppAttributes) apps.nextElement();
					if (attributes.getIdentifier().toString().equals(check_perm.getName())) {
						Self = true;
						break;
					}
				}
				if (Self) {
					return;
				}

				if (false == permReqFileData.m_bCanControlAppLifeCycle) {
					throw new SecurityException();
				}

			} else if (check_perm instanceof RCPermission) {

				String name = check_perm.getName();

				// Only "target:" names can pass. For example, "target:default" leaves "default"
				// for the ISP test below.
				if (name.startsWith("target:")) {
					name = name.substring("target:".length());

					for (Iterator i = permReqFileData.m_PhoneNumber.iterator(); i.hasNext();) {
						String number = (String) i.next();

						// An empty phone number in the request grants any target.
						if (number.length() == 0) {
							return;
						}

						if ((new RCPermission(number)).implies(check_perm)) {
							return;
						}

					}

					if (name.equals("default") && (true == permReqFileData.m_bHasDefaultISP)) {
						return;
					}

					throw new SecurityException();
				}

				throw new SecurityException();

			} else if (check_perm instanceof SelectPermission) {
				String actions = check_perm.getActions();

				// Only the actions "own" or "*" can pass, and only with the title-selection flag.
				if (actions.equals("own") || actions.equals("*")) {

					if (permReqFileData.m_bCanSelectTitle) {
						return;
					} else {
						throw new SecurityException();
					}

				} else {
					throw new SecurityException();
				}

			} else if (check_perm instanceof SocketPermission) {

				boolean bPermGranted = false;
				// Granted only when the network permission from the request implies the socket
				// permission; without a network permission it is refused.
				if (null != permReqFileData.m_networkPermission) {
					bPermGranted = permReqFileData.m_networkPermission.implies(check_perm);
				}

				if (bPermGranted) {
					return;
				} else {
					throw new SecurityException();
				}

			} else if (check_perm instanceof DripFeedPermission) {

				// Drip feed and VFS permissions only need their flag; when the flag is set they
				// fall through and are granted.
				if (false == permReqFileData.m_bCanDripFeed) {
					throw new SecurityException();
				}

			} else if (check_perm instanceof VFSPermission) {
				if (BDJSecurityManager.DEBUG) {
					BDJTrace.info("Request VFSPermission");
				}

				if (false == permReqFileData.m_bCanUseVFS) {
					throw new SecurityException();
				}

			} else if (check_perm instanceof FilePermission) {

				// Signed file access is tried against a series of rules in order, and the first
				// rule that grants it returns.
				String path = StringUtil.makePathPretty(check_perm.getName());
				String action = check_perm.getActions();

				enterMiddleWare();
				try {
					// Resolve relative segments before comparing against storage roots
					path = new File(path).getCanonicalPath();
				} catch (IOException e) {
					throw new SecurityException();
				} finally {
					leaveMiddleWare();
				}

				// A file that fails its integrity check is refused
				if (false == BDJSecurityUtil.CheckFileIntegrity(path)) {
					throw new SecurityException();
				}

				if (BDJSecurityManager.DEBUG) {
					BDJTrace.info("<FilePermission>:File(" + path + "), Action(" + action + ")");
				}

				// A read under the VFS root is granted when it falls inside a cached app's
				// BDMV/JAR directory (column 1 of each cache row) or inside a directory from the
				// ';'-separated file access list. An entry ending in "." grants every VFS read.
				if (path.startsWith(VFSRoot) && action.equals("read")) {
					File f = new File(path); // Query file

					String cacheAppPath[][] = AppsDatabaseHelper.getAppCacheInfo();
					for (int i = 0; i < cacheAppPath.length; i++) {
						File dirFile = new File(VFSRoot + "/BDMV/JAR/" + cacheAppPath[i][1]);
						if (FileUtil.isSubFileorDirectory(dirFile, f)) {
							return;
						}
					}

					String userPrivilegeAccess[] = StringUtil.split(AppsDatabaseHelper.getFileAccessInfo(), ";");
					for (int i = 0; i < userPrivilegeAccess.length; i++) {
						if (BDJSecurityManager.DEBUG) {
							BDJTrace.info("App can access dir: " + userPrivilegeAccess[i]);
						}

						if (userPrivilegeAccess[i].endsWith(".")) {
							return;
						} else {
							File dirFile = new File(
									VFSRoot + File.separatorChar + userPrivilegeAccess[i]);
							if (FileUtil.isSubFileorDirectory(dirFile, f)) {
								return;
							}
						}
					}
				}

				// Drops the last character of the Java root, so "/x/java/" becomes "/x/java".
				// After canonicalising, any action under that path is granted.
				char javaRootCh[] = new GlobalSettingsImp().getJavaRootPath().toCharArray();
				String javaRootPath = String.copyValueOf(javaRootCh, 0, javaRootCh.length - 1);

				enterMiddleWare();
				try {
					// Get canonical path to avoid javaRootPath contain relative
					// path, ex. 00000.jar/../../xyz
					File javaRootFile = new File(javaRootPath);
					javaRootPath = javaRootFile.getCanonicalPath();
				} catch (IOException e) {
				} finally {
					leaveMiddleWare();
				}
				if (path.startsWith(javaRootPath)) {
					return;
				}

				// "delete" counts as write. Any other action, such as execute, is refused, so
				// "read,write" sets both flags and "read,execute" throws.
				String actions[] = StringUtil.split(check_perm.getActions(), ',');

				boolean bRead = false;
				boolean bWrite = false;

				for (int i = 0, len = actions.length; i < len; i++) {
					if (actions[i].equals("read")) {
						bRead = true;
					} else if (actions[i].equals("write") || actions[i].equals("delete")) {
						bWrite = true;
					} else {
						throw new SecurityException();
					}
				}

				// A read-only request can also be granted through the app's base directory or a
				// mounted jar.
				if (bRead && !bWrite) {
					boolean bFullPath = false;
					if (File.separatorChar == check_perm.getName().charAt(0)) {
						bFullPath = true;
					}
					if (checkFilePermissionInMountPoint(path, bFullPath)) {
						return;
					}
				}

				// Known permission request file signature: ignore its persistent file list
				if ((null != permReqFileData.m_szPersistentFileSignature)
						&& (permReqFileData.m_szPersistentFileSignature
								.equals(WORK_AROUND_PERM_FILE_280))) {

					permReqFileData.m_PersistenceFile.clear();
				}

				// Entries in the persistent file list are matched exactly against
				// APDARoot/separator/entry path. For example, the entry "1a\4001\save.dat" matches
				// APDARoot/1a/4001/save.dat. The first matching entry decides the result.
				String convertedPath = convertPathSlash(path);

				for (Iterator i = permReqFileData.m_PersistenceFile.iterator(); i.hasNext();) {
					FileAccess fileAccess = (FileAccess) i.next();
					if (convertedPath.equals(APDARoot + File.separator + convertPathSlash(fileAccess.m_szFilePath))) {

						if (bRead) {
							if (false == fileAccess.m_bRead) {
								throw new SecurityException();
							}
						}
						if (bWrite) {
							if (false == fileAccess.m_bWrite) {
								throw new SecurityException();
							}

							// A granted write to a file with no attributes stamps it as owned by
							// this app with application-only read and write; a failure to read or
							// store attributes is ignored.
							FileAttributes fa = null;
							try {
								fa = FileAttributes.getFileAttributes2(path);
							} catch (IOException e) {
							}

							if (fa == null) {
								FileAccessPermissions fap = new FileAccessPermissions(false, false, false, false,
										true, true);
								FileAttributes atr = new FileAttributes(
										new AppID(currentContext.getOID(), currentContext.getAID()), null, fap, 1);

								try {
									FileAttributes.setFileAttributes2(path, atr);
								} catch (IOException e) {
								}
							}
						}
						return;
					}
				}

				// APDA Read/Write Nested Directory
				if ((true == path.startsWith(APDARoot)) && (permReqFileData.m_bCanAccessFile)) {
					AppID app = new AppID(currentContext.getOID(), currentContext.getAID());
					if (checkFilePermissionInAPDA(app, path, bRead, bWrite)) {
						return;
					}
				}

				// Buda permission Checking
				if ((true == path.startsWith(BUDARoot)) && (null != currentContext.m_PermReqFileInfo)) {
					if (BDJSecurityManager.DEBUG) {
						BDJTrace.info("Request FilePermission: (1)File: "
								+ check_perm.getName().replace('\\', '/') + " (2)Action: " + check_perm.getActions());
					}

					boolean hasDefaultBUDAPermission = currentContext.m_PermReqFileInfo.getBUDAPermission();
					if ((true == hasDefaultBUDAPermission) && (BDJSecurityManager.DEBUG)) {
						BDJTrace.info("Application Has Default Access Right on BUDA");
					}

					if (hasDefaultBUDAPermission || (0 != currentContext.m_PermReqFileInfo.getBUDACredentialList().size())
							|| (true == permReqFileData.m_bBindingUnitArea)) {
						AppID app = new AppID(currentContext.getOID(), currentContext.getAID());
						boolean bXperm = BDJSecurityUtil.checkFilePermissionInBUDA(app, path, bRead, bWrite);

						if (BDJSecurityManager.DEBUG) {
							BDJTrace.info("" + check_perm.getActions() + " To " + path + " oXML Result=> " + bXperm);
						}

						if (bXperm) {
							return;
						}
					}
				}

				if (DEBUG)
					BDJTrace.info("Throw security exception: " + path);
				// Signed file access that no rule above granted is refused.
				throw new SecurityException();
			}
		}
	}

	/**
	 * Only the FilePermission construction sits inside the bracket. checkPermission must run after
	 * leaveMiddleWare, because a thread still in the list would skip the check entirely.
	 */
	public void checkRead(String file) {
		if (null == file) {
			throw new NullPointerException();
		}

		enterMiddleWare();
		Permission perm = new FilePermission(file, "read");
		leaveMiddleWare();
		checkPermission(perm);
	}

	/**
	 * Unsigned code may only read. The name is canonicalised, falling back to the raw name on
	 * IOException, and must then lie in the app's base directory or a mounted jar.
	 */
	private boolean checkUnsignedFilePermission(String name, String actions) {

		boolean bFullPath = false;

		if (name.charAt(0) == '/' || name.charAt(0) == '\\') {
			bFullPath = true;
		}

		if (actions.equals("read")) {
			enterMiddleWare();
			try {
				File file = new File(name);

				String filepath = name;
				try {
					filepath = file.getCanonicalPath();
				} catch (IOException ex) {
				}
				name = filepath;
			} finally {
				leaveMiddleWare();
			}

			return checkFilePermissionInMountPoint(name, bFullPath);
		} else {
			return false;
		}
	}

	/**
	 * Allows reading any property except the three storage-root properties.
	 */
	private boolean checkUnsignedPropertyPermission(String name, String actions) {
		// VFS root, APDA root, BUDA root shall not be accessed from Unsigned
		// Application.
		if (actions.equals("read")
				&& (!name.equals("dvb.persistent.root") && !name.equals("bluray.bindingunit.root") && !name
						.equals("bluray.vfs.root"))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Allows only "access" and "getServiceContentHandlers" with the action "own".
	 */
	private boolean checkUnsignedServiceContextPermission(String name, String actions) {
		if ((name.equals("getServiceContentHandlers") && (actions.equals("own")))
				|| (name.equals("access") && (actions.equals("own")))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Mirrors checkRead with the "write" action.
	 */
	public void checkWrite(String file) {
		if (null == file) {
			throw new NullPointerException();
		}

		enterMiddleWare();
		Permission perm = new FilePermission(file, "write");
		leaveMiddleWare();
		checkPermission(perm);
	}

	// Convert '\\' to File.separatorChar
	private String convertPathSlash(String path) {
		return path.replace('\\', File.separatorChar);
	}

	/**
	 * Marks this thread as middleware until the matching leaveMiddleWare; callers pair the two in
	 * try/finally.
	 */
	public void enterMiddleWare() {
		synchronized (Lock) {
			Thread thread = Thread.currentThread();
			m_middlewareThreadList.addFirst(thread);
		}
	}

	/** Held, with this manager's monitor, while an Xlet thread is suspended, so none is suspended inside it. */
	public Object getMiddleWareLock() {
		return Lock;
	}

	/**
	 * Looks only at the current context's entry; another context's mounts never match.
	 */
	public synchronized boolean hasMountJar(String mountPointString) {
		MainXletContext currentContext = MainXletContext.getCurrentContext();
		Iterator iterator = m_mountList.iterator();
		while (iterator.hasNext()) {
			MountPoint mountPoint = (MountPoint) iterator.next();
			if (mountPoint.m_AppXletContext.equals(currentContext)) {
				return mountPoint.m_MountPointString.contains(mountPointString);
			}
		}
		return false;
	}

	/**
	 * Exact string match against the names added by addUnsignedFile.
	 */
	public boolean isUnsignedFile(String file) {
		return BDJSecurityManager.UnsignedFiles.contains(file);
	}

	/**
	 * Removes one entry for this thread, or does nothing if the thread never entered.
	 */
	public synchronized void leaveMiddleWare() {
		synchronized (Lock) {
			Thread thread = Thread.currentThread();
			m_middlewareThreadList.remove(thread);
		}
	}

	/**
	 * Removes one occurrence of the string, and drops the context's entry when its list becomes
	 * empty so that later lookups find no entry.
	 */
	public synchronized void removeMountJar(String mountPointString) {
		MainXletContext currentContext = MainXletContext.getCurrentContext();
		Iterator iterator = m_mountList.iterator();
		while (iterator.hasNext()) {
			MountPoint mountPoint = (MountPoint) iterator.next();
			if (mountPoint.m_AppXletContext.equals(currentContext)) {
				mountPoint.m_MountPointString.remove(mountPointString);
				if (mountPoint.m_MountPointString.size() == 0) {
					m_mountList.remove(mountPoint);
				}
				return;
			}
		}
	}

	/**
	 * Signed code is limited here only for PropertyPermission: reading any property, the storage
	 * roots included, is allowed, and every other property action is refused. Other types return
	 * unchanged.
	 */
	private void signedJarPermission(Permission perm) {
		String name = perm.getName();
		String actions = perm.getActions();

		if (perm instanceof PropertyPermission) {
			if (false == checkUnsignedPropertyPermission(name, actions)) {
				if ((name.equals("dvb.persistent.root") || name.equals("bluray.vfs.root") || name
						.equals("bluray.bindingunit.root")) && actions.equals("read")) {
					return;
				} else {
					throw new SecurityException();
				}
			}
		}

	}

	/**
	 * Unsigned code gets only property reads outside the storage roots, file reads in its base
	 * directory or mounts, and the two ServiceContext names with "own". Everything else throws.
	 */
	private void unsignedJarPermission(Permission perm) {
		String name = perm.getName();
		String actions = perm.getActions();

		boolean match = false;

		if (perm instanceof PropertyPermission) {
			match = checkUnsignedPropertyPermission(name, actions);
			if (match) {
				return;
			}
		} else if (perm instanceof FilePermission) {
			match = checkUnsignedFilePermission(name, actions);
			if (match) {
				return;
			}
		} else if (perm instanceof ServiceContextPermission) {
			if ((name.equals("access") || name.equals("create") || name.equals("destroy")
					|| name.equals("getServiceContentHandlers") || name.equals("stop") || name.equals("*"))
					&& (actions.equals("own") || actions.equals("*"))) {
				match = checkUnsignedServiceContextPermission(name, actions);
				if (match) {
					return;
				}
			} else {
				throw new SecurityException();
			}
		}
		throw new SecurityException();
	}

	/**
	 * Pairs an Xlet context with the mount point strings it has registered, in the order they were
	 * added.
	 */
	private class MountPoint {
		public MainXletContext m_AppXletContext = null;
		public List m_MountPointString = new LinkedList();

		public MountPoint(MainXletContext AppXletContext, String mountPointString) {
			m_AppXletContext = AppXletContext;
			m_MountPointString.add(mountPointString);
		}

		public void addMountPoint(String mountPointString) {
			m_MountPointString.add(mountPointString);
		}
	}
}
