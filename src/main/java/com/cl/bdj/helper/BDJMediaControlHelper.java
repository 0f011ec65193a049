package com.cl.bdj.helper;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.media.BDJPlayListPlayer;
import com.cl.bdj.media.BDJPlayerMgr;

/**
 * Singleton front for the native media layer. Every public wrapper reads the native context ID,
 * then makes its native call while holding MainXletContext's native lock, so these natives never
 * run at the same time as other holders of that lock. Most wrappers are also synchronized on this
 * instance, so the lock order is this instance's monitor first and the native lock second. New
 * wrappers should keep that order.
 */
public final class BDJMediaControlHelper {

	/**
	 * Values for DEBUG. Bit 0x01 sends messages to System.out, bit 0x02 sends them to
	 * CUtil.outputDebugString, and 0x03 sets both bits. Any other nonzero value passes the "0 !=
	 * DEBUG" checks in the wrappers, so the message string is still built, but outputDebugMessage
	 * prints nothing.
	 */
	private static final int Only_JavaLog = 0x01;
    private static final int Only_DebugView = 0x02;
    private static final int Both_JavaLog_DebugView = 0x03;

    //===========================================================================
    // Singleton pattern...
    //===========================================================================
    private static Object InstanceLock = new Object();
    private static BDJMediaControlHelper s_instance = null;
    /**
     * Logging mode, where 0 means off. It is written only once, when the instance is first
     * created, and is read afterwards without any lock.
     */
    private static int DEBUG = 0x0;


    // Call the one and only instance of class...
    public static BDJMediaControlHelper getInstance(){
        synchronized(InstanceLock){
            if (s_instance == null) {
                // Creating the instance under InstanceLock means that concurrent first callers all
                // receive the same instance.
                s_instance = new BDJMediaControlHelper();
                // The registry setting is read only on the first call. A later change to it does
                // not affect logging in this class.
                DEBUG = RegistryHelper.isDumpBDJMediaCommand();
            }
        }

        return s_instance;
    }

    // Prevent clients from using the constructor...
    private BDJMediaControlHelper(){}


    /**
     * Output debug string to console or debugView.
     */
    private static void outputDebugMessage(String sMessage) {
        // This outer switch only lets the three known modes through. The inner switch below
        // chooses where the message goes.
        switch (DEBUG) {
            case Only_JavaLog:
            case Only_DebugView:
            case Both_JavaLog_DebugView:

                    // Frame 0 is this method, frame 1 is the wrapper that called it, and frame 2
                    // is that wrapper's caller. The prefix therefore names the outside caller and
                    // then the wrapper, for example "[Menu.onKey()=>pause()] Pause(true)". This
                    // holds only while wrappers call this method directly; routing the call
                    // through another helper would shift every frame by one.
                    StackTraceElement[] stackTrace =  new Throwable().getStackTrace();
                    // A VM may return an empty or shortened trace. In that case the message is
                    // dropped instead of indexing past the end of the array.
                    if ( (stackTrace != null) && (stackTrace.length >= 3) ) {
                        String sClassName = stackTrace[2].getClassName();
                        String sMethodName = stackTrace[2].getMethodName();
                        String sCallerName = stackTrace[1].getMethodName();

                        // Keeps only the simple class name, so "com.cl.bdj.ui.Menu" becomes
                        // "Menu". A name with no dot is kept whole.
                        int iPos = sClassName.lastIndexOf(".");
                        if ( iPos != -1 ) {
                            sClassName = sClassName.substring(iPos + 1);
                        }

                        switch (DEBUG) {
                            case Only_JavaLog:{
                                System.out.println( "[" + sClassName + "." + sMethodName + "()=>" + sCallerName + "()] " + sMessage);
                                break;
                            }
                            case Only_DebugView:{
                                CUtil.outputDebugString("[" + sClassName + "." + sMethodName + "()=>" + sCallerName + "()] " + sMessage);
                                break;
                            }
                            case Both_JavaLog_DebugView:{
                                System.out.println( "[" + sClassName + "." + sMethodName + "()=>" + sCallerName + "()] " + sMessage);
                                CUtil.outputDebugString("[" + sClassName + "." + sMethodName + "()=>" + sCallerName + "()] " + sMessage);
                                break;
                            }
                        }
                    }
                return;

            default:
                return;
        }
    }


    //======================================================================
    // Native stub table
    //======================================================================


