/*
 * Plays a Blu-ray playlist through the JMF player framework by filling in the playback hooks of
 * BDJJMFPlayerImpl and forwarding each one to the shared BDJMediaControlHelper. A playlist locator
 * is first stored through selectPlayList or hookSetDataSource, and hookPlayAtTime then starts the
 * selection from it. Native playback status arrives through hookUpdatePlaybackStatus, which turns
 * each status code into events on m_EventManager, tracks the current position in m_CurrentLocator,
 * and stops playback on end of media, data starvation, disabled clips or the auto stop time. The
 * fields m_PreviousMarkID, m_bPlayAtBeginning and the stored UO mask table carry state from one
 * status event to the next. selectPlayList waits on the stop flag that the stopping paths set, so
 * a new playlist is never stored while a stop is still pending.
 */
package com.cl.bdj.media;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.helper.BDJPlaneControlHelper;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.media.control.BDJAngleControl;
import com.cl.bdj.media.control.BDJDVBMediaSelectControl;
import com.cl.bdj.media.control.BDJPlaybackControl;
import com.cl.bdj.media.control.BDJUOMaskTableControl;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.StringUtil;

import java.io.IOException;

import javax.media.ClockStartedError;
import javax.media.IncompatibleSourceException;
import javax.media.Time;
import javax.media.protocol.DataSource;
import javax.tv.locator.InvalidLocatorException;
import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.InvalidServiceComponentException;

import org.bluray.media.InvalidPlayListException;
import org.bluray.net.BDLocator;

public class BDJPlayListPlayer extends BDJJMFPlayerImpl 
{
    /**
     * Last UO mask table seen; checkUOMaskTable compares the control's current table against it to
     * decide whether a change event is due.
     */
    private boolean[]			m_abyMaskedUOTable = null;
    private BDLocator           m_bdLocator = null;
    /**
     * Set by hookPlayAtTime and cleared by the first status 24 that follows, so the playback-ready
     * and picture-in-picture handling there runs once per start.
     */
    private boolean				m_bPlayAtBeginning = false;
    /**
     * Locator of the current playback position, rebuilt from item and mark status events; the
     * stream-change events append their stream suffix to it.
     */
    private BDLocator 			m_CurrentLocator = null;
    /**
     * Stays false until status 6 arrives; until then checkUOMaskTable has no baseline and returns
     * at once.
     */
    private boolean             m_InitMaskedUOTable = false;
    private BDJMediaControlHelper m_mediaHelper = BDJMediaControlHelper.getInstance();
    private BDJPlaybackControl	m_playbackControl = null;
    /**
     * -1 means no mark has been reported for this playlist; status 22 events for the same mark as
     * the last one are dropped by comparing against it.
     */
    private int					m_PreviousMarkID = -1;
    private BDJUOMaskTableControl m_uoMaskControl = null;
    
    public BDJPlayListPlayer()
    {
        super( 1 );
        
        // Both controls are fetched once from the base class's factory by interface name; the
        // casts assume the factory hands back these BDJ implementations.
        m_playbackControl = (BDJPlaybackControl)m_ControlFactory.getControl( "org.bluray.media.PlaybackControl" );
        m_uoMaskControl = (BDJUOMaskTableControl)m_ControlFactory.getControl( "org.bluray.media.UOMaskTableControl" );
    }
    
    public BDLocator getCurrentLocator() 
    {
        return m_CurrentLocator;
    }

    public BDLocator getCurrentPlayList() 
    {
        return m_bdLocator;
    }
    
