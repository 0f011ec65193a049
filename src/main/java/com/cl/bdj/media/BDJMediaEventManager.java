/*
 * Turns player-side notifications into listener callbacks for one media controller. Each post
 * method builds a JMF, Blu-ray, DAVIC or DVB event and hands it to the process method of the
 * listener container for that kind of event. Each private container subclass supplies iterate,
 * which casts a stored listener and the event and calls the matching callback method. Media-time
 * notifications work differently: they are registered ahead of time in a map keyed by media time.
 * When that time is posted, the event is queued on the event queue of the xlet context that
 * registered it.
 */
package com.cl.bdj.media;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.event.BDJUserEventObject;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.util.BDJListenerContainer;
import com.cl.bdj.util.BDJTrace;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.media.CachingControl;
import javax.media.CachingControlEvent;
import javax.media.ConnectionErrorEvent;
import javax.media.Controller;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataStarvedEvent;
import javax.media.DeallocateEvent;
import javax.media.DurationUpdateEvent;
import javax.media.EndOfMediaEvent;
import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;
import javax.media.InternalErrorEvent;
import javax.media.MediaTimeSetEvent;
import javax.media.PrefetchCompleteEvent;
import javax.media.RateChangeEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.ResourceUnavailableEvent;
import javax.media.RestartingEvent;
import javax.media.StartEvent;
import javax.media.StopAtTimeEvent;
import javax.media.StopByRequestEvent;
import javax.media.StopEvent;
import javax.media.StopTimeChangeEvent;
import javax.media.Time;
import javax.media.TransitionEvent;
import javax.tv.locator.Locator;
import javax.tv.media.MediaSelectEvent;
import javax.tv.media.MediaSelectFailedEvent;
import javax.tv.media.MediaSelectListener;
import javax.tv.media.MediaSelectSucceededEvent;

import org.bluray.media.AngleChangeEvent;
import org.bluray.media.AngleChangeListener;
import org.bluray.media.AngleControl;
import org.bluray.media.PanningChangeEvent;
import org.bluray.media.PanningChangeListener;
import org.bluray.media.PiPStatusEvent;
import org.bluray.media.PiPStatusListener;
import org.bluray.media.PlaybackControl;
import org.bluray.media.PlaybackListener;
import org.bluray.media.PlaybackMarkEvent;
import org.bluray.media.PlaybackPlayItemEvent;
import org.bluray.media.UOMaskTableChangedEvent;
import org.bluray.media.UOMaskTableControl;
import org.bluray.media.UOMaskTableListener;
import org.bluray.media.UOMaskedEvent;
import org.davic.media.MediaPresentedEvent;
import org.davic.media.MediaTimeEvent;
import org.davic.media.MediaTimeEventListener;
import org.davic.media.MediaTimePositionChangedEvent;
import org.davic.media.ResourceReturnedEvent;
import org.davic.media.ResourceWithdrawnEvent;
import org.dvb.media.SubtitleAvailableEvent;
import org.dvb.media.SubtitleListener;
import org.dvb.media.SubtitleNotAvailableEvent;
import org.dvb.media.SubtitleNotSelectedEvent;
import org.dvb.media.SubtitleSelectedEvent;
import org.dvb.media.VideoFormatEvent;
import org.dvb.media.VideoFormatListener;

/**
 * An instance serves one Controller, fixed at construction. Angle, playback and UO-mask events use
 * the control passed to their post method as the event source; every other event built here uses
 * that controller.
 */
public class BDJMediaEventManager
{
    /**
     * Source of every controller, media-select, subtitle and media-time event built in this class.
     */
    private Controller m_controller = null;
    /**
     * Read once, when the class loads. Each post method writes its trace line only after the
     * container's process call has returned.
     */
    private static final boolean DEBUG = RegistryHelper.isDumpBDJMediaEvent();

