package com.cl.bdj.helper;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.util.BDJTrace;

import javax.tv.service.selection.ServiceContextFactory;

import org.bluray.ti.Title;
import org.bluray.ti.selection.TitleContext;
import org.bluray.vfs.VFSManager;

/**
 * Singleton wrapper over native VFS calls. Each wrapper takes this instance's monitor and then the
 * native lock. The native methods are also synchronized on this instance, which is reentrant
 * because the monitor is already held. New methods should keep that lock order.
 */
public final class BDJVFSHelper 
{
    private static BDJVFSHelper s_instance = null;

    /**
     * This lock is separate from InstanceLock and the instance monitor, and is used only to
     * serialize returnToDiscPackage.
     */
    private static final Object Lock = new Object();

    private static Object InstanceLock = new Object();

    public final static int VFS_ROOTTYPE_VFS = 1;  ///< root of whole VFS
    public final static int VFS_ROOTTYPE_ADA = 2;  ///< root of current ADA
    public final static int VFS_ROOTTYPE_BUDA = 3;  ///< root of current BUDA


    /**
     * Gets the instance of BDJVFSHelper class object.
     * If there is no instance of them, create it and return to the caller.
     * @return The instance of BDJVFSHelper.
     */
    public static BDJVFSHelper getInstance()
    {
        // Creation happens under InstanceLock, so concurrent first calls share one instance.
        synchronized (InstanceLock) {
            if (s_instance == null) {
                s_instance = new BDJVFSHelper();
            }
        }
        return s_instance;
    }

