package com.cl.bdj.helper;

import com.cl.bdj.appmanager.MainXletContext;

/**
 * Static facade over the player's title information (titles, playlists, disc id, user
 * preferences). Each query reads the native context id, then calls native code while holding
 * MainXletContext's native lock.
 */
public final class BDJTitleInfoHelper {
	private BDJTitleInfoHelper(){};

	// titles
	public static int getTitleCountFromC(){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetTitleCount(contextId);
		}
	}
	public static int getCurrentTitleNumberFromC(){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetCurrentTitleNumber(contextId);
		}
	}
	public static boolean isBDJTitle(int title){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pIsBDJTitle(contextId, title);
		}
	}
	public static boolean isResumeStateAvailable(){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pIsResumeStateAvailable(contextId);
		}
	}
	/**
	 * Asks the player to jump to the title; -1 means failure.
	 */
	public static int sentSelectTitle(int title, boolean restart){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pSelectTitle(contextId, title, restart);
		}
	}
	/**
	 * Stops the current title; -1 means nothing was stopped.
	 */
	public static int stopTitleOfPDVD(){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pStopTitle(contextId);
		}
	}

	// SI retrieval: 1 = success, -2 = data unavailable, anything else = error
	public static int checkRetrieveTitle(int title){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pCheckRetrieveTitle(contextId, title);
		}
	}
	public static int checkRetrieveElement(int title, String playList, int playItem, String[] componentTags){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pCheckRetrieveElement(contextId, title, playList, playItem, componentTags);
		}
	}
	/**
	 * The kind of the title: 0 HDMV movie, 1 HDMV interactive, 2 BD-J movie, 3 BD-J interactive;
	 * -1 when the disc has no such title.
	 */
	public static int getTitleTypeFromC(int title){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetTitleType(contextId, title);
		}
	}
	/**
	 * The ids of the playlists of the title.
	 */
	public static int[] getPlayListIdsFromC(int title){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetPlayListIds(contextId, title);
		}
	}
	/**
	 * The number of play items of the playlist, named as for checkRetrieveElement.
	 */
	public static int getPlayItemCountFromC(String playList){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetPlayItemCount(contextId, playList);
		}
	}
	/**
	 * The number of streams of a play item by stream type: index 1 primary video, 2 primary audio,
	 * 3 PG, 5 secondary video, 6 secondary audio.
	 */
	public static int[] getStreamCountsFromC(String playList, int playItem){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetStreamCounts(contextId, playList, playItem);
		}
	}
	public static boolean checkPlayListAccessible(int title, int playList){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pCheckPlayListAccessible(contextId, title, playList);
		}
	}
	/**
	 * Date of a playlist file such as "00001.mpls", as "yyyy/mm/dd".
	 */
	public static String getUpdateTimeFromC(String mplsName){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetUpdateTime(contextId, mplsName);
		}
	}
	public static int getPrimaryVideoFrameRate(){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetPrimaryVideoFrameRate(contextId);
		}
	}

	// disc id
	/**
	 * Hex disc id; "0" when the player has none, since callers compare and build paths with it.
	 */
	public static String getCurrentDiscIdFromC(){
		long contextId = MainXletContext.getNativeContextID();
		String id;
		synchronized(MainXletContext.getNativeLock()){
			id = pGetCurrentDiscId(contextId);
		}
		return (null == id) ? "0" : id;
	}
	/**
	 * The disc id as exactly 32 hex characters.
	 */
	public static String getCurrent32LengthDiscIDFromC(){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetCurrent32LengthDiscID(contextId);
		}
	}

	// user preferences
	public static String getMostFavourLanguageFromC(int type){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetMostFavourLanguage(contextId, type);
		}
	}
	public static int getParentalLevelFromC(){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetParentalLevel(contextId);
		}
	}
	public static String getCountryFromC(){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetCountry(contextId);
		}
	}
	/**
	 * Writes a preference to the player; 0 means failure, see getHRESULTValue.
	 */
	public static int setMostFavourLanguageToC(byte[] value, int type){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pSetMostFavourLanguage(contextId, value, type);
		}
	}
	public static int getHRESULTValue(){
		long contextId = MainXletContext.getNativeContextID();
		synchronized(MainXletContext.getNativeLock()){
			return pGetHRESULTValue(contextId);
		}
	}

	private static native int pGetTitleCount( long contextID );
	private static native int pGetCurrentTitleNumber( long contextID );
	private static native boolean pIsBDJTitle( long contextID, int title );
	private static native boolean pIsResumeStateAvailable( long contextID );
	private static native int pSelectTitle( long contextID, int title, boolean restart );
	private static native int pStopTitle( long contextID );
	private static native int pCheckRetrieveTitle( long contextID, int title );
	private static native int pCheckRetrieveElement( long contextID, int title, String playList, int playItem, String[] componentTags );
	private static native int pGetTitleType( long contextID, int title );
	private static native int[] pGetPlayListIds( long contextID, int title );
	private static native int pGetPlayItemCount( long contextID, String playList );
	private static native int[] pGetStreamCounts( long contextID, String playList, int playItem );
	private static native boolean pCheckPlayListAccessible( long contextID, int title, int playList );
	private static native String pGetUpdateTime( long contextID, String mplsName );
	private static native int pGetPrimaryVideoFrameRate( long contextID );
	private static native String pGetCurrentDiscId( long contextID );
	private static native String pGetCurrent32LengthDiscID( long contextID );
	private static native String pGetMostFavourLanguage( long contextID, int type );
	private static native int pGetParentalLevel( long contextID );
	private static native String pGetCountry( long contextID );
	private static native int pSetMostFavourLanguage( long contextID, byte[] value, int type );
	private static native int pGetHRESULTValue( long contextID );
}