	/**
	 * Waits out any pending stop, rejects the call on a started player unless it is in still mode
	 * 2 at media time zero, then validates and stores the locator. A locator that is not a
	 * playlist item becomes InvalidLocatorException, and an IOException from validation becomes
	 * InvalidPlayListException.
	 */
	public void selectPlayList( BDLocator in_bdLocator ) throws ClockStartedError, 
	                                                            InvalidLocatorException, 
	                                                            InvalidPlayListException 
	{
        /* It should wait for playback is really stopped */
	    while( true == isWaitForStop() )
	    {
	        // A loop rather than a single wait, so the stop flag is tested again after every
	        // wake-up.
	        waitForPlaybackStop();
	    }
	    
	    // Started state (600) and not in still mode (2) at the very beginning
	    if( ( Started == getState() ) &&
	        ( ( 2 != m_mediaHelper.getStillMode( -1, -1 ) ) ||
	          ( 0L != getMediaNanoseconds() ) ) )
        {
	        // Example: a started player in still mode 2 at media time 0 passes; the same player at
	        // any non-zero media time, or in another still mode, throws.
	        throw new ClockStartedError();
        }
	    
	    try
	    {
	        // If setBDLocator throws, the two steps below are skipped, so the previous mark ID
	        // stays and no locator change is announced.
	        setBDLocator(in_bdLocator);
	        // Resetting to -1 makes the first mark event of the new playlist differ from the
	        // stored ID, so it is always posted.
	        m_PreviousMarkID = -1;
	        // Runs only after the new locator has been stored and the playback environment reset.
	        notifyBDLocatorChanged();
	    }
	    catch( IncompatibleSourceException e )
	    {
	        throw new InvalidLocatorException( in_bdLocator );
	    }
	    catch( IOException e )
	    {
	        throw new InvalidPlayListException();
	    }
	}

	/**
	 * Checks whether the UO mask table or the subtitle streams changed.
	 */
	private void checkMediaChange()
	{
	    // Mask table first, then subtitles, so listeners see the UO change event before the
	    // subtitle availability event.
	    checkUOMaskTable(); 
	    checkSubtitleStream();
	}
	
	private void checkSubtitleStream()
	{
	    // One of the two events is posted on every call, even when subtitle availability has not
	    // changed since the last call.
	    if( 0 == m_mediaHelper.getNumberOfSTStreams() )
	    {
            m_EventManager.postSubtitleNotAvailableEvent();
	    }
	    else
	    {
	        m_EventManager.postSubtitleAvailableEvent();
	    }
	}

	/**
	 * Posts a UO mask table changed event when the current table differs
	 * from the stored one.
	 */
	private void checkUOMaskTable()
	{
	    // Without the baseline taken by status 6 there is nothing to compare against, so nothing
	    // is posted.
	    if( false == m_InitMaskedUOTable )
        {
            return;
        }
	    
	    boolean bIsChanged = false;
	    // A null table from the control is traced in debug builds and ends the check without
	    // changing the stored baseline.
	    boolean[] abyNewMaskUOTable = m_uoMaskControl.getMaskedUOTable();
	    
	    if( null == abyNewMaskUOTable )
	    {
	        if( true == DEBUG )
	        {
	            BDJTrace.error( "m_uoMaskControl.getMaskedUOTable() returns NULL" );
	        }
	        
	        return;
	    }
	    
	    if( null != m_abyMaskedUOTable )
        {
            // Scans element by element up to the stored table's length; the first difference ends
            // the scan.
            for( int i = 0; i < m_abyMaskedUOTable.length; i++ )
            {   
                if( m_abyMaskedUOTable[i] != abyNewMaskUOTable[i] )
                {
                    bIsChanged = true;
                    break;
                }
            }
        }
	    else
	    {
	        // No stored table yet counts as a change, so the first table seen is always posted.
	        bIsChanged = true;
	    }
	    
        if( true == bIsChanged )
        {
            // A copy is stored, so the baseline does not share the array the control returned; the
            // event carries the control itself, not the array.
            m_abyMaskedUOTable = abyNewMaskUOTable.clone();
            m_EventManager.postUOMaskTableChangedEvent( m_uoMaskControl );
        }
	}
	
	/**
	 * Get the Current PlayList ID
	 * @return the PlayList ID.if failed to get it, return -1.
	 */
	private int getCurrentPlayListID()
	{
		// Status handlers compare the event's playlist against this value, so with no locator
		// stored every event for a real playlist ID is filtered out.
		if ( null == m_bdLocator )
		{
			return -1;
		}
		return m_bdLocator.getPlayListId();
	}
	
	private void postMarkEvent( int in_MarkID )
	{
	    // Marks flagged as discontinuous are skipped silently; hookPlayAtTime clears these flags
	    // before each start.
	    if( true == m_playbackControl.isMarkDiscontinuities( in_MarkID ) )
	    {
	        if( true == DEBUG )
	        {
	            BDJTrace.info( new StringBuffer().append( "PlayMark(" )
                                                  .append( in_MarkID )
                                                  .append( ") is discontinuous, return" )
                                                  .toString() );
            }
	    	return;
	    }
	    
	    m_EventManager.postPlaybackMarkEvent( m_playbackControl, in_MarkID );
	}
	
