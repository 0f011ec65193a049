package org.bluray.vfs;

import com.cl.bdj.helper.BDJVFSHelper;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.jar.BDJSecurityManager;
import com.cl.bdj.jar.BDJSecurityUtil;
import com.cl.bdj.jar.DERReader;
import com.cl.bdj.jar.JarAuthenication;
import com.cl.bdj.util.BDJListenerContainer;
import com.cl.bdj.util.BDJTrace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.EventListener;

/**
 * 虚拟文件系统支持，XLETs通过这个类来请求更新虚拟文件系统，并管理clip的访问属性。
 */
public class VFSManager {
	private static final boolean	DEBUG			= RegistryHelper.isTraceVFSManager();

	/**
	 * The storage roots are fetched once, when the class loads.
	 */
	private static final String	 APDARoot = BDJVFSHelper.getInstance().getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_ADA);
	private static final String	 BUDARoot = BDJVFSHelper.getInstance().getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_BUDA);
	private static Object        InstanceLock = new Object();

	// VFS states returned by getState()
	public static final int      PREPARED = 3;
	public static final int      PREPARING = 2;
	public static final int      STABLE = 1;
	public static final int      UPDATING = 4;

	private static VFSManager s_instance;
	/**
	 * The state is static, so every caller sees the same value, and it changes only through this
	 * class.
	 */
	private static int        s_nState;

	private static AppsVFSChangeListeners s_vfsChangeListeners = new AppsVFSChangeListeners();

	private static final String	 VFSRoot = BDJVFSHelper.getInstance().getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_VFS);

	/**
	 * Returns singleton instance of resource manager.
	 * @return The singleton resource manager instance.
	 * @throws SecurityException application does not have permission to access VFS.
	 * @throws UnsupportedOperationException VFS is not supported by this platform
	 * 单例模式的取得一个VFSManager的实例
	 */
	public static VFSManager getInstance () throws SecurityException, UnsupportedOperationException{
		VFSPermission perm = new VFSPermission("VFSPermission"); //$NON-NLS-1$
		try {
			// The permission is checked on every call, not only the first, so every caller must
			// hold VFSPermission.
			BDJSecurityManager.getInstance().checkPermission(perm);
		} catch (SecurityException e) {
			throw e;
		}

		synchronized (InstanceLock) {
			if (s_instance == null) {
				s_instance = new VFSManager();
			}
		}
		return s_instance;
	}

	/**
	 * Sets the VFS state and notifies the listeners when it becomes STABLE.
	 * @param state the new VFS state
	 */
    public static void updateVFSChange(int state) {
        s_nState = state;
        // Listeners hear only about the move to STABLE; PREPARING, PREPARED and UPDATING are not
        // announced.
        if (s_nState == STABLE) {
            s_vfsChangeListeners.process(null);
        }
    }

    protected VFSManager() {
		m_vfsHelper = BDJVFSHelper.getInstance();
		// Creating the singleton resets the shared state to STABLE.
		s_nState = STABLE;
	}
	
	private static class AppsVFSChangeListeners extends BDJListenerContainer {

        public AppsVFSChangeListeners() {
            super();
        }

		public void iterate ( EventListener cl, Object o ) {
			// The event object is ignored; each listener only receives vfsChange().
			VFSChangeListener cli = (VFSChangeListener) cl;
			cli.vfsChange();

		}
	}

	/**
	 * Adds a VFS change listener.
	 * @param newListener the listener to add
	 */
	public void addVFSListener ( VFSChangeListener newListener ) {
		s_vfsChangeListeners.put(newListener);
	}

	private boolean checkReturnValue () {
		// Reads the result of the most recent helper call, so this must run right after the call
		// being checked.
		int result = m_vfsHelper.getResult();
		if (result < 0) {
			errorHandling(result);
			return false;
		}
		return true;

	}

	private String ConvertPath ( String path, String tempDigest ) {
		int prefixLength = 0;
		// Paths already under the VFS root are returned unchanged.
		if (true == path.startsWith(VFSRoot)) {
			return path;
		} else if (true == path.startsWith(APDARoot)) {
			prefixLength = APDARoot.length();
		} else if (true == path.startsWith(BUDARoot)) {
			prefixLength = BUDARoot.length();
		} else {
			// With no known root, prefixLength stays 0 and the digest is put in front of the whole
			// path.
			BDJTrace.error("Path prefix error");
		}
		String prefix = path.substring(0, prefixLength);
		String suffix = path.substring(prefixLength);
		
		// Inserts the digest after the root. With root "R", digest "D" and path "R/BDMV/x", the
		// result is "R/D/BDMV/x".
		prefix = prefix.endsWith(File.separator)?(prefix + tempDigest):(prefix + File.separator + tempDigest);
        suffix = suffix.startsWith(File.separator)?(prefix + suffix):(prefix + File.separator + suffix);
        
		return suffix;
	}

	/**
	 * This method is used to disable a clip. It clears the read-only attribute of the given file in the
	 * binding unit data area.
     * @param clipId path of the clip file under the binding unit data area root
     * @return true if operation succeeded, false otherwise
     */
	public boolean disableClip ( String clipId ) {
		boolean value = setFileReadOnly(clipId, false);
		if (DEBUG) {
			BDJTrace.info("File(" + clipId + "), result = " + value); //$NON-NLS-1$ //$NON-NLS-2$			
		}
		return value;
	}

	/**
	 * This method is used to enable a clip. It sets the read-only attribute of the given file in the
	 * binding unit data area.
	 *	这个方法设置此clip的read-only属性
     * @param clipId path of the clip file under the binding unit data area root
     * @return true if operation succeeded, false otherwise
	 */
	public boolean enableClip ( String clipId ) {
		boolean value = setFileReadOnly(clipId, true);
		if (DEBUG) {
			BDJTrace.info("File(" + clipId + "), result = " + value); //$NON-NLS-1$ //$NON-NLS-2$			
		}
		return value;
	}

	private void errorHandling ( int error ) {
		// Logged as signed hex, so an error of -16 appears as "-10".
		String errStr = Long.toString(error, 16);
		BDJTrace.error("BDJVFSError: " + errStr); //$NON-NLS-1$
	}

	private X509Certificate getBURootCert () throws PreparingFailedException {
		byte[] pkc = m_vfsHelper.getBURootCert();
		// An empty certificate is treated the same as a missing one.
		if (null != pkc && 0 != pkc.length) {
			return JarAuthenication.byteArrayToX509Cert(pkc);
		} else {
			throw new PreparingFailedException("The Binding Unit-Root Cert doesn't exist or can't be access!");
		}
	}

	/**
	 * This method is used to retrieve a list of diabled clips
	 *	获取被禁止访问的clip列表
     * @return list of disabled clips, or null if the query failed
     */
	public String[] getDisabledClipIDs () {
		String[] clips = m_vfsHelper.getDisabledClips();
		if (!checkReturnValue()) {
			return null;
		}
		if (DEBUG) {
			BDJTrace.info("Disable clip[] length: " + clips.length); //$NON-NLS-1$
			for (int i = 0; i < clips.length; i++) {
				BDJTrace.info("Clip ID: " + clips[i]); //$NON-NLS-1$
			}
		}
		return clips;
	}

	/**
     * Returns: One of the Constants STABLE, PREPARING, PREPARED or UPDATING 
     * @return  current state of VFS
     */
	public int getState () {
		if (DEBUG) {
			BDJTrace.info("Current State:" + s_nState); //$NON-NLS-1$
		}
		return s_nState;
	}

	private String isClipIDExist ( String clipID ) {
		// Clip info path: BDMV\CLIPINF\ followed by the zero-padded clip ID
		String filePath = "BDMV\\CLIPINF\\" + PadLeft(5, clipID);
		String fileSystemFilePath = m_vfsHelper.CheckIDExist(filePath);
		if (null == fileSystemFilePath) {
			return null;
		}

		return fileSystemFilePath;
	}

	/**
	 * This checks whether the clip indicated by clipId is enabled. It returns the read-only attribute
	 * of the file associated with that clip; an enabled clip is one set to read-only.
     * @param clipID the clip whose enabled state is required
     * @return true if clip exists and is enabled, false otherwise
     */
	public boolean isEnabledClip ( String clipID ) {
		String fileSystemFilePath = null;
		boolean bEnabled;

		fileSystemFilePath = isClipIDExist(clipID);
		if (null == fileSystemFilePath) {
			BDJTrace.info("Request clipID doesn't exist!!");
			return false;
		}
		BDJTrace.info("check file read-only: " + fileSystemFilePath);
		// An enabled clip is one whose file is read-only.
		bEnabled = m_vfsHelper.getFileReadOnly(fileSystemFilePath);
		BDJTrace.info("bEnabled: " + bEnabled);
		if (!checkReturnValue()) {
			BDJTrace.info("Check Value false!!");
			return false;
		}

		return bEnabled;
	}

	private String PadLeft ( int length, String str ) {
		// Only pads; "12" becomes "00012" and longer strings are returned as they are.
		while (length > str.length()) {
			str = '0' + str;
		}
		return str;
	}

	/**
	 * Remove an existing VFS change listener
	 * @param listener the listener to be removed
	 */
	public void removeVFSListener ( VFSChangeListener listener ) {
		s_vfsChangeListeners.remove(listener);
	}

	/**
	 * This method requests an update for the VFS that is provided by the binding unit indicated by bumf and busf.
	 *	方法调用会引起virtual file system的更新，bumf和busf都要验证其签名
     * @param BUMFPath path of the binding unit manifest
     * @param BUSFPath path of the binding unit signature file
     * @param startupDelay true for delayed startup, false for immediate startup
     * @throws PreparingFailedException if the update can not be prepared
     */
	public void requestUpdating ( String BUMFPath, String BUSFPath, boolean startupDelay ) throws PreparingFailedException {
		
		if (DEBUG) {
			BDJTrace.info("Application calls <requestUpdating>:BUMF(" + BUMFPath + "), BUSF(" + BUSFPath + ")");
		}
		
		String tmpCredentialRootDigest;
		String newBUMFPath;
		String newBUSFPath;
		boolean bResult;
		boolean bResult0;
		X509Certificate bu_rootcert;

		// get bu-root cert from memory
		bu_rootcert = getBURootCert();
		// The certificate is fetched first, so a missing certificate is reported even in the
		// UPDATING state.
		if (UPDATING == s_nState) {
			throw new PreparingFailedException("The application calls requestUpdating() in UPDATING state.");
		}

		// A null path or a missing BUMF file is refused: nothing unverified reaches the helper.
		if (null != BUSFPath && null != BUMFPath) {
            File file = new File(BUMFPath);
			if (false == file.exists()) {
				throw new PreparingFailedException("Binding Unit Manifest doesn't exist.");
			} else {
				tmpCredentialRootDigest = BDJSecurityUtil.getCredentialRootDigest(BUMFPath);
				// Convert old path to new path via credential root digest
				newBUMFPath = ConvertPath(BUMFPath, tmpCredentialRootDigest);
				newBUSFPath = ConvertPath(BUSFPath, tmpCredentialRootDigest);

				// Compare new BUMF/BUSF with current BUMF/BUSF
				if ((PREPARING == s_nState || PREPARED == s_nState)
						&& true == m_vfsHelper.isMatchCurrentBUMSF(newBUMFPath, newBUSFPath)) {
					// Call cancel update
					m_vfsHelper.cancelVFSUpdate();
					s_nState = STABLE;
					return;
				}
				s_nState = PREPARING;
				if (DEBUG) {
				    BDJTrace.info("Starting preparing...");
                }
				
				if (false == new File(BUSFPath).exists()) {
					s_nState = STABLE;
					throw new PreparingFailedException("Binding Unit Signature doesn't exist.");
				}
				// authentication is skipped when security is ignored
				if (false == RegistryHelper.isIgnoreSecurity()) {
					// Check BU-MF
					bResult = verifyBUMF(BUMFPath, BUSFPath, bu_rootcert);
					// Parsing of BU-MF
					bResult0 = BDJSecurityUtil.BUMFFormatChecker(BUMFPath);
					if (false == bResult0) {
						s_nState = STABLE;
						throw new PreparingFailedException(
								"Binding Unit Manifest File Format Error!(Spec Part 3-1, Section 5.7)\n");
					}
				}

				// From here on, the converted digest-based paths replace the caller's paths.
				BUMFPath = newBUMFPath;
				BUSFPath = newBUSFPath;
				// This reads the stored result of the helper's most recent call, not of
				// verifyBindingUnit, which runs after it.
				bResult0 = checkReturnValue();
				bResult = m_vfsHelper.verifyBindingUnit(BUMFPath, BUSFPath);
				if (DEBUG) {
					BDJTrace.info("Check BUDA download complete:" + bResult0 + ", Verify:" + bResult);
				}
				if (false == bResult0 || false == bResult) {
					m_vfsHelper.cancelVFSUpdate();
					s_nState = STABLE;
					throw new PreparingFailedException("Verification Failed!");
				}
			}
		} else {
			throw new PreparingFailedException("Binding Unit Manifest or Signature path is null.");
		}

		// On any failure the update is cancelled and the state goes back to STABLE before the
		// throw.
		if (m_vfsHelper.requestVFSUpdating(BUMFPath, BUSFPath, startupDelay) < 0) {
			m_vfsHelper.cancelVFSUpdate();
			s_nState = STABLE;
			throw new PreparingFailedException("requestVFSUpdating failed!");
		}
		s_nState = PREPARED;
		if (DEBUG) {
			BDJTrace.info("VFSState changes from <PREPARING> to <PREPARED>");
		}

	}

	private boolean setFileReadOnly ( String relBUDAClipinfPath, boolean bReadOnly ) {
		String budaRoot = BDJVFSHelper.getInstance().getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_BUDA);
		String rootDigest = m_vfsHelper.getAppRootCertDigest();
		// The first budaRoot.length() characters are dropped without checking them, so the
		// argument must begin with the BUDA root. A shorter string makes substring throw.
		String subPath = relBUDAClipinfPath.substring(budaRoot.length());
		if (subPath.startsWith(File.separator)) {
			subPath = subPath.substring(1);
		}
		// With root "R", digest "D" and "R/BDMV/x", this gives "R/D/BDMV/x".
		subPath = budaRoot + File.separator + rootDigest + File.separator + subPath;
		int value = m_vfsHelper.setFileReadOnly(subPath, bReadOnly);
		// A negative helper result means failure; it is logged in hex.
		if (value < 0) {
			if (DEBUG) {
				BDJTrace.info("Set File Read-Only Failed!"); //$NON-NLS-1$
			}
			errorHandling(value);
			return false;
		}

		if (DEBUG) {
			// This extra read-back happens only in debug builds.
			BDJTrace.info("Check " + subPath + " Read-Only: " + m_vfsHelper.getFileReadOnly(subPath) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ " Result: " + value); //$NON-NLS-1$
		}

		return true;
	}

	private boolean verifyBUMF ( String bumfPath, String busfPath, X509Certificate cert ) throws PreparingFailedException {
		boolean hr = false;
		Signature sigHandle;
		FileInputStream fis = null;
		byte[] buffer = null;
		DERReader ds;

		try {
			if (DEBUG) {
				BDJTrace.info("BUMF: " + bumfPath + ", BUSF: " + busfPath); //$NON-NLS-1$ //$NON-NLS-2$
			}
			sigHandle = Signature.getInstance(cert.getSigAlgName());
			sigHandle.initVerify(cert);
			fis = new FileInputStream(bumfPath);
			buffer = new byte[fis.available()]; // OK for small file
			fis.read(buffer);
			fis.close();
			sigHandle.update(buffer);
			ds = new DERReader(busfPath);
			hr = sigHandle.verify(ds.read(3));
			// if true ,the verify is OK
		} catch (NoSuchAlgorithmException e) {
			BDJTrace.error("NoSuchAlgorithm Message: " + e.getMessage()); //$NON-NLS-1$
		} catch (InvalidKeyException e) {
			BDJTrace.error("InvalidKey Message: " + e.getMessage()); //$NON-NLS-1$
		} catch (FileNotFoundException e) {
			BDJTrace.error("FileNotFound Message: " + e.getMessage()); //$NON-NLS-1$
		} catch (IOException e) {
			BDJTrace.error("IO Message: " + e.getMessage()); //$NON-NLS-1$
		} catch (SignatureException e) {
			BDJTrace.error("Signature Message: " + e.getMessage()); //$NON-NLS-1$
		} finally {
			// Runs on every path. Any outcome other than a verified signature resets the state to
			// STABLE and throws, so the method only ever returns true.
			if (false == hr) {
				s_nState = STABLE;
				throw new PreparingFailedException(
						"The Binding Unit Signature and Manifest are incorrect!(Spec Part 3-2, Section 12.2.8.1)");
			}
		}

		return hr;
	}

	/**
	 * This initializer runs before the constructor body, so the constructor's assignment is the
	 * value that stays.
	 */
	private BDJVFSHelper m_vfsHelper = null;
}