    /**
     * The controller and gain containers hold BDJListenerWrapper objects, not the listeners
     * themselves, so their iterate methods must unwrap before calling.
     */
    private BDJControllerListeners m_controllerListeners = new BDJControllerListeners();
    private BDJAngleChangeListeners m_angleListeners = new BDJAngleChangeListeners();
    private BDJPlaybackListeners m_playbackListeners = new BDJPlaybackListeners();
    private BDJMediaSelectListeners m_mediaSelectListeners = new BDJMediaSelectListeners();
    private BDJUOMaskTableListeners m_uoMaskListeners = new BDJUOMaskTableListeners();
    private BDJSubtitleListeners m_subtitleListeners = new BDJSubtitleListeners();
    /**
     * Maps the media time, as a decimal string, to the MediaTimeNotifyObject registered for it.
     * There is one entry per distinct time, and lookups need the exact same long value.
     */
    private SortedMap m_NotifyTimer = new TreeMap();
    private BDJGainChangeListeners m_gainChangeListeners = new BDJGainChangeListeners();
    private BDJPanningChangeListeners m_panningChangeListeners = new BDJPanningChangeListeners();
    private BDJPiPStatusListeners m_pipStatusListeners = new BDJPiPStatusListeners();
    private BDJVideoFormatListeners m_videoFormatListeners = new BDJVideoFormatListeners();

    /**
     * The containers and the map are created as fields, so listeners can be added before any event
     * is posted.
     */
    public BDJMediaEventManager( Controller controller )
    {
        m_controller = controller;
    }