	/**
	 * Returns whether the event was posted; the caller runs checkMediaChange only on true.
	 */
	private boolean postPlayItemEvent( int in_itemIdx )
	{
	    if( true == m_playbackControl.isPlayItemDiscontinuities( in_itemIdx ) )
	    {
	        if( true == DEBUG )
	        {
	            BDJTrace.info( new StringBuffer().append( "PlayItem(" )
                                                  .append( in_itemIdx )
                                                  .append( ") is discontinuous, return" )
                                                  .toString() );
            }
	        
	        return false;
	    }
	    
	    m_EventManager.postPlaybackPlayItemEvent( m_playbackControl, in_itemIdx );
	    
	    return true;
	}
	
	/**
     * This method sets the playlist item to play back.
     * 
     * @param in_bdLocator
     * 
     * @throws IOException
     * @throws IncompatibleSourceException
     */
    private void setBDLocator( BDLocator in_bdLocator ) throws IOException,
                                                               IncompatibleSourceException
    {
        // Only locators that name a playlist item are accepted; anything else is an incompatible
        // source.
        if( false == in_bdLocator.isPlayListItem() )
        {
            throw new IncompatibleSourceException();
        }
        
        // Validation runs before the field is assigned, so if it throws, the previously stored
        // playlist stays in place.
        BDJDVBMediaSelectControl.checkPlayList( in_bdLocator.getPlayListId() );
        
        m_bdLocator = in_bdLocator;
        
        // The playback environment is reset only after the new locator is stored, so the reset
        // already sees the new playlist.
        resetPlaybackEnv();
        
        if( true == DEBUG )
        {
            BDJTrace.info( new StringBuffer().append( "BDLocator: " )
                                             .append( m_bdLocator )
                                             .toString() );
        }
    }
	
    protected String getPlayerName()
    {
        // Builds the name from the stored locator, so this is meaningful only after a locator has
        // been set.
        return new StringBuffer().append( "PlayListPlayer(" )
                                 .append( m_bdLocator.toString() )
                                 .append( ")" )
                                 .toString();
    }

    protected int getResourceID()
    {
        // The playlist ID doubles as the resource ID; -1 stands for no playlist selected.
        if( null != m_bdLocator )
        {
            return m_bdLocator.getPlayListId();
        }
        else
        {
            return -1;
        }
    }

    protected void hookChangeMediaRate( float in_rate )
    {
        // The helper's result code goes only to the error trace; a failed rate change is not
        // reported to the caller.
        MediaErrorHandler.errorTrace( m_mediaHelper.setRate( in_rate ) );
    }
    
    protected Time hookGetDuration()
    {
        // The helper reports success through getResult after each call, so the result has to be
        // read straight after the call it belongs to, as here.
        Time returnTime = new Time( m_mediaHelper.getPlayListDuration() );
        
        if( false == MediaErrorHandler.isSucceeded( m_mediaHelper.getResult() ) )
        {
            // On failure the base class receives DURATION_UNKNOWN instead of whatever value the
            // helper returned.
            return DURATION_UNKNOWN;
        }
        
        return returnTime;
    }

    protected long hookGetMediaNanoseconds()
    {
        long returnValue = m_mediaHelper.getCurrentMediaNanosecond();
        
        if( false == MediaErrorHandler.isSucceeded( m_mediaHelper.getResult() ) )
        {
            // A failed query reports media time 0 instead of the helper's value.
            return 0L;
        }
        
        return returnValue;
    }

    protected float hookGetRate()
    {
        float returnValue = m_mediaHelper.getCurrentSpeed();
        
        if( false == MediaErrorHandler.isSucceeded( m_mediaHelper.getResult() ) )
        {
            // A failed query reports rate 0.0 instead of the helper's value.
            return 0.0F;
        }
        
        return returnValue;
    }