    private native int pActivateVideo(long contextId, boolean bPriVideoPlane, boolean bSecVideoPlane );
    private native int pCheckPlayList( long contextId, int iPlayList_number );
    private native int pDispalyVideoDripPlane(long contextId, boolean bOptBool);
    private native int pDisplayVideo(long contextId, boolean bPriVideoPlane, boolean bSecVideoPlane);
    private native int pDrawBackgroundImage(long contextId, int[] araryPNGData, int iX,int iY,int iWidth,int iHeight);
    private native int pDrawBackgroundImagePointer(long contextId, int iPSD, int iX, int iY, int iWidth, int iHeight);
    private native int pDripFeedData(long contextId, byte[] araryOptByte);
    private native String pGetAudioLanguage(long contextId, int iStream);
    /**
     * Overloads share one native name and differ only in their parameters, so the native side must
     * bind each one by its full signature.
     */
    private native String[] pGetAudioLanguage(long contextId);
    private native boolean pGetBDJMetadataOn(long contextId);
    private native int pGetCurrenrUserStyle(long contextId);
    private native int pGetCurrentAngleNum(long contextId);
    private native int pGetCurrentAudioStreamNum(long contextId);
    private native long pGetCurrentMediaNanosecond(long contextId);
    private native int pGetCurrentPlayListId(long contextId);
    private native int pGetCurrentSecondaryAudioStreamNum(long contextId);
    private native float pGetCurrentSpeed(long contextId);
    private native int pGetCurrentSTStreamNum(long contextId);
    private native int pGetCurrentSTStreamType(long contextId);
    private native long pGetIACurrentNanosecondTime(long contextId, int iAudionIdx);
    private native long pGetInteractiveAudioDuration(long contextId, int iSoundID);
    private native long pGetInteractiveAudioDuration(long contextId, String sPath);
    private native long pGetInteractiveAudioDuration(long contextId, byte[] araryByte);
    private native int pGetInteractiveAudioPBState(long contextId, int iAudioIdx);
    private native float pGetInteractiveGainLevel(long contextId, int iAudioIdx);
    private native float pGetInteractivePanningX(long contextId, int iAudioIdx);
    private native float pGetInteractivePanningY(long contextId, int iAudioIdx);
    private native boolean pGetMute(long contextId, int iAudioType, int iSEAudioID);
    private native int pGetNextMarkId(long contextId, int iPlayItm);
    private native int pGetNumberOfAngles(long contextId);
    private native int pGetNumberOfAudioStreams(long contextId);
    private native int pGetNumberOfSecondaryAudioStreams(long contextId);
    private native int pGetNumberOfSTStreams(long contextId);
    private native int pGetNumberOfUserStyles(long contextId);
    private native long pGetPiPCurrentTime(long contextId);
    private native boolean pGetPiPDisplay(long contextId);
    private native boolean pGetPiPFullScreen(long contextId);
    private native boolean pGetPiPPGtextSTStreamValid(long contextId);
    private native boolean pGetPiPSyncedDuringTrickPlay(long contextId);
    private native long pGetPlayListDuration(long contextId);
    private native int pGetPreviousMarkId(long contextId, int iPlayItm);
    private native float pGetPSAudioGain(long contextId, int iAudioType);
    private native int pGetResult(long contextId);
    private native String pGetSecondaryAudioLanguage(long contextId, int iStream);
    private native String[] pGetSecondaryAudioLanguage(long contextId);
    private native float pGetSecondaryAudioPanningX(long contextId);
    private native float pGetSecondaryAudioPanningY(long contextId);
    private native int pGetSecondaryVideoStreamNum(long contextId);
    private native int pGetStillMode(long contextId, int stillMode, int iParam);
    private native String pGetSTStreamLanguage(long contextId, int iStream);
    private native String[] pGetSTStreamLanguage(long contextId);
    private native boolean pGetSTStreamState(long contextId);
    private native boolean[] pGetUOMaskTable(long contextId);
    private native boolean pIsPlayListWithPiP(long lContextId, int iPlayListId, int iPlayItmId);
    private native int pJumpToNextChapter( long contextId );
    private native int pJumpToPrevChapter( long contextId );
    private native int pLinkPlayItemInPlayList( long contextId, int iPlayItm );
    private native int pLoadAudioFileToBuffer(long contextId, String sURI);
    private native int pPause(long contextId, boolean bPause);
    private native int pPauseAsynchronousPiP( long lContextId, boolean bPause);
    private native int pPlayInteractiveAudio(long contextId, int iAudioIdx, int iSoundID);
    private native int pPlayInteractiveAudio(long contextId, int iAudioIdx, String sURI);
    private native int pPlayInteractiveAudio(long contextId, int iAudioIdx, byte[] araryByte);
    private native int pPlayInteractiveAudioAtTime(long contextId, int iAudioIdx, int iSoundID, long lStart, long lEnd);
    private native int pPlayInteractiveAudioAtTime(long contextId, int iAudioIdx, String sURI, long lStart, long lEnd);
    private native int pPlayInteractiveAudioAtTime(long contextId, int iAudioIdx, byte[] araryByte, long lStart, long lEnd);
    private native int pPlayPlayList(long contextId, int iPlayList, int iMark, int iPlayItm, int iPrimVideo, int iPrimAudio, int iSecVideo, int iSecAudio, int iPGStream);
    private native int pPlayPlayListAtTime(long contextId, int iPlayList, int iPrimVideo, int iPrimAudio, int iSecVideo,  int iSecAudio, int iPGStream, long lTime);
    private native int pSelectAngle(long contextId, int iAngleNumber);
    private native int pSelectAudioStream(long contextId, int iStream);
    private native int pSelectPGtextSTStream(long contextId, int iStream);
    private native int pSelectSecondaryAudioStream(long contextId, int iStream);
    private native int pSelectSecondaryVideoStream(long contextId, int iStream);
    private native int pSelectUserStyle(long contextId, int iUserStyle);
    private native int pSetBackgroundColor(long contextId, int iR,int iG,int iB);
    private native int pSetBDJMetadataOn(long contextId, boolean bOptBool);
    private native int pSetInteractiveGainLevel(long contextId, int iAudioID, float fAudioLeve);
    private native int pSetInteractivePanningControl(long contextId, int iAudioIdx, float fPanningX, float fPanningY);
    private native int pSetMediaTimeAlarm(long contextId, long lTime, int iEventID);
    private native int pSetMute(long contextId, int iAudioType, int iSEAudoID, boolean bMute);
    private native int pSetPGtextSTStreamState(long contextId, boolean bOptBool);
    private native int pSetPiPDisplay(long contextId, boolean bOptBool);
    private native int pSetPiPFullScreen(long contextId, boolean bOptBool);
    private native int pSetPiPPGtextSTStreamValid(long contextId, boolean Bool);
    private native int pSetPlayListStopTime(long contextId, long lTime );
    private native int pSetPSAudioGain(long contextId, int iAudioID, float fAudioLeve);
    private native int pSetRate(long contextId, float fSpeed);
    private native int pSetSecondaryAudioPanning(long contextId, float fpanningX,float fPanningY);
    private native int pSkipToMark(long contextId, int iMark);
    private native int pStartAsynchronousPiP(long contextId);
    private native int pStill(long lContextId, boolean bStill);
    private native int pStop(long contextId);
    private native int pStopAsynchronousPiP( long lContextId );
    private native int pStopInteractiveAudio(long contextId, int iAudioIdx);



    //===========================================================================
    // wapper stub table
    //===========================================================================