    public synchronized int getResult()
    {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
	        return pGetResult(ContextID);
		}
    }


    /**
     * Gets the Storage Root Folder based on VFS, ADA or BUDA.
     * @see VFS_ROOTTYPE_VFS, VFS_ROOTTYPE_ADA and VFS_ROOTTYPE_BUDA.
     * @param resourceType one of VFS_ROOTTYPE_VFS, VFS_ROOTTYPE_ADA and VFS_ROOTTYPE_BUDA.
     */
    public synchronized String getStorageRoot(int resourceType)
    {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
	        return pGetStorageRoot(ContextID, resourceType);
		}
    }

    /**
     * Sets Read Only attribute of file.
     * @param path the target path of the file.
     * @param readonly securable status of the file.
     */
    public synchronized int setFileReadOnly(String path, boolean readonly)
    {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
	        return pSetFileReadOnly(ContextID, path, readonly);
		}
    }

    /**
     * Gets Read Only attribute of file.
     * @param path the target path of the file.
     */

    public synchronized boolean getFileReadOnly(String path)
    {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
	        return pGetFileReadOnly(ContextID, path);
		}
    }

    /**
     * Gets Disabled Clip's names.
     */

    public synchronized String[] getDisabledClips()
    {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
	        return pGetDisabledClips(ContextID);
		}
    }

    /**
     * Gets the path whether file exists.
     * @param path the target path of the file.
     */

    public synchronized boolean isFileExist(String path)
    {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
	        return pIsFileExist(ContextID, path);
		}
    }

    /**
     * Gets the free space of the partition that the path refers to.
     * @param path the path of directory.
     */

    public synchronized long getDirFreeSpace(String path)
    {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
	        return pGetDirFreeSpace(ContextID, path);
		}
    }

    /**
     * Gets the total space of the partition that the path refers to.
     * @param path	path of directory.
     */

    public synchronized long getDirTotalSpace(String path)
    {

        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
	        return pGetDirTotalSpace(ContextID, path);
		}
    }

    /**
     * Checks if the UUID of current BUMF/BUSF matches the given UUID.
     * @param topDir the target path of the root directory to check.
     * @param UUID the target UUID will check.
     */
    public synchronized boolean isMatchCurrentBUMSF(String topDir, String UUID)
    {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
	        return pIsMatchCurrentBUMSF(ContextID, topDir, UUID);
		}
    }

    /**
     * Cancels BD-ROM Updating process.
     */

    public synchronized void cancelVFSUpdate() 
    {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
	        	pCancelVFSUpdate(ContextID);
		}
    }

    /**
     * Verify the update resource and VFS binding.
     * @param BUMFPath the target path of the BUMF to check.
     * @param BUSFPath the target path of the BUSF to check.
     */
    public synchronized boolean verifyBindingUnit(String BUMFPath, String BUSFPath)
    {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
	        return pVerifyBindingUnit(ContextID, BUMFPath, BUSFPath);
		}
    }

    /**
     * Requests BDJ platform to do BD-ROM VFS updating.
     * @param BUMFPath BUMF file path.
     * @param BUSFPath BUSF file or directory path.
     * @param reboot indicates platform whenever complete updating, reboot or not.
     */
    public synchronized int requestVFSUpdating(String BUMFPath, String BUSFPath, boolean reboot)
    {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
	        return pRequestVFSUpdating(ContextID, BUMFPath, BUSFPath, reboot);
		}
    }
	
	/**
     * Creates Credential related directories.
     * @param resourceType The resource type 
     * @param topDirId The unique ID of the top directory , such as Organization ID
     */
    public synchronized int createCredentialDirs(int resourceType, String topDirId)
    {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
			
	        return pCreateCredentialDirs(ContextID, resourceType, topDirId);
		}
    }

    /**
     * Updates VFSSet due to Title changing.
     * @param nextTitle new title ID to be played.
     */
	public static void updateVFSInTitleChange(int nextTitle)
	{
        // This is static and takes neither the instance monitor nor the native lock, unlike the
        // other calls.
        VFSManager.updateVFSChange(nextTitle);
	}
	/**
	 * Register for Update Kit backup.
	 */
    public synchronized boolean initBackupRegister()
    {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
			
	        return pInitBackupRegister(ContextID);
		}
    }
    /** 
    * Deletes the exist BUMF directory.
    */
    public synchronized boolean deleteExistBUMF()
    {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
			
	        return pDeleteExistBUMF(ContextID);
		}
    }
    /** 
    * Deletes the exist BUSF directory.
    */
    public synchronized boolean deleteExistBUSF()
    {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
			
	        return pDeleteExistBUSF(ContextID);
		}
    }

    /** 
    * Gets the BURootCert.
    */
    public synchronized byte[] getBURootCert()
    {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
	        return pGetBURootCert(ContextID);
		}
    }

    /**
    * Gets the AppRootCert Digest.
    */
    public synchronized String getAppRootCertDigest()
    {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
	        return pGetAppRootCertDigest(ContextID);
		}
    }

    /**
    * Check if the given ID exists.
    * @param FileName name to check.
    */ 
    public synchronized String CheckIDExist(String FileName)
    {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
	        return pIsIDExist(ContextID, FileName);
		}
    }

    /**
    * Check the folder for both BUMF and BUSF.
    * @param path checking folder path.
    */ 
    public synchronized boolean CheckIntegrity(String path)
    {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
	        return pCheckIntegrity(ContextID, path);
		}
    }


    /**
     * Runs two steps in order. First comes an update request with null paths and no reboot, whose
     * return code is ignored. Then the current title restarts with UpdateFailed. Lock serializes
     * only this method, so other calls can run between the two steps.
     */
    public void returnToDiscPackage(boolean UpdateFailed)
	{
		synchronized( Lock )
		{			
			try
			{
				requestVFSUpdating(null, null, false);

				// The service context of the current Xlet context must be a TitleContext. A failed
				// cast is caught and logged like any other exception.
				TitleContext context = (TitleContext)ServiceContextFactory.getInstance().
					   getServiceContext(MainXletContext.getCurrentContext());
				
				context.start((Title)context.getService() ,UpdateFailed);		
			}
			catch( Exception Message )
			{
				// Exceptions are logged by message and not rethrown. If the first step throws, the
				// restart is skipped.
				BDJTrace.error( Message.getMessage() );
			}
			finally
			{
				// This line is logged whether or not the restart happened.
				BDJTrace.info( "Restart title" );
			}
			
		}
	}
	/**
	 * Default Constructor
	 */
    private BDJVFSHelper() {}


    private synchronized native int pGetResult(long ContextID);
    private synchronized  native String pGetStorageRoot(long ContextID, int resourceType);
    private synchronized  native int pSetFileReadOnly(long ContextID, String path, boolean readonly);
    private synchronized  native boolean pGetFileReadOnly(long ContextID, String path);
    private synchronized  native String[] pGetDisabledClips(long ContextID);
    private synchronized  native boolean pIsFileExist(long ContextID, String path);
    private synchronized  native long pGetDirFreeSpace(long ContextID, String path);
    private synchronized  native long pGetDirTotalSpace(long ContextID, String path);
    private synchronized  native boolean pIsMatchCurrentBUMSF(long ContextID, String topDir, String UUID);
    private synchronized  native void pCancelVFSUpdate(long ContextID);
    private synchronized  native boolean pVerifyBindingUnit(long ContextID, String BUMFPath, String BUSFPath);
    private synchronized  native int pRequestVFSUpdating(long ContextID, String BUMFPath, String BUSFPath, boolean reboot);
    private synchronized  native int pCreateCredentialDirs(long ContextID, int resourceType, String topDirId);
    private synchronized  native boolean pInitBackupRegister(long ContextID);
    private synchronized  native boolean pDeleteExistBUMF(long ContextID);
    private synchronized  native boolean pDeleteExistBUSF(long ContextID);
    private synchronized  native byte[] pGetBURootCert(long ContextID);
    private synchronized  native String pGetAppRootCertDigest(long ContextID);
    private synchronized  native String pIsIDExist(long ContextID, String FileName);
	private synchronized  native boolean pCheckIntegrity(long ContextID, String FileName);
   
}