    protected void hookPlayAtTime( long in_time )
    {
        // With no playlist selected the start request is ignored without any event or error.
        if( m_bdLocator == null )
        {
        	return;
        }
        
        // Arms the one-time handling of the next status 24.
        m_bPlayAtBeginning = true;
        
        // Flags are cleared before the new start, so mark and item events of this run are judged
        // afresh.
        m_playbackControl.resetDiscontinuitiesFlags();
        
        BDJDVBMediaSelectControl selectControl = (BDJDVBMediaSelectControl)m_ControlFactory.getControl( "org.dvb.media.DVBMediaSelectControl" );
        
        try
        {
            m_CurrentLocator = new BDLocator( new StringBuffer().append( "bd://PLAYLIST:" )
                                                                .append( StringUtil.toZeroPadString( m_bdLocator.getPlayListId(),
                                                                                                     5 ) )
                                                                .append( ".ITEM:" )
                                                                .append( m_bdLocator.getPlayItemId() )
                                                                .append( ".MARK:" )
                                                                .append( m_bdLocator.getMarkId() )
                                                                .toString() );
        }
        catch( org.davic.net.InvalidLocatorException e )
        {
            e.printStackTrace();
            // If that string does not parse, the selected locator itself becomes the current
            // position.
            m_CurrentLocator = m_bdLocator;
        }
        try
        {
            // The start uses the selected locator and the requested time; each failure below is
            // only traced, so the caller is never told the start failed.
            selectControl.select( m_bdLocator, in_time );
        }
        catch( InvalidServiceComponentException e )
        {
            MediaErrorHandler.trace( e.toString() );
        }
        catch( InsufficientResourcesException e )
        {
            MediaErrorHandler.trace( e.toString() );
        }
        catch( SecurityException e )
        {
            MediaErrorHandler.trace( e.toString() );
        }
        catch( InvalidLocatorException e )
        {
            MediaErrorHandler.trace( e.toString() );
        }

    }
    
    protected void hookPrefetch() 
    {
    }

    protected boolean hookQueryPlayerCapability( String in_qualifier )
    {
        boolean bResult = false;
        
        // Only the exact string "rate change" is reported as supported; every other qualifier gets
        // false.
        if( in_qualifier.equals( "rate change" ) )
		{
            bResult = true;
		}
        
        return bResult;
    }

    protected void hookSetDataSource( DataSource DataSourceTobeSet ) throws IOException,
                                                                            IncompatibleSourceException 
    {
        // The data source's locator is reparsed as a BDLocator; a parse failure is reported as an
        // incompatible source.
        String sourceLoc = DataSourceTobeSet.getLocator().toExternalForm();
        BDLocator bdLocator = null;
        
        try
        {
            bdLocator = new BDLocator( sourceLoc );
        }
        catch( org.davic.net.InvalidLocatorException e )
        {
            e.printStackTrace();
            throw new IncompatibleSourceException();
        }
        
        // Same validation as selectPlayList, but the mark ID is not reset and no locator change is
        // announced.
        setBDLocator(bdLocator);
    }
    
    protected void hookSetStopTime( Time in_time )
    {
        // The stop time is handed to the helper in nanoseconds; a failure is only traced.
        MediaErrorHandler.errorTrace( m_mediaHelper.setPlayListStopTime( in_time.getNanoseconds() ) );
    }
    
    protected void hookStop()
    {
        // The flag is set before the stop is issued, so a concurrent selectPlayList blocks until
        // playback has stopped.
        setWaitForStop( true );
        // When logo testing is enabled and the current xlet's main class matches one fixed name,
        // the stop is delayed by 3000 ms; an interrupt only ends the delay early.
        if ( RegistryHelper.isEnableLogoTesting() )
        {
            MainXletContext mxc = MainXletContext.getCurrentContext();
            if ( mxc != null )
            {
                if ( mxc.getMainClassname().equals( "com.sony.bdjtest.tset.AppSig.BDJAppSig60" ) )
                {
                    try
                    {
                        Thread.sleep( 3000 );
                    }
                    catch (InterruptedException e) 
                    {
                    }
                }
            }
        }

        // The helper's result is only traced; a failed stop leaves the wait flag set.
        MediaErrorHandler.errorTrace( m_mediaHelper.stop() );
    }