    /**
     * Progress goes into the CachingControlEvent unchanged. The debug trace calls toString on the
     * control, so it needs a non-null control when DEBUG is on.
     */
    public void postCachingControlEvent( CachingControl control, long Progress )
    {
        postControllerEvent( new CachingControlEvent( m_controller, control, Progress ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <CachingControl>:" + control.toString() + ", progress(" + Progress + ")" );
        }
    }

    /**
     * Error-style events such as this one carry only the controller, with no state codes or time.
     */
    public void postConnectionErrorEvent()
    {
        postControllerEvent( new ConnectionErrorEvent( m_controller ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <ConnectionError>" );
        }
    }

    /**
     * previous, current and target are Controller state codes passed through unchanged. The same
     * three-int pattern is reused by the realize, prefetch, stop, deallocate and restart posts
     * below.
     */
    public void postTransitionEvent( int previous, int current, int target )
    {
        postControllerEvent( new TransitionEvent( m_controller, previous, current, target ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <TransitionEvent> prev(" + previous + "), cur(" + current + "), target(" +
                           target + ")" );
        }
    }

    public void postRealizeCompleteEvent( int previous, int current, int target )
    {
        postControllerEvent( new RealizeCompleteEvent( m_controller, previous, current, target ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <RealizeComplete> prev(" + previous + "), cur(" + current + "), target(" +
                           target + ")" );
        }
    }

    public void postPrefetchCompleteEvent( int previous, int current, int target )
    {
        postControllerEvent( new PrefetchCompleteEvent( m_controller, previous, current, target ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <PrefetchComplete> prev(" + previous + "), cur(" + current + "), target(" +
                           target + ")" );
        }
    }

    /**
     * The start event carries two times, the media time and the time-base time, and the trace
     * prints both in nanoseconds.
     */
    public void postStartEvent( int previous, int current, int target, Time tMediaTime, Time tWallclock )
    {
        postControllerEvent( new StartEvent( m_controller, previous, current, target, tMediaTime,
                                             tWallclock ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <Start> prev(" + previous + "), cur(" + current + "), target(" + target +
                           "), Time(" + tMediaTime.getNanoseconds() + "), TimeBase(" +
                           tWallclock.getNanoseconds() + ")" );
        }
    }

    /**
     * StopEvent, StopAtTimeEvent, StopByRequestEvent, DeallocateEvent, EndOfMediaEvent,
     * RestartingEvent and DataStarvedEvent all take the same state codes plus the media time at
     * which the change happened.
     */
    public void postStopEvent( int previous, int current, int target, Time tMediaTime )
    {
        postControllerEvent( new StopEvent( m_controller, previous, current, target, tMediaTime ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <Stop> prev(" + previous + "), cur(" + current + "), target(" + target +
                           "), Time(" + tMediaTime.getNanoseconds() + ")" );
        }
    }

    public void postStopAtTimeEvent( int previous, int current, int target, Time tMediaTime )
    {
        postControllerEvent( new StopAtTimeEvent( m_controller, previous, current, target, tMediaTime ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <StopAtTime> prev(" + previous + "), cur(" + current + "), target(" +
                           target + "), Time(" + tMediaTime.getNanoseconds() + ")" );
        }
    }

    public void postStopByRequestEvent( int previous, int current, int target, Time tMediaTime )
    {
        postControllerEvent( new StopByRequestEvent( m_controller, previous, current, target, tMediaTime ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <StopByRequest> prev(" + previous + "), cur(" + current + "), target(" +
                           target + "), Time(" + tMediaTime.getNanoseconds() + ")" );
        }
    }

    public void postDeallocateEvent( int previous, int current, int target, Time tMediaTime )
    {
        postControllerEvent( new DeallocateEvent( m_controller, previous, current, target, tMediaTime ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <Deallocate> prev(" + previous + "), cur(" + current + "), target(" +
                           target + "), Time(" + tMediaTime.getNanoseconds() + ")" );
        }
    }

    public void postEndOfMediaEvent( int previous, int current, int target, Time tMediaTime )
    {
        postControllerEvent( new EndOfMediaEvent( m_controller, previous, current, target, tMediaTime ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <EndOfMedia> prev(" + previous + "), cur(" + current + "), target(" +
                           target + "), Time(" + tMediaTime.getNanoseconds() + ")" );
        }
    }

    public void postControllerClosedEvent()
    {
        postControllerEvent( new ControllerClosedEvent( m_controller ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <ControllerClosed>" );
        }
    }

    public void postRestartingEvent( int previous, int current, int target, Time tMediaTime )
    {
        postControllerEvent( new RestartingEvent( m_controller, previous, current, target, tMediaTime ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <Restarting> prev(" + previous + "), cur(" + current + "), target(" +
                           target + "), Time(" + tMediaTime.getNanoseconds() + ")" );
        }
    }

    /**
     * The trace text for this event reads "Post <Controller>", not the event's class name.
     */
    public void postControllerErrorEvent()
    {
        postControllerEvent( new ControllerErrorEvent( m_controller ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <Controller>" );
        }
    }

    public void postResourceUnavailableEvent()
    {
        postControllerEvent( new ResourceUnavailableEvent( m_controller ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <ResourceUnavailable>" );
        }
    }

    public void postDataStarvedEvent( int previous, int current, int target, Time tMediaTime )
    {
        postControllerEvent( new DataStarvedEvent( m_controller, previous, current, target, tMediaTime ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <DataStarved> prev(" + previous + "), cur(" + current + "), target(" +
                           target + "), Time(" + tMediaTime.getNanoseconds() + ")" );
        }
    }

    public void postInternalErrorEvent()
    {
        postControllerEvent( new InternalErrorEvent( m_controller ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <InternalError>" );
        }
    }

    /**
     * The rate is passed as a float; for example 1.0 or 2.0 goes straight into the
     * RateChangeEvent.
     */
    public void postRateChangeEvent( float fRate )
    {
        postControllerEvent( new RateChangeEvent( m_controller, fRate ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <RateChange>:" + fRate );
        }
    }

    /**
     * StopTimeChangeEvent, MediaTimeSetEvent and DurationUpdateEvent carry one Time and no state
     * codes.
     */
    public void postStopTimeChangeEvent( Time tMediaTime )
    {
        postControllerEvent( new StopTimeChangeEvent( m_controller, tMediaTime ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <StopTimeChange>:" + tMediaTime.getNanoseconds() );
        }
    }

    public void postMediaTimeSetEvent( Time tMediaTime )
    {
        postControllerEvent( new MediaTimeSetEvent( m_controller, tMediaTime ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <MediaTimeSet>:" + tMediaTime.getNanoseconds() );
        }
    }

    public void postDurationUpdateEvent( Time tDuration )
    {
        postControllerEvent( new DurationUpdateEvent( m_controller, tDuration ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <DurationUpdate>:" + tDuration.getNanoseconds() );
        }
    }

    /**
     * This DAVIC event is a ControllerEvent, so it reaches the same ControllerListeners as the JMF
     * events.
     */
    public void postMediaPresentedEvent()
    {
        postControllerEvent( new MediaPresentedEvent( m_controller ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <MediaPresented>" );
        }
    }

    /**
     * This DAVIC event also travels through the controller listener container, with the new media
     * time as its last argument.
     */
    public void postMediaTimePositionChangedEvent( int previous, int current, int target, Time tNewTime )
    {
        postControllerEvent( new MediaTimePositionChangedEvent( m_controller, previous, current, target,
                                                                tNewTime ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <ediaTimePositionChanged> prev(" + previous + "), cur(" + current +
                           "), target(" + target + "), Time(" + tNewTime.getNanoseconds() + ")" );
        }
    }

    /**
     * The DAVIC resource events go to the controller listeners as well and carry only the
     * controller.
     */
    public void postResourceReturnedEvent()
    {
        postControllerEvent( new ResourceReturnedEvent( m_controller ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <ResourceReturned>" );
        }
    }

    public void postResourceWithdrawnEvent()
    {
        postControllerEvent( new ResourceWithdrawnEvent( m_controller ) );
        if( DEBUG )
        {
            BDJTrace.info( "Post <ResourceWithdrawn>" );
        }
    }

    /**
     * The listener is wrapped before it is stored, because the container is typed on EventListener
     * and ControllerListener is not one.
     */
    public void addControllerListener( ControllerListener listener )
    {
        m_controllerListeners.put( new BDJListenerWrapper( listener ) );
    }

    /**
     * A fresh wrapper is built for removal. Its equality compares the wrapped listener, so it
     * matches the wrapper stored by addControllerListener.
     */
    public void removeControllerListener( ControllerListener listener )
    {
        m_controllerListeners.remove( new BDJListenerWrapper( listener ) );
    }

    /**
     * Every post method for a controller event goes through this one funnel into the controller
     * container.
     */
    private void postControllerEvent( ControllerEvent evt )
    {
        m_controllerListeners.process( evt );
    }

    public void addAngleChangeListener( AngleChangeListener listener )
    {
        m_angleListeners.put( listener );
    }

    public void removeAngleChangeListener( AngleChangeListener listener )
    {
        m_angleListeners.remove( listener );
    }

    /**
     * The angle control, not m_controller, is the event source. The angle number is passed through
     * unchanged.
     */
    public void postAngleChangeEvent( AngleControl angleControl, int anAngleNumber )
    {
        AngleChangeEvent evt = new AngleChangeEvent( angleControl, anAngleNumber );
        m_angleListeners.process( evt );
        if( DEBUG )
        {
            BDJTrace.info( "Post <AngleChanged>:" + angleControl.toString() + ", angle(" + anAngleNumber +
                           ")" );
        }
    }

    public void addPlaybackControlListener( PlaybackListener listener )
    {
        m_playbackListeners.put( listener );
    }

    public void removePlaybackControlListener( PlaybackListener listener )
    {
        m_playbackListeners.remove( listener );
    }

    /**
     * Mark events and play-item events share one container. BDJPlaybackListeners.iterate calls
     * markReached or playItemReached depending on the event type.
     */
    public void postPlaybackMarkEvent( PlaybackControl playbackControl, int markNum )
    {
        PlaybackMarkEvent evt = new PlaybackMarkEvent( playbackControl, markNum );
        m_playbackListeners.process( evt );
        if( DEBUG )
        {
            BDJTrace.info( "Post <PlayMark>:" + markNum );
        }
    }

    public void postPlaybackPlayItemEvent( PlaybackControl playbackControl, int PlayItemNum )
    {
        PlaybackPlayItemEvent evt = new PlaybackPlayItemEvent( playbackControl, PlayItemNum );
        m_playbackListeners.process( evt );
        if( DEBUG )
        {
            BDJTrace.info( "Post <PlayItem>:" + PlayItemNum );
        }
    }

    /**
     * media select listeners
     */
    public void addMediaSelectListener( MediaSelectListener listener )
    {
        m_mediaSelectListeners.put( listener );
    }

    public void removeMediaSelectListener( MediaSelectListener listener )
    {
        m_mediaSelectListeners.remove( listener );
    }

    /**
     * The Locator array is passed as it is. The trace prints the array's default toString, an
     * identity form, not the locators it holds.
     */
    public void postMediaSelectSucceededEvent( Locator[] selection )
    {
        MediaSelectSucceededEvent evt = new MediaSelectSucceededEvent( m_controller, selection );
        m_mediaSelectListeners.process( evt );
        if( DEBUG )
        {
            BDJTrace.info( "Post <MediaSelectSucceeded>:" + selection.toString() );
        }
    }

    /**
     * A failed selection goes to the same listeners and the same selectionComplete callback as a
     * successful one; listeners tell them apart by event type.
     */
    public void postMediaSelectFailedEvent( Locator[] selection )
    {
        MediaSelectFailedEvent evt = new MediaSelectFailedEvent( m_controller, selection );
        m_mediaSelectListeners.process( evt );
        if( DEBUG )
        {
            BDJTrace.info( "Post <MediaSelectFailed>:" + selection.toString() );
        }
    }

    /**
     * uomask listeners
     */
    public void addUOMaskTableEventListener( UOMaskTableListener listener )
    {
        m_uoMaskListeners.put( listener );
    }

    public void removeUOMaskTableEventListener( UOMaskTableListener listener )
    {
        m_uoMaskListeners.remove( listener );
    }

    /**
     * The UO-mask control is the event source, and the masked index is passed as given.
     */
    public void postUOMaskedEvent( UOMaskTableControl uoMaskcontrol, int uoMaskedIndex )
    {
        UOMaskedEvent evt = new UOMaskedEvent( uoMaskcontrol, uoMaskedIndex );
        m_uoMaskListeners.process( evt );
        if( DEBUG )
        {
            BDJTrace.info( "Post <UOMaskedEvent>:" + uoMaskcontrol.toString() + ", MaskedUOIndex(" +
                           uoMaskedIndex + ")" );
        }
    }

    /**
     * The changed-table event shares the UO-mask container with UOMaskedEvent; iterate separates
     * them by type.
     */
    public void postUOMaskTableChangedEvent( UOMaskTableControl uoMaskcontrol )
    {
        UOMaskTableChangedEvent evt = new UOMaskTableChangedEvent( uoMaskcontrol );
        m_uoMaskListeners.process( evt );
        if( DEBUG )
        {
            BDJTrace.info( "Post <UOMaskTableChanged>:" + uoMaskcontrol.toString() );
        }
    }

    /**
     * subtitle listeners
     */
    public void addSubtitleListener( SubtitleListener listener )
    {
        m_subtitleListeners.put( listener );
    }

    public void removeSubtitleListener( SubtitleListener listener )
    {
        m_subtitleListeners.remove( listener );
    }

    /**
     * All four subtitle posts use m_controller as the source and end in the same
     * subtitleStatusChanged callback.
     */
    public void postSubtitleAvailableEvent()
    {
        SubtitleAvailableEvent evt = new SubtitleAvailableEvent( m_controller );
        m_subtitleListeners.process( evt );
        if( DEBUG )
        {
            BDJTrace.info( "Post <SubtitleAvailable>" );
        }
    }

    public void postSubtitleNotAvailableEvent()
    {
        SubtitleNotAvailableEvent evt = new SubtitleNotAvailableEvent( m_controller );
        m_subtitleListeners.process( evt );
        if( DEBUG )
        {
            BDJTrace.info( "Post <SubtitleNotAvailable>" );
        }
    }

    public void postSubtitleNotSelectedEvent()
    {
        SubtitleNotSelectedEvent evt = new SubtitleNotSelectedEvent( m_controller );
        m_subtitleListeners.process( evt );
        if( DEBUG )
        {
            BDJTrace.info( "Post <SubtitleNotSelected>" );
        }
    }

    public void postSubtitleSelectedEvent()
    {
        SubtitleSelectedEvent evt = new SubtitleSelectedEvent( m_controller );
        m_subtitleListeners.process( evt );
        if( DEBUG )
        {
            BDJTrace.info( "Post <SubtitleSelected>" );
        }
    }

    /**
     * Stores one pending notification per media time. For example, calling this with listener L,
     * 5000 and 3 stores the key "5000", which postMediaTimeEvent(5000) finds later. A second
     * registration at 5000 replaces the first, because TreeMap.put overwrites the key.
     */
    public void addMediaTimeNotify( MediaTimeEventListener listener, long lMediaTime, int nEventId )
    {
        m_NotifyTimer.put( lMediaTime + "",
                           new MediaTimeNotifyObject( listener, lMediaTime, nEventId ) );
    }

    /**
     * Delivers the notification registered for exactly this media time, if there is one. If
     * nothing is registered, the lookup gives null, the field access that follows throws
     * NullPointerException, and the catch below ends the call without posting.
     */
    public void postMediaTimeEvent( long lMediaTime )
    {
        try
        {

            // The key is rebuilt the same way addMediaTimeNotify built it, so only an identical
            // long value matches. The entry stays in the map, so posting the same time again
            // delivers it again.
            MediaTimeNotifyObject obj = (MediaTimeNotifyObject) m_NotifyTimer.get( lMediaTime + "" );

            // The event's time and id come from the registration, not from the argument, although
            // the two times are equal by how the key matches.
            MediaTimeEvent evt = new MediaTimeEvent( m_controller, obj.lMediaTime, obj.nEventId );

            MediaTimeEventObject eventObject = new MediaTimeEventObject( obj.listener, evt );

            // This is the context captured when the notification was registered, not the context
            // of the thread posting now.
            MainXletContext context = obj.context;
            // A missing or disposed context means the registering xlet can no longer take events,
            // so the notification is traced and dropped.
            if( context == null || context.isDisposed() )
            {
                BDJTrace.trace( "wrong context: " + context );
                return;
            }

            // The listener is not called here. It runs when that context's queue processes
            // eventObject, through MediaTimeEventObject.callEvent.
            context.getEventQueue().postEvent( eventObject );

            if( DEBUG )
            {
                BDJTrace.info( "Post <MediaTimeEvent>:" + lMediaTime );
            }
        }
        catch( NullPointerException e )
        {
            // no notification registered for this media time
        }

    }

    /**
     * Gain listeners are wrapped for the same reason as controller listeners; removal matches
     * through the wrapper's equality.
     */
    public void addGainChangeListener( GainChangeListener listener )
    {
        m_gainChangeListeners.put( new BDJListenerWrapper( listener ) );
    }

    public void removeGainChangeListener( GainChangeListener listener )
    {
        m_gainChangeListeners.remove( new BDJListenerWrapper( listener ) );
    }

    /**
     * The caller builds the GainChangeEvent; this method only dispatches it and traces it.
     */
    public void postGainChagneEvent( GainChangeEvent evt )
    {
        m_gainChangeListeners.process( evt );
        if( DEBUG )
        {
            BDJTrace.info( "Post <GainChange>t:" + evt );
        }
    }

    public void addPanningChangeListener( PanningChangeListener listener )
    {
        m_panningChangeListeners.put( listener );
    }

    public void removePanningChangeListener( PanningChangeListener listener )
    {
        m_panningChangeListeners.remove( listener );
    }

    /**
     * As with gain, PiP and video-format events, the caller supplies the finished event and this
     * class only dispatches it.
     */
    public void postPanningChangeEvent( PanningChangeEvent evt )
    {
        m_panningChangeListeners.process( evt );
        if( DEBUG )
        {
            BDJTrace.info( "Post <PanningChange>:" + evt );
        }
    }

    public void addPiPStatusListener( PiPStatusListener listener )
    {
        m_pipStatusListeners.put( listener );
    }

    public void removePiPStatusListener( PiPStatusListener listener )
    {
        m_pipStatusListeners.remove( listener );
    }

    /**
     * The PiP status event is dispatched as given; the trace relies on the event's own toString.
     */
    public void postPiPStatusChange( PiPStatusEvent evt )
    {
        m_pipStatusListeners.process( evt );
        if( DEBUG )
        {
            BDJTrace.info( "Post <PiPStatus>:" + evt );
        }
    }

    public void addVideoFormatListener( VideoFormatListener listener )
    {
        m_videoFormatListeners.put( listener );
    }

    public void removeVideoFormatListener( VideoFormatListener listener )
    {
        m_videoFormatListeners.remove( listener );
    }

    /**
     * The video-format event is dispatched unchanged to every registered VideoFormatListener
     * through BDJVideoFormatListeners.
     */
    public void postVideoFormatEvent( VideoFormatEvent evt )
    {
        m_videoFormatListeners.process( evt );
        if( DEBUG )
        {
            BDJTrace.info( "Post <VideoFormat>:" + evt );
        }
    }

    /**
     * Each container subclass like this one casts the listener and the event to a single fixed
     * type, so only VideoFormatEvent may be passed to its process method.
     */
    private static class BDJVideoFormatListeners extends BDJListenerContainer
    {
        public void iterate( EventListener listener, Object evt )
        {
            VideoFormatEvent formatEvent = (VideoFormatEvent) evt;
            ((VideoFormatListener) listener).receiveVideoFormatEvent( formatEvent );
        }
    }

    /**
     * Casts to PiPStatusEvent and calls piPStatusChange; postPiPStatusChange is the only caller
     * that feeds it.
     */
    private static class BDJPiPStatusListeners extends BDJListenerContainer
    {
        public void iterate( EventListener listener, Object evt )
        {
            PiPStatusEvent pstatus = (PiPStatusEvent) evt;
            ((PiPStatusListener) listener).piPStatusChange( pstatus );
        }
    }

    /**
     * Casts to PanningChangeEvent and calls panningChange on each stored PanningChangeListener.
     */
    private static class BDJPanningChangeListeners extends BDJListenerContainer
    {
        public void iterate( EventListener listener, Object evt )
        {
            PanningChangeEvent panningEvent = (PanningChangeEvent) evt;
            ((PanningChangeListener) listener).panningChange( panningEvent );
        }
    }

    /**
     * JMF's ControllerListener and GainChangeListener are not EventListeners: the containers hold
     * them in this wrapper, equal to another wrapper of the same listener.
     */
    private static class BDJListenerWrapper implements EventListener
    {
        /**
         * The gain and controller containers read this field directly to reach the real listener.
         */
        private final Object m_listener;

        BDJListenerWrapper( Object listener )
        {
            m_listener = listener;
        }

        /**
         * Equal only to another wrapper whose listener is equal by Objects.equals, so two
         * null-wrapping wrappers also count as equal.
         */
        public boolean equals( Object obj )
        {
            return obj instanceof BDJListenerWrapper &&
                   Objects.equals( m_listener, ((BDJListenerWrapper) obj).m_listener );
        }

        /**
         * Stays consistent with equals, and a null listener hashes to 0.
         */
        public int hashCode()
        {
            return Objects.hashCode( m_listener );
        }
    }

    private static class BDJGainChangeListeners extends BDJListenerContainer
    {
        /**
         * Unwraps the stored BDJListenerWrapper before calling gainChange; a raw
         * GainChangeListener stored here would fail the cast.
         */
        public void iterate( EventListener listener, Object evt )
        {
            GainChangeEvent gstatus = (GainChangeEvent) evt;
            ((GainChangeListener) ((BDJListenerWrapper) listener).m_listener).gainChange( gstatus );
        }
    }

    /**
     * Pairs one listener with one event so that both can travel through an xlet event queue as a
     * single item.
     */
    private static class MediaTimeEventObject implements BDJUserEventObject
    {
        private MediaTimeEventListener m_listener;
        private MediaTimeEvent m_event;

        public MediaTimeEventObject( MediaTimeEventListener listener, MediaTimeEvent evt )
        {
            m_listener = listener;
            m_event = evt;
        }

        /**
         * Called when the queue delivers this item, so the listener runs in the registering
         * context's dispatch rather than in postMediaTimeEvent.
         */
        public void callEvent()
        {
            m_listener.receiveMediaTimeEvent( m_event );
        }
    };

    /**
     * A registration record. It keeps the listener, time and id together with the xlet context
     * that was current when it was created.
     */
    private class MediaTimeNotifyObject
    {
        public final MainXletContext context;
        public MediaTimeEventListener listener = null;
        public long lMediaTime = 0;
        public int nEventId = 0;

        public MediaTimeNotifyObject( MediaTimeEventListener listener, long lMediaTime, int nEventId )
        {
            // Taken at construction, that is during addMediaTimeNotify, so a later post is routed
            // back to the xlet that registered the notification.
            context = MainXletContext.getCurrentContext();
            this.listener = listener;
            this.lMediaTime = lMediaTime;
            this.nEventId = nEventId;
        }
    }

    private static class BDJSubtitleListeners extends BDJListenerContainer
    {
        /**
         * Only the four subtitle event types are forwarded, all to subtitleStatusChanged. Any
         * other event object is ignored silently.
         */
        public void iterate( EventListener listener, Object evt )
        {
            SubtitleListener subListener = (SubtitleListener) listener;

            if( evt instanceof SubtitleAvailableEvent ||
                evt instanceof SubtitleNotAvailableEvent ||
                evt instanceof SubtitleNotSelectedEvent ||
                evt instanceof SubtitleSelectedEvent )
            {
                subListener.subtitleStatusChanged( (EventObject) evt );
            }
        }
    }

    private static class BDJUOMaskTableListeners extends BDJListenerContainer
    {
        /**
         * Chooses the callback by event type. An event that is neither UOMaskedEvent nor
         * UOMaskTableChangedEvent is ignored without any trace.
         */
        public void iterate( EventListener listener, Object evt )
        {
            UOMaskTableListener uoMaskListener = (UOMaskTableListener) listener;

            if( evt instanceof UOMaskedEvent )
            {
                uoMaskListener.receiveUOMaskedEvent( (UOMaskedEvent) evt );
            }
            else if( evt instanceof UOMaskTableChangedEvent )
            {
                uoMaskListener.receiveUOMaskTableChangedEvent( (UOMaskTableChangedEvent) evt );
            }
        }
    }

    private static class BDJMediaSelectListeners extends BDJListenerContainer
    {
        public void iterate( EventListener listener, Object evt )
        {
            MediaSelectEvent mevt = (MediaSelectEvent) evt;
            ((MediaSelectListener) listener).selectionComplete( mevt );
        }
    }

    private static class BDJPlaybackListeners extends BDJListenerContainer
    {
        /**
         * Chooses markReached or playItemReached by event type. Any other type only produces a
         * trace, and only when DEBUG is on.
         */
        public void iterate( EventListener listener, Object evt )
        {
            PlaybackListener pbListener = (PlaybackListener) listener;

            if( evt instanceof PlaybackMarkEvent )
            {
                pbListener.markReached( (PlaybackMarkEvent) evt );
            }
            else if( evt instanceof PlaybackPlayItemEvent )
            {
                pbListener.playItemReached( (PlaybackPlayItemEvent) evt );
            }
            else
            {
                if( DEBUG )
                    BDJTrace.trace( "unknown event type: " + evt );
            }
        }
    }

    private static class BDJAngleChangeListeners extends BDJListenerContainer
    {
        /**
         * Casts to AngleChangeEvent and calls angleChange on each stored AngleChangeListener.
         */
        public void iterate( EventListener listener, Object evt )
        {
            AngleChangeEvent aevt = (AngleChangeEvent) evt;
            ((AngleChangeListener) listener).angleChange( aevt );
        }
    }

    private static class BDJControllerListeners extends BDJListenerContainer
    {
        /**
         * Unwraps the BDJListenerWrapper stored by addControllerListener and passes the event to
         * controllerUpdate.
         */
        public void iterate( EventListener listener, Object obj )
        {
            ControllerEvent evt = (ControllerEvent) obj;
            ((ControllerListener) ((BDJListenerWrapper) listener).m_listener).controllerUpdate( evt );
        }
    }
}