    /**
     * Notify DTVManager to activate the plane(s).
     * @param bPriVideoPlane  - Primary video becomes active
     * @param bSecVideoPlane  - Secondary video becomes active
     *
     * @return 0: success
     *         -2: fail
     *
     */
    public synchronized int activateVideo(boolean bPriVideoPlane, boolean bSecVideoPlane){

        // The arguments are logged before the lock is taken and before the call, so this wrapper
        // never logs the result.
        if ( 0 != DEBUG){
    		outputDebugMessage( "Primary Video(" + bPriVideoPlane + "), Secondary Video(" + bSecVideoPlane + ")");
        }

        // The context ID is read outside the native lock. Only the native call itself is
        // serialized.
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	return pActivateVideo(nContextID, bPriVideoPlane, bSecVideoPlane);
        }
    }

    /**
     * Register the PSDs of the files(PlayList).
     *
     * @param iPlayListNumber  - PlayList ID
     * @return  0: success
     *         -2: fail
     *
     */
    public synchronized int checkPlayList( int iPlayListNumber ){

        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	// The result is logged while the native lock is still held, so slow debug output
        	// delays other threads waiting for native calls.
        	int iResult = pCheckPlayList( nContextID, iPlayListNumber );
        	if ( 0 != DEBUG){
        		// Results are logged in hex, so a return of -2 appears as "fffffffe" and 0 appears
        		// as "0".
        		outputDebugMessage( "PlayList(" + iPlayListNumber + "), Result = " + Integer.toHexString(iResult) );
        	}

        	return iResult;
        }
    }

    /**
     * Display or de-display the coming video.
     *
     * @param bOptBool true is display, false is  de-display.
     * @return 0: success
     *         -2: fail
     *
     */
    public synchronized int dispalyVideoDripPlane(boolean bOptBool){

        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pDispalyVideoDripPlane(nContextID, bOptBool);
    		if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + Integer.toHexString(iResult) );
        	}

    		return iResult;
        }
    }

    /**
     * Notify which plane is visible.
     * @param bPriVideoPlane  - Primary video plane is visible or not
     * @param bSecVideoPlane  - Secondary video plane is visible or not
     *
     * @return 0: success
     *         -2: fail
     *
     */
    public synchronized int displayVideo( boolean bPriVideoPlane, boolean bSecVideoPlane ) {
        if ( 0 != DEBUG){
    		outputDebugMessage( "Primary Video(" + bPriVideoPlane + "), Secondary Video(" + bSecVideoPlane + ")");
        }

        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	return pDisplayVideo(nContextID, bPriVideoPlane, bSecVideoPlane );
        }
    }


    /**
     * Transmit real bufferdata of the picture to DTV layer to render it.
     *
     * @param araryPNGData[]  - Real buffer data(PNG) of the picture, showing as array.
     * @param iX., iY  - Coordinates X and Y of leftUpper position of the screen
     * @param iWidth  - Picture width
     * @param iHeight  - Picture height
     *
     * @return 0: success
     *        -2: fail
     *
     */
    public synchronized int drawBackgroundImage(int[] araryPNGData, int iX, int iY, int iWidth, int iHeight){

        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pDrawBackgroundImage(nContextID, araryPNGData, iX, iY, iWidth, iHeight);
    		if ( 0 != DEBUG){
        		outputDebugMessage( "X(" + iX + "), Y(" + iY + "), W(" + iWidth + "), H(" + iHeight + "), Result = " + Integer.toHexString(iResult) );
        	}

    		return iResult;
        }
    }

    /**
     * Draw the picture to the position.
     *
     * @param iPSD  - PSD of the picture
     * @param iX., iY  - Coordinates X and Y of leftUpper position of the screen
     * @param iWidth  - Picture width
     * @param iHeight  - Picture height
     *
     * @return 0: success
     *         -2: fail
     *
     */
    public synchronized int drawBackgroundImagePointer(int iPSD, int iX, int iY, int iWidth, int iHeight){

        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pDrawBackgroundImagePointer(nContextID, iPSD, iX, iY, iWidth, iHeight);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "PSD(" + iPSD + "), X(" + iX + "), Y(" + iY + "), W(" + iWidth + "), H(" + iHeight + "), Result = " + Integer.toHexString(iResult));
        	}

        	return iResult;
        }
    }


    /**
     * Transmit real bufferdata to DTV layer to render it.
     *
     * @param araryOptByte[]  - Real buffer data will be refilled to DTVManager.
     *
     * @return 0: success
     *        -2: fail
     *
     */
    public synchronized int dripFeedData(byte[] araryOptByte){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	// The array is passed to the native as is. No length or null check is made here.
        	int iResult = pDripFeedData(nContextID, araryOptByte);
    		if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + Integer.toHexString(iResult) );
        	}

    		return iResult;
        }
    }

    /**
     * Get a list of possible audio languages of the media file.
     *
     * @return languages list.
     *
     */
    public synchronized String[] getAudioLanguage(){
        String[] sAudioLanguage;
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	sAudioLanguage = pGetAudioLanguage(nContextID);
            if (0 != DEBUG) {
                for(int i = 0; i < sAudioLanguage.length; i++) {
                    outputDebugMessage("AudioLanguage<" + i + ">=" + sAudioLanguage[i]);
                }
            }
        }

        return sAudioLanguage;
    }

    /**
     * Get the languages of the media file.
     *
     * @param iStream  - Index of the audio stream
     *
     * @return languages  - Name of the language which the stream uses.
     *
     */
    public synchronized String getAudioLanguage(int iStream){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	String sLanguage = pGetAudioLanguage(nContextID, iStream);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "StreamNumber(" + iStream + "), Result = " + sLanguage );
        	}

    		return sLanguage;
        }
    }

    /**
     * Get the value of metadataOn.
     *
     * @return true or false
     *
     */
    public synchronized boolean getBDJMetadataOn(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	boolean bRet = pGetBDJMetadataOn(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + bRet );
        	}

        	return bRet;
        }
    }


    /**
     * Get the current personal preference type.
     *
     * @return the index of current personal preference type.
     *
     */
    public synchronized int getCurrenrUserStyle(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iRet = pGetCurrenrUserStyle(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + iRet );
        	}

        	return iRet;
        }
    }

    /**
     * Get the stream order number of current angle.
     *
     * @return playlist angle index
     *
     */
    public synchronized int getCurrentAngleNum(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iRet = pGetCurrentAngleNum(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + iRet );
        	}

        	return iRet;
        }
    }

    /**
     * Get the stream order number of current audio stream.
     *
     * @return index number of primary audio stream.
     *
     */
    public synchronized int getCurrentAudioStreamNum(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iRet = pGetCurrentAudioStreamNum(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + iRet );
        	}

        	return iRet;
        }
    }

    /**
     * Get the current media playing time(Nanosecond)
     *
     * @return log time.
     *
     */
    public synchronized long getCurrentMediaNanosecond(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	long lRet = pGetCurrentMediaNanosecond(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + lRet );
        	}

        	return lRet;
        }
    }

    /**
     * Get the current playing list ID.
     *
     * @return play list ID.
     *
     */
    public synchronized int getCurrentPlayListId(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iRet = pGetCurrentPlayListId(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + iRet );
        	}

        	return iRet;
        }
    }

    /**
     * Get the current stream number of secondary audio.
     *
     * @return stream number of current secondary audio.
     *
     */
    public synchronized int getCurrentSecondaryAudioStreamNum(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iRet = pGetCurrentSecondaryAudioStreamNum(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + iRet );
        	}

        	return iRet;
        }
    }

    /**
     * Get the current motion speed.
     *
     * @return the current motion speed
     *
     */
    public synchronized float getCurrentSpeed(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	float fRet = pGetCurrentSpeed(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + fRet );
        	}

        	return fRet;
        }
    }

    /**
     * Get the actived subtitle stream number.
     *
     * @return the current subtitle stream number
     *
     */
    public synchronized int getCurrentSTStreamNum(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iRet = pGetCurrentSTStreamNum(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + iRet );
        	}

        	return iRet;
        }
    }

    /**
     * Get subtitle stream type.
     *
     * @return 0x02=Text_subtitle_stream, 0x01=Graphics_stream and(0x90/0x91)=PG.
     *
     */
    public synchronized int getCurrentSTStreamType(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iRet = pGetCurrentSTStreamType(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + iRet );
        	}

        	return iRet;
        }
    }

    /**
     * Get the current playing time of interactive audio.
     *
     * @return the current playing time
     *
     */
    public synchronized long getIACurrentNanosecondTime(int iAudionIdx){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	long iRet = pGetIACurrentNanosecondTime(nContextID, iAudionIdx);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "AudioIndex(" + iAudionIdx + "), Result = " + iRet);
        	}

        	return iRet;
        }
    }

    /**
     * Get the duration of interactive audio, which is been in playing.
     *
     * @param araryByte - Real buffer data
     *
     * @return duration time of audio
     *
     */
    public synchronized long getInteractiveAudioDuration(byte[] araryByte){
        // Unlike the other two overloads, this one never logs its argument or its result.
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	return pGetInteractiveAudioDuration(nContextID, araryByte);
        }
    }

    /**
     * Get the duration of interactive audio, which is been in playing.
     *
     * @param lSoundID - Sound ID
     *
     * @return duration time of audio
     *
     */
    public synchronized long getInteractiveAudioDuration(int lSoundID){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	// The int argument selects the native overload that takes a sound ID. The String and
        	// byte[] overloads below select by path and by buffer.
        	long lRet = pGetInteractiveAudioDuration(nContextID, lSoundID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "SoundID(" + lSoundID + "), Result = " + lRet );
        	}

        	return lRet;
        }
    }

    /**
     * Get the duration of interactive audio, which is been in playing.
     *
     * @param sPath - Audio path
     *
     * @return duration time of audio
     *
     */
    public synchronized long getInteractiveAudioDuration(String sPath){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	long lRet = pGetInteractiveAudioDuration(nContextID, sPath);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Path(" + sPath + "), Result = " + lRet );
        	}

        	return lRet;
        }
    }

    /**
     * Get the current state of managing interactive audio.
     *
     * @param iAudioIdx - Audio index
     *
     * @return index status
     *
     */
    public synchronized int getInteractiveAudioPBState(int iAudioIdx){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iRet = pGetInteractiveAudioPBState(nContextID, iAudioIdx);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "AudioIndex(" + iAudioIdx + "), Result = " + iRet );
        	}

        	return iRet;
        }
    }

    /**
     * Get the gain level of the interactive audio.
     *
     * @param iAudioIdx - Audio index
     *
     * @return gain level
     *
     */
    public synchronized float getInteractiveGainLevel(int iAudioIdx){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	float fRet = pGetInteractiveGainLevel(nContextID, iAudioIdx);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "AudioIndex(" + iAudioIdx + "), Result = " + fRet );
        	}

        	return fRet;
        }
    }

    /**
     * Get panning X of the IAudio.
     *
     * @param iAudioIdx - Audio index
     *
     * @return ret
     *
     */
    public synchronized float getInteractivePanningX(int iAudioIdx){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	float fRet = pGetInteractivePanningX(nContextID, iAudioIdx);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "AudioIndex(" + iAudioIdx + "), Result = " + fRet );
        	}

        	return fRet;
        }
    }

    /**
     * Get panning y of the IAudio.
     *
     * @param iAudioIdx - Audio index
     *
     * @return ret
     *
     */
    public synchronized float getInteractivePanningY(int iAudioIdx){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	float fRet = pGetInteractivePanningY(nContextID, iAudioIdx);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "AudioIndex(" + iAudioIdx + "), Result = " + fRet );
        	}

        	return fRet;
        }
    }

    /**
     * Get current mute status of SE audio or audio samples.
     *
     * @param audioType - 0 = SE audio, 1 = Audio samples
     * @param audioChannel - SE audio(0, 1, 2, 3, 4, 5...31)
     *
     * @return true, iA valid mute call has been made, and the specified audio channel was muted
     * 		   false, no mute call had been made.
     *
     */
    public synchronized boolean GetMute(int audioType, int audioChannel){
        // Only the request is logged. The boolean that comes back is returned without logging.
        if ( 0 != DEBUG){
    		outputDebugMessage( "AudioType(" + audioType + "), AudioChannel(" + audioChannel + ")");
        }

        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	return pGetMute(nContextID, audioType, audioChannel);
        }
    }

    /**
     * Get next Mark ID in playList.
     *
     * @param iPlayItm  - PlayItemID
     *
     * @return next play mark id
     *
     */
    public synchronized int getNextMarkId( int iPlayItm ){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iRet = pGetNextMarkId(nContextID, iPlayItm);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Type(" + iPlayItm + "), Result = " + iRet );
        	}

        	return iRet;
        }
    }

    /**
     * Get the number of angles available in the current play item.
     *
     * @return the number of angles
     *
     */
    public synchronized int getNumberOfAngles(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iRet = pGetNumberOfAngles(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + iRet );
        	}

    		return iRet;
        }
    }

    /**
     * Get the number of primary audio streams referenced for this play item.
     *
     * @return the stream number of primary audio.
     *
     */
    public synchronized int getNumberOfAudioStreams(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iRet = pGetNumberOfAudioStreams(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + iRet );
        	}

    		return iRet;
        }
    }

    /**
     * Get the number of secondary audio streams referenced for the secondary video.
     *
     * @return the stream number of secondary video's audio
     *
     */
    public synchronized int getNumberOfSecondaryAudioStreams(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iRet = pGetNumberOfSecondaryAudioStreams(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + iRet );
        	}

    		return iRet;
        }
    }

    /**
     * Get the number of subtitle streams referenced for this play item.
     *
     * @return the number of subtitle streams
     *
     */
    public synchronized int getNumberOfSTStreams(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iRet = pGetNumberOfSTStreams(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + iRet );
        	}

    		return iRet;
        }
    }

    /**
     * Get the number of available personal preference type.
     *
     * @return the current personal number
     *
     */
    public synchronized int getNumberOfUserStyles(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iRet = pGetNumberOfUserStyles(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + iRet );
        	}

    		return iRet;
        }
    }

    /**
     *Get the current time of the PiP player.
     *
     * @return PiP player's current time
     *
     */
    public synchronized long getPiPCurrentTime(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	long lRet = pGetPiPCurrentTime(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + lRet );
        	}

    		return lRet;
        }
    }

    /**
     * Get the visibility status of the PiP.
     *
     * @return ture: the PiP is visible.
     *         false: the PiP is invisible.
     *
     */
    public synchronized boolean getPiPDisplay(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	boolean bRet = pGetPiPDisplay(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + bRet );
        	}

    		return bRet;
        }
    }

    /**
     * Get the full-screen status of the PiP.
     *
     * @return  true: the PiP is full screen.
     *          false: the PiP is not full screen.
     *
     */
    public synchronized boolean getPiPFullScreen(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	boolean bRet = pGetPiPFullScreen(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + bRet );
        	}

    		return bRet;
        }
    }

    /**
     * Get the valid status of the PiP subtitle.
     *
     * @return  true: the PiP subtitle is valid.
     *          false: the PiP subtitle is not valid.
     *
     */
    public synchronized boolean getPiPPGtextSTStreamValid(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	boolean bRet = pGetPiPPGtextSTStreamValid(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + bRet );
        	}

    		return bRet;

        }
    }

    /**
     * Determine when the asynchronous PiP play list is synced with the primary PL.
     *
     * @return  true: the PiP play list is synced with primary play list.
     *          false: the PiP play list is not synced.
     *
     */
    public synchronized boolean getPiPSyncedDuringTrickPlay(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	boolean bRet = pGetPiPSyncedDuringTrickPlay(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + bRet );
        	}

    		return bRet;
        }
    }

    /**
     * Get playing time of the media file.
     *
     * @return media file's playing time
     *
     */
    public synchronized long getPlayListDuration(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	long lRet = pGetPlayListDuration(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + lRet );
        	}

    		return lRet;
        }
    }

    /**
     * Get the previous Mark ID in PlayList.
     *
     * @param iPlayItmID - The ID of the playItem
     *
     * @return previous ID of the mark.
     *
     */
    public synchronized int getPreviousMarkId(int iPlayItmID){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iRet = pGetPreviousMarkId(nContextID, iPlayItmID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Type(" + iPlayItmID + "), Result = " + iRet );
        	}

    		return iRet;
        }
    }

    /**
     * Get the audio gain of selected type.
     *
     * @param iAudioType - Audio type
     *
     * @return audio gain
     *
     */
    public synchronized float getPSAudioGain(int iAudioType){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	float fRet = pGetPSAudioGain(nContextID, iAudioType);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Type(" + iAudioType + "), Result = " + fRet );
        	}

    		return fRet;
        }
    }

    /**
     * Get result value.
     *
     * @return ret
     */
    public synchronized int getResult(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	// The native result is returned without logging, even when DEBUG is on.
        	return pGetResult(nContextID);
        }
    }

    /**
     * Get a list of possible audio languages of secondary video.
     *
     * @return languages list.
     */
    public synchronized String[] getSecondaryAudioLanguage(){
        String[] sSEAudioLanguage ;
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	sSEAudioLanguage = pGetSecondaryAudioLanguage(nContextID);
        	if ( 0 != DEBUG){
                for(int i = 0; i < sSEAudioLanguage.length; i++) {
                    outputDebugMessage("SecondaryAudioLanguage<" + i + ">=" + sSEAudioLanguage[i]);
                }
    		}

        }

        return sSEAudioLanguage;
    }

    /**
     * Get the languages of secondary video.
     *
     * @param iStream  - Index of the audio stream
     *
     * @return languages  - Name of the language which the stream uses.
     *
     */
    public synchronized String getSecondaryAudioLanguage(int iStream){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	String sLanguage = pGetSecondaryAudioLanguage(nContextID, iStream);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "StreamNumber(" + iStream + "), Result = " + sLanguage );
    		}

    		return sLanguage;

        }
    }

    /**
     * Get the secondary audio panning X of related screen.
     *
     * @return panning of X
     *
     */
    public synchronized float getSecondaryAudioPanningX(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	float fRet = pGetSecondaryAudioPanningX(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + fRet );
    		}

    		return fRet;

        }
    }

    /**
     * Get the secondary audio panning Y of related screen.
     *
     * @return panning of Y
     *
     */
    public synchronized float getSecondaryAudioPanningY(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	float fRet = pGetSecondaryAudioPanningY(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + fRet );
    		}

    		return fRet;

        }
    }

    /**
     * Get the stream order number of current secondary video.
     *
     * @return stream order number
     *
     */
    public synchronized int getSecondaryVideoStreamNum(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iRet = pGetSecondaryVideoStreamNum(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + iRet );
    		}

    		return iRet;

        }
    }

    /**
     * Get the current still mode.
     *
     * @param stillType - Type of the still
     * @param stillParam - Still mode
     *
     * @return the stream order number of the current still.
     *
     */
    public int getStillMode(int stillType, int stillParam){
        // This is the only wrapper that is not synchronized on the instance, so it is serialized
        // by the native lock alone. Only the result is logged; stillType and stillParam do not
        // appear in the message.
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iRet = pGetStillMode(nContextID, stillType, stillParam);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "StillMode(" + iRet + ")");
    		}

    		return iRet;

        }
    }

    /**
     * Get a list of all the subtitle languages of the media file.
     *
     * @return languages  - List of languages.
     *
     */
    public synchronized String[] getSTStreamLanguage(){
        String[] sSubTitleLanguage ;
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	sSubTitleLanguage = pGetSTStreamLanguage(nContextID);
        	if ( 0 != DEBUG){
	        	// A null array from the native is returned to the caller unchanged. The logging
	        	// loop skips it.
	        	if(sSubTitleLanguage != null){
		            for(int i = 0; i < sSubTitleLanguage.length; i++) {
		                outputDebugMessage("STStreamLanguage<" + i + ">=" + sSubTitleLanguage[i]);
		            }
	        	}
    		}

        }

        return sSubTitleLanguage;
    }

    /**
     * Get the subtitle languages which is using the stream number.
     *
     * @param iStream  - Stream number
     *
     * @return Language  - Language type used in the stream.
     *
     */
    public synchronized String getSTStreamLanguage(int iStream){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	String sLanguage = pGetSTStreamLanguage(nContextID, iStream);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "STStream Number(" + iStream + "), Result = " + sLanguage );
    		}

    		return sLanguage;

        }
    }

    /**
     * Get the enable status of the subtitle.
     *
     * @return      true: the subtitle is enabled.
     *               false: the subtitle is not enabled.
     *
     */
    public synchronized boolean getSTStreamState(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	boolean bRet = pGetSTStreamState(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + bRet );
    		}

        	return bRet;
        }
    }

    /**
     * Get the current UO mask table (Entitlemet dependent user UO Mask).
     *
     * @return the UO mask table
     *
     */
    public synchronized boolean[] getUOMaskTable(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	// The array from the native goes straight back to the caller, without logging and
        	// without a null check.
        	return pGetUOMaskTable(nContextID);
        }
    }

    /**
     * Judage whether the now playList contain PiP or not
     *
     * @return true: the playList contain PiP
     *          false: the playList not contain PiP
     *
     */
    public synchronized boolean isCurrentPlayListWithPiP(){
    	// Any exception while finding the player or its playlist makes this method return false
    	// instead of propagating. That covers an empty player array, a player of another class, or
    	// a null playlist.
    	try{
            // Takes the first entry returned by getActivePlayer(1) and casts it to
            // BDJPlayListPlayer. A failed cast lands in the catch below. BDJPlayerMgr is called
            // while this instance's monitor is held, but not the native lock.
            BDJPlayListPlayer player = (BDJPlayListPlayer)BDJPlayerMgr.getInstance().getActivePlayer(1)[0];
            // isPlayListWithPiP is synchronized on this same instance. Java monitors are
            // reentrant, so this nested call does not block itself.
            return isPlayListWithPiP(
            		player.getCurrentPlayList().getPlayListId(),
            		player.getCurrentPlayList().getPlayItemId());
    	}
    	catch (Exception e){
    		return false;
    	}
    }

    /**
     * Judge whether the now playList contain PiP or not
     *
     * @return true: the playList contain PiP
     *          false: the playList not contain PiP
     *
     */
    public synchronized boolean isPlayListWithPiP( int iPlayListId, int iPlayItemId ){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	return pIsPlayListWithPiP( nContextID, iPlayListId, iPlayItemId );
        }
    }

    /**
     * Jump directly to next chapter.
     *
     * @return 	-2: fail
     *          0: success
     *
     */
    public synchronized int jumpToNextChapter(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pJumpToNextChapter(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + Integer.toHexString(iResult) );
    		}

            return iResult;
        }
    }

    /**
     * Jump directly to prev chapter.
     *
     * @return 	-2: fail
     *          0: success
     *
     */
    public synchronized int jumpToPrevChapter(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pJumpToPrevChapter(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + Integer.toHexString(iResult) );
    		}

            return iResult;
        }
    }

    /**
     * link to other play item in the playlist.
     *
     * @param iPlayItm  - Play item ID
     *
     * @return 0: success
     *       -2: fail
     *
     */
    public synchronized int linkPlayItemInPlayList( int iPlayItm ){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pLinkPlayItemInPlayList(nContextID, iPlayItm);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "PlayItem(" + iPlayItm + "), Result = " + Integer.toHexString(iResult) );
    		}

        	return iResult;
        }
    }

    /**
     * Load audio file to buffer.
     *
     * @param sURI  - Audio path
     *
     * @return 0: success
     *       -1: parameter error
     *       -2: load failed
     *       -3: Capacity of memory exceeds the upper limit
     *       -4: Failed to open the AUXF file
     *
     */
    public synchronized int loadAudioFileToBuffer(String sURI){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pLoadAudioFileToBuffer(nContextID, sURI);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Path(" + sURI + "), Result = " + Integer.toHexString(iResult) );
    		}

        	return iResult;
        }
    }

    /**
     * Notify DTVManager pausing the playout by pressing the pause button.
     * @param bPause  - The event happens for pausing the playout
     *
     * @return 0: success
     *         -2: fail
     *
     */
    public synchronized int pause(boolean bPause){
        if ( 0 != DEBUG){
    		outputDebugMessage( "Pause(" + bPause + ")");
        }

        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	// The native return code goes back without logging. Only the requested pause state was
        	// logged above.
        	return pPause(nContextID, bPause);
        }
    }

    /**
     * Pause or resume a asynchronous PiP play list.
     *
     * @param bPause - To pause or resume the PiP.
     *
     * @return -2: fail
     *         0: success
     *
     */
    public synchronized int pauseAsynchronousPiP(boolean bPause){
        long nContextID = MainXletContext.getNativeContextID();

        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pPauseAsynchronousPiP(nContextID, bPause);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "PauseON(" + bPause + "), Result = " + Integer.toHexString(iResult) );
    		}

        	return iResult;
        }
    }

    /**
     * Play interactive audio with buffer.
     *
     * @param iAudioIdx  - Audio ID
     * @param araryByte[] - Real buffer data
     *
     * @return 0: success
     *       -2: fail
     *
     */
    public synchronized int playInteractiveAudio(int iAudioIdx, byte[] araryByte){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pPlayInteractiveAudio(nContextID, iAudioIdx, araryByte);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "AudioIndex(" + iAudioIdx + "), Result = " + Integer.toHexString(iResult) );
    		}

        	return iResult;
        }
    }

    /**
     * play interactive audio with soundID
     *
     * @param iAudioIdx  - Audio Index
     * @param iSoundID  - The sound ID of the audio file
     * @return 0: success
     *       -2: fail
     *
     */
    public synchronized int playInteractiveAudio(int iAudioIdx, int iSoundID){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	// iSoundID is forwarded as the native's sound ID argument and is logged as SoundID.
        	int iResult = pPlayInteractiveAudio(nContextID, iAudioIdx, iSoundID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "AudioIndex(" + iAudioIdx + "), SoundID(" + iSoundID + "), Result = " + Integer.toHexString(iResult) );
    		}

        	return iResult;
        }
    }

    /**
     * play interactive audio with Path
     *
     * @param iAudioIdx  - Audio Index
     * @param sURI - Audio path
     *
     * @return 0 = success
     *       -1= Unsported file format
     *       -2 = failed
     *       -3 = Capacity of memory exceeds the upper limit
     *       -4 = Failed to open the audio file
     *
     */
    public synchronized int playInteractiveAudio(int iAudioIdx, String sURI){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pPlayInteractiveAudio(nContextID, iAudioIdx, sURI);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "AudioIndex(" + iAudioIdx + "), Path(" + sURI + "), Result = " + Integer.toHexString(iResult) );
    		}

        	return iResult;
        }
    }

    /**
     * Play interactive audio with buffer by delay time.
     *
     * @param iAudioIdx  - Audio ID
     * @param araryByte[] - Real buffer data
     * @param lStart       - The start time of reproduction.
     * @param lEnd         - The end time of reproduction.
     *
     * @return 0: success
     *       -2: fail
     *
     */
    public synchronized int  playInteractiveAudioAtTime(int iAudioIdx, byte[] araryByte, long lStart, long lEnd){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	// lStart and lEnd are passed to the native unchanged, and they
        	// are logged as StartTime and EndTime.
        	int iResult = pPlayInteractiveAudioAtTime(nContextID, iAudioIdx, araryByte, lStart, lEnd);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "AudioIndex(" + iAudioIdx + "), StartTime(" + lStart +  "), EndTime(" + lEnd + "), Result = " + Integer.toHexString(iResult) );
    		}

        	return iResult;
        }
    }


    /**
     * play interactive audio with soundID by delay time.
     *
     * @param iAudioID  - Audio Index
     * @param iSoundID  - The sound ID of the audio file
     * @param lStart       - The start time of reproduction.
     * @param lEnd         - The end time of reproduction.
     * @return 0: success
     *       -2: fail
     *
     */
    public synchronized int  playInteractiveAudioAtTime(int iAudioID, int iSoundID, long lStart, long lEnd){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	// iSoundID goes to the native's sound ID parameter, followed by lStart and lEnd, in
        	// that order.
        	int iResult = pPlayInteractiveAudioAtTime(nContextID, iAudioID, iSoundID, lStart, lEnd);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "AudioIndex(" + iAudioID + "), SoundID(" + iSoundID + "), StartTime(" + lStart +  "), EndTime(" + lEnd + "), Result = " + Integer.toHexString(iResult) );
    		}

        	return iResult;
        }
    }

    /**
     * play interactive audio with Path by delay time.
     *
     * @param iAudioIdx  - Audio Index
     * @param sURI - Audio path
     * @param lStart       - The start time of reproduction.
     * @param lEnd         - The end time of reproduction.
     *
     * @return 0 = success
     *       -1= Unsported file format
     *       -2 = failed
     *       -3 = Capacity of memory exceeds the upper limit
     *       -4 = Failed to open the audio file
     *
     */
    public synchronized int  playInteractiveAudioAtTime(int iAudioIdx, String sURI, long lStart, long lEnd){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	// lStart and lEnd go to the native unchanged, the same as in the other
        	// two overloads.
        	int iResult = pPlayInteractiveAudioAtTime(nContextID, iAudioIdx, sURI, lStart, lEnd);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "AudioIndex(" + iAudioIdx + "), Path(" + sURI + "), StartTime(" + lStart + "), EndTime(" + lEnd + "), Result = " + Integer.toHexString(iResult) );
    		}

        	return iResult;
        }
    }

    /**
     * Play specific play item of the play list.
     *
     * @param iPlayList - PlayList ID
     * @param iMark  - Mark ID
     * @param iPlayItm - Play item ID
     * @param iPrimVideo - Primary Video PlaneID
     * @param iPrimAudio - Primary Audio StreamID
     * @param iSecVideo - Secondary Video PlaneID
     * @param iSecAudio - Secondary Audio StreamID
     * @param iPGStream - Subtitle StreamID
     *
     * @return 0: success
     *       -2: fail
     *
     */
    public synchronized int playPlayList(int iPlayList, int iMark, int iPlayItm, int iPrimVideo, int iPrimAudio, int iSecVideo, int iSecAudio, int iPGStream){

        // Everything is logged before the call, and the native result is returned without logging.
        if ( 0 != DEBUG){
    		outputDebugMessage( "PlayList(" + iPlayList
    									+ "), PlayMark(" + iMark
    									+ "), PlayItem(" + iPlayItm
    									+ "), PriVideo(" + iPrimVideo
    									+ "), PriAudio(" + iPrimAudio
    									+ "), SecVideo(" + iSecVideo
    									+ "), SecAudio(" + iSecAudio
    									+ "), PGTextST(" + iPGStream
    									+ ")");
        }


        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	// Argument order must match the native declaration exactly. All eight values after the
        	// context are ints, so swapping two of them still compiles.
        	return pPlayPlayList(nContextID, iPlayList, iMark, iPlayItm, iPrimVideo, iPrimAudio, iSecVideo, iSecAudio, iPGStream);
        }
    }

    /**
     * Play specified play item of the play list at absolute time.
     *
     * @param iPlayList - PlayList ID
     * @param iPrimVideo - Primary Video PlaneID
     * @param iPrimAudio - Primary Audio StreamID
     * @param iSecVideo - Secondary Video PlaneID
     * @param iSecAudio - Secondary Audio StreamID
     * @param iPGStream - Subtitle StreamID
     * @param lTime - Absolute time in TicTime units (45kHz)
     *
     * @return 0: success
     *       -2: fail
     *
     */
    public synchronized int playPlayListAtTime(int iPlayList , int iPrimVideo, int iPrimAudio, int iSecVideo, int iSecAudio, int iPGStream, long lTime){

        if ( 0 != DEBUG){
    		outputDebugMessage( "PlayList(" + iPlayList
										+ "), PriVideo(" + iPrimVideo
									   	+ "), PriAudio(" + iPrimAudio
									   	+ "), SecVideo(" + iSecVideo
									   	+ "), SecAudio(" + iSecAudio
									   	+ "), PGTextST(" + iPGStream
									   	+ "), MediaTime(" + lTime + ")");
        }

    	long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	// lTime is in 45 kHz ticks, so 2 seconds is 90000. The five stream and plane IDs are
        	// all ints, so their order is not checked by the compiler.
        	return pPlayPlayListAtTime(nContextID, iPlayList, iPrimVideo, iPrimAudio, iSecVideo, iSecAudio, iPGStream, lTime);
        }
    }

    /**
     * Select a specific angle number of current play item.
     *
     * @param iAngleNumber - Playlist angle index, 0=default angle, 1~9
     *
     * @return 0: success
     *       -2: fail
     *
     */
    public synchronized int selectAngle(int iAngleNumber){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pSelectAngle(nContextID, iAngleNumber);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Angle Number(" + iAngleNumber + "), Result = " + Integer.toHexString(iResult) );
    		}

        	return iResult;
        }
    }

    /**
     * Select a specific audio stream number.
     *
     * @param iStream - index to the number of audio streams
     *
     * @return 0: success
     *       -2: fail
     *
     */
    public synchronized int selectAudioStream(int iStream){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pSelectAudioStream(nContextID, iStream);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "StreamNumber(" + iStream + "), Result = " + Integer.toHexString(iResult) );
    		}

        	return iResult;
        }
    }

    /**
     * Select a specific PG text subtitle stream number.
     *
     * @param iStream - index to the number of PG text subtitle stream
     *
     * @return 0: success
     *       -2: fail
     *
     */
    public synchronized int selectPGtextSTStream (int iStream){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pSelectPGtextSTStream(nContextID, iStream);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "StreamNumber(" + iStream + "), Result = " + Integer.toHexString(iResult) );
    		}

        	return iResult;
        }
    }

    /**
     * Select a secondary audio stream
     *
     * @param iStream - index to the number of audio streams
     *
     * @return 0: success
     *       -2: fail
     *
     */
    public synchronized int selectSecondaryAudioStream (int iStream){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pSelectSecondaryAudioStream(nContextID, iStream);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "StreamNumber(" + iStream + "), Result = " + Integer.toHexString(iResult) );
        	}

        	return iResult;
        }
    }

    /**
     * Select a secondary video stream
     *
     * @param iStream - index to the number of secondary video streams
     *
     * @return 0: success
     *       -2: fail
     *
     */
    public synchronized int selectSecondaryVideoStream ( int iStream ){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pSelectSecondaryVideoStream(nContextID, iStream);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "StreamNumber(" + iStream + "), Result = " + Integer.toHexString(iResult) );
    		}

        	return iResult;
        }
    }

    /**
     * Select a specific personal preference type.
     *
     * @param iUserStyle - Personal preference type number
     *
     * @return 0: success
     *       -2: fail
     *
     */
    public synchronized int selectUserStyle (int iUserStyle){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pSelectUserStyle(nContextID, iUserStyle);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "UserStyleNumber(" + iUserStyle + "), Result = " + Integer.toHexString(iResult) );
        	}

        	return iResult;
        }

    }

    /**
     * Sets a background color to be rendered whenever the video is disabled or there is a video plane conflict.
     *
     * @param iR  - Red Color
     * @param iG  - Green Color
     * @param iB  - Blue Color
     *
     * @return 0: success
     *         -2: fail
     *
     */
    public synchronized int setBackgroundColor(int iR,int iG,int iB){
    	long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	// The three components are passed separately and not packed or range-checked here.
        	int iResult = pSetBackgroundColor(nContextID, iR, iG, iB);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "R(" + iR + "), G(" + iG + "), B(" + iB + "), Result = " + Integer.toHexString(iResult) );
        	}

        	return iResult;
        }
    }

    /**
     * Set the value of metadataOn.
     *
     * @param bOptBool - true or false
     *
     * @return 0: success
     *       -2: DTVManager not ready
     *
     */
    public synchronized int setBDJMetadataOn(boolean bOptBool){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pSetBDJMetadataOn(nContextID, bOptBool) ;
        	if ( 0 != DEBUG){
        		outputDebugMessage( "ON(" + bOptBool + "), Result = " + Integer.toHexString(iResult) );
        	}

        	return iResult;
        }
    }

    /**
     * Set the gain level of the interactive audio playback.
     *
     * @param iAudioID - Audio ID
     * @param fAudioLeve - gain level
     *
     * @return 0: success
     *       -2: fail
     *
     */
    public synchronized int setInteractiveGainLevel(int iAudioID, float fAudioLeve){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pSetInteractiveGainLevel(nContextID, iAudioID, fAudioLeve);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "AudioIndex(" + iAudioID + "), Level(" + fAudioLeve + "), Result = " + Integer.toHexString(iResult) );
        	}

        	return iResult;
        }
    }

    /**
     * Set the panning control of the interactive audio playback.
     *
     * @param iAudioIdx  - The index of audio channel
     * @param fPanningX - The panning for x
     * @param fPanningY - The panning for y
     *
     * @return 0: success
     *       -2: fail
     *
     */
    public synchronized int setInteractivePanningControl(int iAudioIdx, float fPanningX, float fPanningY){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pSetInteractivePanningControl(nContextID, iAudioIdx, fPanningX, fPanningY);
        	if ( 0 != DEBUG){
            		outputDebugMessage( "AudioIndex(" + iAudioIdx + "), PanX(" + fPanningX + "), PanY(" + fPanningY + "), Result = " + Integer.toHexString(iResult) );
            	}

            	return iResult;
        }
    }

    /**
     * Set the time to check whether it's the time to execute the required event.
     *
     * @param lTime - Time of set event to be issued
     * @param iEventID - The event ID for set
     *
     * @return 0: success
     *       -2: fail
     *
     */
    public synchronized int setMediaTimeAlarm(long lTime, int iEventID){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pSetMediaTimeAlarm(nContextID, lTime, iEventID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "TimeAlarm(" + lTime + "), EventID(" + iEventID + "), Result = " + Integer.toHexString(iResult) );
        	}

           	return iResult;
        }
    }

    /**
     * Set sound play mute.
     *
     * @param iAudioType - 0 = SE audio, 1 = Audio samples
     * @param iSEAudioID - SE audio(0, 1, 2, 3, 4, 5...31)
     * @param bMute - true or false
     *
     * @return 0: success
     *       -1 = audio ID doesn't exit
     *       -3 = no audio is loaded in the ID
     *
     */
    public synchronized int setMute(int iAudioType,int iSEAudioID, boolean bMute){

        if ( 0 != DEBUG){
    		outputDebugMessage( "AudioType(" + iAudioType + "), AudioChannel(" + iSEAudioID + "), OnOff(" + bMute + ")");
    	}

        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	// The native code is returned without logging. According to the doc, this method
        	// reports -1 and -3 as separate failures rather than the -2 used by most other
        	// wrappers.
        	return pSetMute(nContextID, iAudioType, iSEAudioID, bMute);
        }
    }

    /**
     * Set PGTextST stream mute state.
     *
     * @param bOptBool - true or false
     *
     * @return -2: fail
     *         0: success
     *
     */
    public synchronized int setPGtextSTStreamState(boolean bOptBool){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pSetPGtextSTStreamState(nContextID, bOptBool);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "StreamState(" + bOptBool + "), Result = " + Integer.toHexString(iResult) );
        	}

           	return iResult;
        }
    }

    /**
     * Set PiP visibility status.
     *
     * @param bOptBool - true or false
     *
     * @return -2: fail
     *         0: success
     *
     */
    public synchronized int setPiPDisplay(boolean bOptBool){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pSetPiPDisplay(nContextID, bOptBool);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "ON(" + bOptBool + "), Result = " + Integer.toHexString(iResult) );
        	}

           	return iResult;
        }
    }

    /**
     * To set the full-screen status of the PiP.
     *
     * @param bOptBool - true to set full screen, false to not set full screen.
     *
     * @return -2: fail
     *         0: success
     *
     */
    public synchronized int setPiPFullScreen(boolean bOptBool){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pSetPiPFullScreen(nContextID, bOptBool);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "FullScreen(" + bOptBool + "), Result = " + Integer.toHexString(iResult) );
        	}

           	return iResult;
        }
    }
    
    /**
     * Set the valid status of the PiP subtitle.
     *
     * @param bOptBool - true means valid, false - do not set valid.
     *
     * @return -2: fail
     *         0: success
     *
     */
    public synchronized int setPiPPGtextSTStreamValid(boolean bOptBool){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pSetPiPPGtextSTStreamValid(nContextID, bOptBool);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "SetValid(" + bOptBool + "), Result = " + Integer.toHexString(iResult) );
        	}

           	return iResult;
        }
    }


    /**
     * Set end of the play list time.
     *
     * @param lTime - absolute time in TicTime units (45kHz).
     *
     * @return 0: success
     *       -2: fail
     *
     */
    public synchronized int setPlayListStopTime(long lTime){

        if ( 0 != DEBUG){
    		outputDebugMessage( "PlayList StopTime(" + lTime + ")");
        }

        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	// lTime is in 45 kHz ticks, so a stop 1.5 seconds in is 67500. Only the argument is
        	// logged, not the result.
        	return pSetPlayListStopTime(nContextID, lTime);
        }
    }

    /**
     * Set PS audio gain of playout content.
     *
     * @param iAudioType  - 1: Primary audio, 2: Secondary audio, 3: Interactive audio
     * @param fAudioLeve  - gain level
     *
     * @return 0: success
     *         -2: fail
     *
     */
    public synchronized int setPSAudioGain(int iAudioType, float fAudioLeve){
    	long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pSetPSAudioGain(nContextID, iAudioType, fAudioLeve);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Type(" + iAudioType + "), Level(" + fAudioLeve + "), Result = " + Integer.toHexString(iResult) );
        	}

        	return iResult;
        }
    }

    /**
     * Set the motion of the speed (faster/slower motion).
     *
     * @param fSpeed  - play speed rate
     *
     * @return 0: success
     *         -2: fail
     *
     */
    public synchronized int setRate(float fSpeed){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	// The rate goes to the native unchanged. Zero, negative values and NaN are not
        	// filtered here.
        	int iResult = pSetRate(nContextID, fSpeed);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Rate(" + fSpeed + "), Result = " + Integer.toHexString(iResult) );
        	}

        	return iResult;
        }
    }

    /**
     * Set PS audio panning of the secondary audio stream associated with the primary video image related to the normalized (0.0 to 1.0) screen width.
     *
     * @param fpanningX  - The panning for x
     * @param fPanningY  - The panning for y
     *
     * @return 0: success
     *         -2: fail
     *
     */
    public synchronized int setSecondaryAudioPanning(float fpanningX, float fPanningY){
    	long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
    	// The two panning values are passed through without being clamped to the 0.0 to 1.0 range
    	// the doc describes.
    	int iResult = pSetSecondaryAudioPanning(nContextID, fpanningX, fPanningY);
    		if ( 0 != DEBUG){
        	outputDebugMessage( "(" + fpanningX + ", " + fPanningY + ", Result = " + Integer.toHexString(iResult) );
        }

        	return iResult;
        }
    }

    /**
     * Skip to the specified mark.
     *
     */
    public synchronized int skipToMark(int iMark){
    	long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pSkipToMark(nContextID, iMark);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Mark(" + iMark + "), Result = " + Integer.toHexString(iResult) );
        	}

        	return iResult;
        }
    }

    /**
     * Start a asynchronous PiP play list.
     *
     * @return -2: fail
     *          0: success
     *
     */
    public synchronized int startAsynchronousPiP() {
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pStartAsynchronousPiP(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + Integer.toHexString(iResult) );
    		}

        	return iResult;
        }
    }

    /**
     * Set still mode.
     *
     * @param bStill  - To set still or not.
     *
     * @return 0: success
     *       -2: fail
     *
     */
    public synchronized int still(boolean bStill){
        if ( 0 != DEBUG){
    		outputDebugMessage( "Still(" + bStill + ")");
        }

        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	// The still flag is logged before the call, and the native result is returned without
        	// logging.
        	return pStill(nContextID, bStill);
        }
    }

    /*
     * Stop playout immediately and clear cache.
     *
     * @return 0: success
     *       -2: fail
     *
     */
    public synchronized int stop(){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pStop(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + Integer.toHexString(iResult) );
        	}

        	return iResult;
        }
    }

    /**
     * Stop a asynchronous PiP play list.
     *
     * @return  -2: fail
     *          0: success
     *
     */
    public synchronized int stopAsynchronousPiP(){

        long nContextID = MainXletContext.getNativeContextID();

        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pStopAsynchronousPiP(nContextID);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "Result = " + Integer.toHexString(iResult) );
    		}

        	return iResult;
        }
    }

    /**
     * Stop interactive audio with AudioIndex.
     *
     * @param iAudioIdx  - Audio ID
     *
     * @return 0: success
     *       -2: fail
     *
     */
    public synchronized int stopInteractiveAudio(int iAudioIdx){
        long nContextID = MainXletContext.getNativeContextID();
        synchronized(MainXletContext.getNativeLock()) {
        	int iResult = pStopInteractiveAudio(nContextID, iAudioIdx);
        	if ( 0 != DEBUG){
        		outputDebugMessage( "AudioIndex(" + iAudioIdx + "), Result = " + Integer.toHexString(iResult) );
    		}

        	return iResult;
        }
    }


}