    /**
     * Dispatches a native status code; in_Arg carries a time, mark, item, UO or stream number
     * depending on the code, and in_PlayList is usually a playlist ID but is a result code for the
     * stream cases.
     */
    protected void hookUpdatePlaybackStatus( int in_Status, long in_Arg, long in_PlayList )
    {
        switch( in_Status )
        {
            // end of media
            case 1:
            {
            	if( true == DEBUG )
            	{
            		BDJTrace.info( new StringBuffer().append( "Current PlayList(" )
            				                         .append( getCurrentPlayListID() )
            				                         .append( ") receive PlayList(" )
            				                         .append( in_PlayList )
            				                         .append( ") <ENDOFMEDIA> at Time(" )
            				                         .append( in_Arg )
            				                         .append( ")" )
            				                         .toString() );
            	}
            	
            	// Events for a playlist other than the one selected here are dropped before any
            	// state changes.
            	if( in_PlayList != getCurrentPlayListID() )
            	{
            		if( true == DEBUG )
            		{
            			BDJTrace.info( "Event doesn't match current PlayList, BD-J system won't post this event to application" );
            		}
            		
            		return;
            	}
            	
            	{
                    // The stop flag is set before the event is posted, so a selectPlayList
                    // triggered by the event waits for the stop below.
                    setWaitForStop( true );
                    
                    // An inactive controller gets no event, but playback is still stopped below.
                    if( false == isControllerInactive() )
                    {
                        Time stopTime = new Time( in_Arg );
                        // in_Arg is treated as nanoseconds by the Time constructor and kept as the
                        // media stop time.
                        m_tMediaStopTime = stopTime;
                        m_EventManager.postEndOfMediaEvent( getPreviousState(),
                                                            getState(),
                                                            getTargetState(),
                                                            stopTime );
                    }
                    
                    hookStop();
            	}
                
                break;
            }
            // when the execution pointer moves from one play mark to another
            case 2:
            case 22:
            {
                // For mark events in_Arg is the mark ID, truncated to int.
                int curMarkID = (int)in_Arg;
                
                // Status 2 is always handled; status 22 only when the mark differs from the last
                // one. Example: two 22 events for mark 3 in a row post once, while a 2 for mark 3
                // posts again.
                if( ( m_PreviousMarkID != curMarkID ) ||
                	( 2 == in_Status ) )
                {
                    try
                    {
                        // Mark-level locator built from the playlist ID and mark; no item is
                        // included.
                        m_CurrentLocator = new BDLocator( new StringBuffer().append( "bd://PLAYLIST:" )
                                                                            .append( StringUtil.toZeroPadString( getResourceID(),
                                                                                                                 5 ) )
                                                                            .append( ".MARK:" )
                                                                            .append( curMarkID )
                                                                            .toString() );
                    }
                    catch( org.davic.net.InvalidLocatorException e )
                    {
                        // On a parse failure the previous current locator stays, yet the mark is
                        // still recorded and its event posted.
                        e.printStackTrace();
                    }
                    
                    m_PreviousMarkID = curMarkID;
                    
                    postMarkEvent( curMarkID );
                    
                    checkMediaChange();
                }

                break;
            }

            // when the execution pointer moves from one play item to another
            case 3:
            case 23:
            {
                // Item changes are ignored unless the player is started; the current locator is
                // not updated either.
                if( Started != getState() )
                {
                    return;
                }
                
                // The mask table and subtitles are checked only when the item event was actually
                // posted, not for discontinuous items.
                if( true == postPlayItemEvent( (int)in_Arg ) )
                {
                    checkMediaChange();
                }
                
                try
                {
                    m_CurrentLocator = new BDLocator( new StringBuffer().append( "bd://PLAYLIST:" )
                                                                        .append( StringUtil.toZeroPadString( getResourceID(),
                                                                                                             5 ) )
                                                                        .append( ".ITEM:" )
                                                                        .append( in_Arg )
                                                                        .toString() );
                    // The selection event is posted only if the item locator parsed; otherwise
                    // nothing is posted and the old current locator stays.
                    m_EventManager.postMediaSelectSucceededEvent( new BDLocator[] { m_CurrentLocator } );
                }
                catch( org.davic.net.InvalidLocatorException e )
                {
                    e.printStackTrace();
                }

                break;
            }

            // when the UO is masked
            case 4:
            {
                // in_Arg is passed on as the number of the masked operation.
                m_EventManager.postUOMaskedEvent( m_uoMaskControl, (int)in_Arg );
                break;
            }
            // when the mask table has been changed 
            case 5:
            {
                // Posted unconditionally; the stored baseline is not updated here, only in
                // checkUOMaskTable and status 6.
                m_EventManager.postUOMaskTableChangedEvent( m_uoMaskControl );
                break;
            }
            // when a playlist starts playing, the initial UO mask table is taken
            case 6:
            {
            	// From here on, mark and item changes compare the mask table against the baseline
            	// taken below.
            	m_InitMaskedUOTable = true;
            	
            	if( true == DEBUG )
            	{
            		BDJTrace.info( new StringBuffer().append( "PlayList: " )
            				                         .append( getCurrentPlayListID() )
            				                         .append( " receive BDJ_MEDIA_EVENT_PLAYPLAYLIST => initialize the UOMaskTable." )
            				                         .toString());
            	}
            	
            	// The baseline is taken as the playlist starts, so later item and mark changes
            	// post a change event only when the table really differs.
            	m_abyMaskedUOTable = m_uoMaskControl.getMaskedUOTable();
            	
                break;
            }
            // when the playback is stopped
            case 7:
            {
            	if( true == DEBUG )
            	{
            		BDJTrace.info( new StringBuffer().append( "Current PlayList(" )
            				                         .append( getCurrentPlayListID() )
            				                         .append( ") receive PlayList(" )
            				                         .append( in_PlayList )
            				                         .append( ") <STOP> at Time(" )
            				                         .append( in_Arg )
            				                         .append( ")" )
            				                         .toString() );
            	}
            	
            	// Stop events for another playlist are dropped before the state change.
            	if( in_PlayList != getCurrentPlayListID() )
            	{
            		if( true == DEBUG )
            		{
            			BDJTrace.info( "Event doesn't match current PlayList, BD-J system won't post this event to application" );
            		}
            		
            		return;
            	}
            	
            	// The state change and the manager notification happen even when the controller is
            	// inactive and no event follows.
            	setState( Prefetched );
            	BDJPlayerMgr.getInstance().notifyPlayListStop();
            	
                if( true == isControllerInactive() )
                {
                    if( true == DEBUG )
                    {
                        BDJTrace.info( "Controller is inactive, so it's unnecessary to post event" );
                    }
                    
                    return;
                }
                
                // An argument of 0 leaves the previously recorded stop time in place.
                if( 0L != in_Arg )
                {
                    m_tMediaStopTime = new Time( in_Arg );
                }
                
                // Wakes anything waiting for the stop, such as selectPlayList.
                notifyPlaybackStop();
                
                // Video is switched off after a stop unless the player is in the middle of a
                // restart.
                if( false == isRestarting() )
                {
                    BDJMediaControlHelper.getInstance().activateVideo( false, false );
                }
                
                break;
            }
            
            // when the playback enters/retuns pause state
            case 8:
            {
                if( true == DEBUG )
                {
                    BDJTrace.info("Post PAUSE event");
                }
                
                // Pause and still both post the same transition event, built from the base class's
                // previous, current and target states.
                m_EventManager.postTransitionEvent( getPreviousState(), getState(), getTargetState() );
                break;
            }
            // when the playback enters/returns still state
            case 9:
            {
                if( true == DEBUG )
                {
                    BDJTrace.info("Post STILL event");
                }
                
                m_EventManager.postTransitionEvent( getPreviousState(), getState(), getTargetState() );

                break;
            }
            // when the playback position is moved to a different angle
            case 10:
            {
                // Angle events with a negative playlist value are dropped; in_Arg is the new angle
                // number.
                if( in_PlayList >= 0 )
                {
                    m_EventManager.postAngleChangeEvent( (BDJAngleControl)m_ControlFactory.getControl( "org.bluray.media.AngleControl" ), 
                                                         (int)in_Arg );
                }

                break;
            }
            // when an audio, subtitle or secondary video stream is changed 
            case 11:
            case 12:
            case 13:
            case 29:
            {
                String LocatorStr = "";
                
                if( 11 == in_Status )
                {
                    LocatorStr = new StringBuffer().append( LocatorStr )
                                                   .append( m_CurrentLocator.toString() )
                                                   .append( ".A1:" )
                                                   .append( in_Arg )
                                                   .toString();
                }
                else if( 12 == in_Status )
                {
                    LocatorStr = new StringBuffer().append( LocatorStr )
                                                   .append( m_CurrentLocator.toString() )
                                                   .append( ".A2:" )
                                                   .append( in_Arg )
                                                   .toString();
                }
                else if( 29 == in_Status )
                {
                    LocatorStr = new StringBuffer().append( LocatorStr )
                                                   .append( m_CurrentLocator.toString() )
                                                   .append( ".V2:" )
                                                   .append( in_Arg )
                                                   .toString();
                }
                else
                {
                    LocatorStr = new StringBuffer().append( LocatorStr )
                                                   .append( m_CurrentLocator.toString() )
                                                   .append( ".P:" )
                                                   .append( in_Arg )
                                                   .toString();
                }
                
                try
                {
                    // Here in_PlayList is a result code: 0 posts success, any other value failure;
                    // status 13 additionally posts the subtitle selected or not selected event.
                    if( 0 == in_PlayList )
                    {
                        m_EventManager.postMediaSelectSucceededEvent( new BDLocator[] { new BDLocator( LocatorStr ) } );
                        if( 13 == in_Status )
                        {
                            m_EventManager.postSubtitleSelectedEvent();
                        }
                    }
                    else
                    {
                        m_EventManager.postMediaSelectFailedEvent( new BDLocator[] { new BDLocator( LocatorStr ) } );
                        if( 13 == in_Status )
                        {
                            m_EventManager.postSubtitleNotSelectedEvent();
                        }
                    }
                }
                catch( org.davic.net.InvalidLocatorException e )
                {
                    e.printStackTrace();
                }

                break;
            }
            // when the active subtitle component is modified
            case 14:
            {
                // if the active subtitle component is disabled
                if( 0L == in_Arg )
                {
                    m_EventManager.postSubtitleNotSelectedEvent();
                }
                
                break;
            }
            case 17:
            {
                // Forwards in_Arg unchanged as the media time of the event.
                m_EventManager.postMediaTimeEvent( in_Arg );
                break;
            }
			case 24:
			{
				// Only the first status 24 after hookPlayAtTime is handled; later ones do nothing
				// until the next start.
				if( true == m_bPlayAtBeginning )
				{
					int curPlayListID = (int)in_PlayList;
					int curPlayItemID = (int)in_Arg;
                    try
                    {
                        m_CurrentLocator = new BDLocator( new StringBuffer().append( "bd://PLAYLIST:" )
                                                                            .append( StringUtil.toZeroPadString( curPlayListID,
                                                                                                                 5 ) )
                                                                            .append( ".ITEM:" )
                                                                            .append( curPlayItemID )
                                                                            .toString() );
                    }
                    catch( org.davic.net.InvalidLocatorException e )
                    {
                        e.printStackTrace();
                    }

                    // Reports readiness for the playlist in the event before the flag is cleared.
                    notifyPlaybackReady( curPlayListID );
                    m_bPlayAtBeginning = false;

					if( true == DEBUG )
					{
						BDJTrace.info( new StringBuffer().append( "Current PlayList(" )
								                         .append( m_bdLocator.getPlayListId() )
								                         .append( ") receives event <PLAYBACK_CHANGE>:PlayList(" )
								                         .append( curPlayListID )
								                         .append( "), PlayItem(" )
								                         .append( curPlayItemID )
								                         .append( ") " )
								                         .toString() );
					}
					
					// For an item with picture-in-picture, playback is refused when the screen
					// keeps its resolution or the primary video plane is scaled; the full-screen
					// value is only traced.
					if( true == BDJMediaControlHelper.getInstance().isPlayListWithPiP( curPlayListID, curPlayItemID ) )
					{
						// plane 2 is the primary video plane
				        boolean isKeepResolution = BDJPlaneControlHelper.getScreenKeepResolution();
				        boolean isPlaneScaling = BDJPlaneControlHelper.isPlaneScaling( BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO );
				        boolean isFullScreen = BDJPlaneControlHelper.isPlaneFullScreen( BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO );
				        
				        if( true == DEBUG )
				        {
				        	BDJTrace.info( new StringBuffer().append( "isKeepResolution = " )
				        			                         .append( isKeepResolution )
				        			                         .toString() );
				        	BDJTrace.info( new StringBuffer().append( "isPlaneScaling = " )
				        			                         .append( isPlaneScaling )
				        			                         .toString() );
				        	BDJTrace.info( new StringBuffer().append( "isPlaneFullScreen = " )
				        			                         .append( isFullScreen )
				        			                         .toString() );
				        }

				        if( ( isKeepResolution == true ) ||
				            ( isPlaneScaling == true ) )
				        {	
							// The stop flag is set first, so a selectPlayList triggered by the
							// event waits for the stop below.
							setWaitForStop( true );
					        
							if( true == DEBUG )
							{
								BDJTrace.info( "ScreenKeepResolution == true or Primary Video down scaling, post <ResourceUnavailableEvent>, Spec part 3-2, 13.2.3.1" );
							}
							
							/* Post ResourceUnavailableEvent */
					        m_EventManager.postResourceUnavailableEvent();
					        // Returns right after stopping; the effect is the same as the break
					        // below.
					        hookStop();
					        
					        return;
				        }
					}
				}
				
				break;
			}
			// data starved
			case 26:
			{
                // Holds the controller state lock across the flag, the state change, the event and
                // the stop, so other code taking the same lock sees them together.
                synchronized ( getControllorStateLock() )
                {
                    // Marks the player as data starved and reports readiness for the playlist in
                    // the event before stopping, as status 27 does.
                    m_DataStarved = true;
					notifyPlaybackReady( (int)in_PlayList ); 

                    if ( true == DEBUG )
                    {
                        BDJTrace.info( new StringBuffer().append( "Current PlayList(" )
				                                         .append( getCurrentPlayListID() )
				                                         .append( ") receive PlayList(" )
				                                         .append( in_PlayList )
				                                         .append( ") <DATASTARVED> at Time(" )
				                                         .append( in_Arg )
				                                         .append( ")" )
				                                         .toString());
                    }
                    
                    setWaitForStop( true );
                    // The state is set to Prefetched before the event, so the event reports
                    // Prefetched as the current state.
                    setState( Prefetched );

                    if( false == isControllerInactive() )
                    {
                        Time stopTime = new Time( in_Arg );
                        m_tMediaStopTime = stopTime;
                        m_EventManager.postDataStarvedEvent( getPreviousState(),
                                                             getState(),
                                                             getTargetState(),
                                                             stopTime );
                    }
                    
                    hookStop();
                }
				
				break;
			}
			// clip disabled
			case 27:
			{
                // A disabled clip is handled exactly like data starvation, including posting a
                // data starved event.
                synchronized ( getControllorStateLock() )
                {
                    m_DataStarved = true;
					notifyPlaybackReady( (int)in_PlayList ); 

                    if ( true == DEBUG )
                    {
                        BDJTrace.info( new StringBuffer().append( "Current PlayList(" )
				                                         .append( getCurrentPlayListID() )
				                                         .append( ") receive PlayList(" )
				                                         .append( in_PlayList )
				                                         .append( ") <CLIPDISABLE> at Time(" )
				                                         .append( in_Arg )
				                                         .append( ")" )
				                                         .toString());
                    }
                    
                    setWaitForStop( true );
                    setState( Prefetched );

                    if( false == isControllerInactive() )
                    {
                        Time stopTime = new Time( in_Arg );
                        m_tMediaStopTime = stopTime;
                        m_EventManager.postDataStarvedEvent( getPreviousState(),
                                                             getState(),
                                                             getTargetState(),
                                                             stopTime );
                    }

                    hookStop();
                }
				
				break;
			}
            // auto stop time reached
            case 30:
            {
                if( true == DEBUG )
                {
                    BDJTrace.info( new StringBuffer().append( "Current PlayList(" )
                                                     .append( getCurrentPlayListID() )
                                                     .append( ") reaches PlayList(" )
                                                     .append( in_PlayList )
                                                     .append( ") AutoStopTime(" )
                                                     .append( in_Arg )
                                                     .append( ")" )
                                                     .toString() );
                }
                
                // An auto stop time reached by another playlist does not stop this one.
                if( in_PlayList != getCurrentPlayListID() )
                {
                    if( true == DEBUG )
                    {
                        BDJTrace.info( "Event doesn't match current PlayList, BD-J system won't stop this playlist automatically!" );
                    }
                    
                    return;
                }
                
                // Stops without posting an event here; any notification comes from the stop status
                // that follows.
                setWaitForStop( true );
                hookStop();
                
                break;
            }
		}
    }
}
