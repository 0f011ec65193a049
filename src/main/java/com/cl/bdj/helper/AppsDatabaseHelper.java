/*
 * Static getters that read application database and disc settings through native calls. Each
 * wrapper reads the current native context ID from MainXletContext, then makes its native call
 * while holding MainXletContext's native lock, so these calls never run alongside other code
 * synchronized on that lock. Results are returned as the native call gives them.
 * getInitHAVIResolution builds on getInitHAVIConfigId, and getAppJarCacheBase builds a path with
 * no native call at all.
 */
package com.cl.bdj.helper;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.jar.BDJSecurityUtil;
import com.cl.bdj.util.BDJTrace;

import java.io.File;

import org.dvb.application.AppID;

public final class AppsDatabaseHelper {
	/**
	 * Not instantiable; every member is static.
	 */
	private AppsDatabaseHelper(){};
	
	//monitor functions
	public static AppID[] getAvailableAppIDs(){
		// The ID is read before the lock is taken, so only the native call itself is serialized.
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){		
			return pGetAvailableAppIDs(contextId);
		}
	}
	/**
	 * Each getter takes the lock on its own, so a count and an ID list read one after the other
	 * are not taken under one lock hold.
	 */
	public static int getAvailableAppCount(){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){		
			return pGetAvailableAppCount(contextId);
		}
	}
	/**
	 * This and the following lookups address an application by its orgId and appId pair, both
	 * passed to native code as given with no range check here.
	 */
	public static boolean hasApp(int orgId, int appId){	
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pHasApp(contextId, orgId, appId);
		}
	}
	public static boolean getIsDiscBound(int orgId, int appId){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetIsDiscBound(contextId, orgId, appId);
		}
	}
	public static boolean getIsTitleBound(int orgId, int appId){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetIsTitleBound(contextId, orgId, appId);
		}
	}
	/**
	 * Binding and priority come back as raw ints; no mapping is done in this class.
	 */
	public static int getAppBinding(int orgId, int appId){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetAppBinding(contextId, orgId, appId);
		}
	}
	public static int getAppPriority(int orgId, int appId){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetAppPriority(contextId, orgId, appId);
		}
	}
	public static String getAppName( int orgId, int appId ){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetAppName(contextId, orgId, appId);
		}
	}
	/**
	 * The language string is passed through unchecked; getAvailableAppNameLangs gives the
	 * languages listed for the same application.
	 */
	public static String getAppNameByLang(int orgId, int appId, String lang){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetAppNameByLang(contextId, orgId, appId, lang );
		}
	}
	public static String[] getAvailableAppNameLangs(int orgId, int appId ){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetAvailableAppNameLangs(contextId, orgId, appId );
		}
	}
	public static String getAppIconLocator(int orgId, int appId){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){		
			return pGetAppIconLocator(contextId, orgId, appId);		
		}
	}
	public static int getAppIconFlags(int orgId, int appId){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){		
			return pGetAppIconFlags(contextId, orgId, appId);
		}
	}	
	/**
	 * Context-wide base path that takes no application arguments, unlike getAppBaseDirectory
	 * below.
	 */
	public static String getAppCacheBase(){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetAppCacheBase(contextId);	
		}
	}
	public static String getAppBaseDirectory( int orgId, int appId ){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetAppBaseDirectory(contextId, orgId, appId );	
		}
	}
	public static String getAppClasspathExt( int orgId, int appId ){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetAppClasspathExt(contextId, orgId, appId );
		}
	}
	public static String getAppClassname( int orgId, int appId ){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetAppClassname(contextId, orgId, appId );
		}
	}
	public static int getAppControlCode( int orgId, int appId ){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetAppControlCode(contextId, orgId, appId );
		}
	}
	/**
	 * The array is returned as the native call gives it; this method adds no copy or check.
	 */
	public static String[] getAppParameters( int orgId, int appId ){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetAppParameters(contextId, orgId, appId );
		}		
	}
	/**
	 * Context-wide setting, like the playlist, file access and cache info getters that follow.
	 */
	public static boolean getIsAutoStartFirstPL(){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetIsAutoStartFirstPL(contextId);
		}
	}
	public static String[] getAccessiblePlaylists(){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetAccessiblePlaylists(contextId);
		}
	}
	public static String getFileAccessInfo(){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetFileAccessInfo(contextId);
		}
	}
	/**
	 * Two-dimensional result passed through unchanged.
	 */
	public static String[][] getAppCacheInfo(){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetAppCacheInfo(contextId);
		}
	}
	/**
	 * Raw configuration ID; getInitHAVIResolution turns it into a pixel size.
	 */
	public static int getInitHAVIConfigId(){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetInitHAVIConfigId(contextId);
		}
	}
	/**
	 * Returns a new two-element array, width then height, for every ID. For example, ID 2 gives
	 * {1280, 720}, and IDs 3 and 4 both give {720, 576}.
	 */
	public static int[] getInitHAVIResolution(){
		int[] resolution;
		
		int conf_id = getInitHAVIConfigId();
		switch(conf_id){
		case 1:
			//1920x1080
			resolution = new int[2];
			resolution[0] = 1920;
			resolution[1] = 1080;
			break;
		case 2:
			//1280x720
			resolution = new int[2];
			resolution[0] = 1280;
			resolution[1] = 720;					
			break;
		case 3:
			//720x576
			resolution = new int[2];
			resolution[0] = 720;
			resolution[1] = 576;					
			break;
		case 4:
			//720x576
			resolution = new int[2];
			resolution[0] = 720;
			resolution[1] = 576;						
			break;
		case 5:
			//720x480
			resolution = new int[2];
			resolution[0] = 720;
			resolution[1] = 480;						
			break;
		
		case 6:
			//960x540
			resolution = new int[2];
			resolution[0] = 960;
			resolution[1] = 540;						
			break;
		// Any ID outside 1 to 6 is logged and treated as 1920x1080, so callers always get a size.
		default:
			//set as 1920x1080
			BDJTrace.error("unknown initial HAVI config id, set as 1920x1080");
			resolution = new int[2];
			resolution[0] = 1920;
			resolution[1] = 1080;	
			break;
		}
		
		return resolution;
	}
	/**
	 * Certificate bytes are returned directly from the native call made under the lock.
	 */
	public static byte[] getCurrentRootCert(){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetCurrentRootCert(contextId);		
		}
	}
	public static String getAppRootCertDigest(){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetAppRootCertDigest(contextId);		
		}
	}
	/**
	 * Needs no native call or lock. The result depends only on whether appId is in the signed
	 * range, which picks the signed or unsigned subdirectory, ending in a separator; orgId plays
	 * no part.
	 */
	public static String getAppJarCacheBase(int orgId, int appId){
		String appIDString = null;
		if( BDJSecurityUtil.isAppIDSignedRange(appId) ){
			appIDString = "signed";
		}else{
			appIDString = "unsigned";
		}
		return "/DOCR"+File.separatorChar+appIDString+File.separatorChar;
	}
	
	public static String getDefaultFontFileName(){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetDefaultFontFileName(contextId);		
		}		
	}
	
	/**
	 * Native entry points, each taking the context ID first; being private, they are reached only
	 * through the wrappers above, which hold the native lock.
	 */
	private static native String[] pGetAvailableAppNameLangs( long contextID, int orgID, int appId );	
	private static native AppID[] pGetAvailableAppIDs( long contextID );
	private static native boolean pGetIsDiscBound( long contextID, int orgID, int appId );
	private static native boolean pGetIsTitleBound( long contextID, int orgID, int appId );
	private static native boolean pHasApp( long contextID, int orgID, int appId );
	private static native String[] pGetAppParameters( long contextID, int orgID, int appId );
	private static native int pGetAvailableAppCount( long contextId );
	private static native int pGetAppBinding( long contextId, int orgID, int appId );
	private static native int pGetAppPriority(long contextId, int orgID, int appId );
	private static native String pGetAppName( long contextId, int orgID, int appId );
	private static native String pGetAppNameByLang( long contextID, int orgID, int appId, String lang );
	private static native String pGetAppIconLocator( long contextID, int orgID, int appId );
	private static native int pGetAppIconFlags( long contextID, int orgID, int appId );
	private static native String pGetAppCacheBase( long contextId );
	private static native String pGetAppBaseDirectory( long contextId, int orgID, int appId );
	private static native String pGetAppClasspathExt( long contextID, int orgID, int appId );
	private static native String pGetAppClassname( long contextID, int orgID, int appId );
	private static native int pGetAppControlCode( long contextID, int orgID, int appId );	
	private static native boolean pGetIsAutoStartFirstPL( long contextID );
	private static native String[] pGetAccessiblePlaylists( long contextID );
	private static native String pGetFileAccessInfo( long context_id );
	private static native String[][] pGetAppCacheInfo( long context_id );
	private static native int pGetInitHAVIConfigId( long context_id );
	private static native byte[] pGetCurrentRootCert( long context_id );
	private static native String pGetAppRootCertDigest( long context_id );
	private static native String pGetDefaultFontFileName(long context_id);
}
