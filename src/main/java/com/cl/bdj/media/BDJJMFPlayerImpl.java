package com.cl.bdj.media;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.util.BDJTrace;

import java.awt.Component;
import java.io.IOException;

import javax.media.Clock;
import javax.media.ClockStartedError;
import javax.media.ClockStoppedException;
import javax.media.Control;
import javax.media.Controller;
import javax.media.ControllerListener;
import javax.media.GainControl;
import javax.media.IncompatibleSourceException;
import javax.media.IncompatibleTimeBaseException;
import javax.media.NotPrefetchedError;
import javax.media.NotRealizedError;
import javax.media.Player;
import javax.media.StopTimeSetError;
import javax.media.Time;
import javax.media.TimeBase;
import javax.media.protocol.DataSource;

/**
 * Base JMF Player; subclasses do the media work through the hook methods. The internal-state
 * constants equal JMF's Controller state values: STOPPED 0x190 = 400 = Prefetching, STOPPING 0x12C
 * = 300 = Realized, STARTING 0x1F4 = 500 = Prefetched, STARTED 0x258 = 600 = Started. The same
 * ints serve both m_InternalState and getState(), so setState(STOPPING) leaves the controller
 * Realized, and changing a value here changes the Controller state logic too.
 */
public abstract class BDJJMFPlayerImpl implements Player {
    //状态标识，做成常量以便于逻辑判断
    protected static final int STOPPED = 0x190;
    protected static final int STOPPING = 0x12C;
    protected static final int STARTING = 0x1F4;
    protected static final int STARTED = 0x258;

    private static BDJPlayerMgr playManager = BDJPlayerMgr.getInstance();
    protected static final boolean DEBUG = (0 != RegistryHelper.isDumpBDJMediaCommand());
	private volatile boolean LockSyncStart = false;
    /*
     * Logic variables
     */
    private boolean m_bControllerDisabled = false;
    private boolean m_BDLocatorChanged = false;
    private boolean m_bPlaybackReady = false;
    private Object m_ControllorStateLock = new Object();
    private float m_fMediaRate = 1.0f;
    private boolean m_IsRestart = false;
    private int m_nControllorState = Controller.Unrealized;
    private boolean m_NotToPostStop = false;
    private int m_nPlayerType = 0;
    private int m_nPreviousState = Controller.Unrealized;
    private int m_nTargetLocked = 0;
    private int m_nTargetState = Controller.Unrealized;
    private Object m_StartEventLock = new Object();
    private Object m_StartMethodLock = new Object();
    private Object m_StopEventLock = new Object();
    private Object m_StopMethodLock = new Object();
    private Time m_tAutoStopTime = Clock.RESET;
    private boolean m_WaitForStop = false;

    /*
     * Protected members
     */
    protected BDJControlFactory m_ControlFactory = null;
    protected boolean m_DataStarved = false;
    protected BDJMediaEventManager m_EventManager = null;
    protected int m_InternalState = STOPPED;
    // 0xFF 表示未分配资源
    protected int m_nResourceId = 0xFF;
    protected Time m_tMediaStartTime = new Time(0); // 初始化为0
    protected Time m_tMediaStopTime = new Time(0); // 初始化为0

    /**
     * Construct a BDJJMFPlayerImpl.
     *
     * @param PlayerType  player type
     */
    public BDJJMFPlayerImpl(int PlayerType) {
        m_nPlayerType = PlayerType;
        m_EventManager = new BDJMediaEventManager(this);
        m_ControlFactory = new BDJControlFactory(this, m_nPlayerType, m_EventManager);
        // Registered under its type here; within this class, only close unregisters it.
        playManager.registerPlayer(m_nPlayerType, this);
    }

    /**
     * Attaches a Controller to this Controller.
     *
     * @param newController
     */
    public void addController(Controller newController) throws IncompatibleTimeBaseException {
        if (getState() == STARTED) { // 获取Controller状态,若启动,则不能增加
            throw new ClockStartedError("Controllor already starts");
        }
        if (getState() == Unrealized) { // 若是, 抛异常
            throw new NotRealizedError(null);
        }
        if (newController.getState() == Unrealized) { // 若新增加的controller未至少被realize， 抛异常
            throw new NotRealizedError(null);
        }
        // 新controller处于Realizing或Realized时, 本controller也回到Realized
        if ((newController.getState() == STOPPING || newController.getState() == Realizing)
                && getState() != STOPPING) {
            setState(STOPPING);
            m_EventManager.postTransitionEvent(getPreviousState(), getState(), getTargetState());
        }
    }

    /**
     * Add a ControllerListener.
     *
     * @param l
     */
    public void addControllerListener(ControllerListener l) {
        m_EventManager.addControllerListener(l);
    }

    /**
     * Close a player, the player will not be reusable after this call
     */
    public void close() {
        if (m_bControllerDisabled) {
            return;
        }

        // A null context ends close here, while isControllerInactive treats a null context as
        // active.
        MainXletContext rootContext = MainXletContext.getCurrentContext();
        if ( rootContext == null || rootContext.isDisposed() ) {
            return;
        }

        // stop must come before deallocate, which throws while STARTED. The disabled flag is set
        // only afterwards because both calls return early once it is set.
        stop();
        deallocate();
        playManager.unregisterPlayer(m_nPlayerType, this);
        m_bControllerDisabled = true;
        m_EventManager.postControllerClosedEvent();
    }


    /**
     * Forces a that media resources are deallocated.
     */
    public void deallocate() {
        if (isControllerInactive() ) { // 如果控制器已经不活动, 直接返回
            return;
        }
        if ( (getState() == STARTING) || (getState() == STOPPED)) { // 若状态是Prefetched或Prefetching, 则将状态改为Realized
            setState(STOPPING);
        } else if (getState() == Unrealized) { // 若未被realize, 保持Unrealized
            setState(Unrealized);
        } else if (getState() == Realizing) { // 若是Realizing, 更改为:Unrealized
            setState(Unrealized);
        } else if (getState() == STARTED) { // 若已经被启动, 不能deallocate, 抛异常
            if (DEBUG) BDJTrace.info(new StringBuffer().append("Internal State(").append(m_InternalState).append(")").toString());
            throw new ClockStartedError();
        } else {
            setState(STOPPING);
        }
        // Also runs from Unrealized; it does nothing when no resource is held.
        releaseResourceId(); // 回收播放器资源
        m_EventManager.postDeallocateEvent(getPreviousState(), getState(), getTargetState(), m_tMediaStartTime);
    }

    /**
     * Gets a Control that supports a specified class or interface.
     */
    public Control getControl(String targetName) {
        if (isControllerInactive()) {
            return null;
        }
        return m_ControlFactory.getControl(targetName);
    }

    /**
     * Return a Component that contains user interface components to control
     * this Controller.
     */
    public Component getControlPanelComponent() {
        if (getState() == Unrealized) {
            throw new NotRealizedError(null);
        }
        return null;
    }

    /**
     * Gets all the Controls supported by this Controller.
     */
    public Control[] getControls() {
        if (isControllerInactive()) {
            return null;
        }
        return m_ControlFactory.getControls();
    }

    /**
     * Gets the duration of media being controlled.
     */
    public Time getDuration() {
        if (isControllerInactive()) {
            return null;
        }
        return hookGetDuration();
    }

    /**
     * A convenience method that returns the GainControl.
     */
    public GainControl getGainControl() {
        if (isControllerInactive()) {
            return null;
        }
        if (getState() == Unrealized) {
            throw new NotRealizedError(null);
        }
        return (GainControl) getControl("javax.media.GainControl");
    }

    /**
     * Gets the media nanosecond of the media being controlled. The media nanosecond
     * represents the number of nanoseconds of media time that has been played since
     * the media started.
     */
    public long getMediaNanoseconds() {
        // Reports 0 while syncStart is between its start and playback ready.
        if( STARTING == m_InternalState ) {
            return 0;
        }
        return hookGetMediaNanoseconds();
    }

    /**
     * Gets the current media time being controlled. While the controller is
     * Prefetched, the media time of the last stop is returned.
     **/
    public Time getMediaTime() {
        
        // STARTING equals Prefetched, so while prefetched the last stop position is returned.
        // syncStart resets it to 0 on each start.
        if( STARTING == getState() ) {
            return m_tMediaStopTime;
        }
        return new Time(getMediaNanoseconds());
    }

    /**
     * Gets the playback rate of the controller.
     */
    public float getRate() {
        if (isControllerInactive()) {
            return 0.0f;
        }
        return hookGetRate();
    }

    /**
     * Gets the amount of time it takes for this controller to get data/process
     * when the start method is called.
     */
    public Time getStartLatency() {
        if (getState() == Unrealized) {
            throw new NotRealizedError(null);
        }
        return new Time(0);
    }

    /**
     * Gets the current state of this Controller.
     */
    public int getState() {
        //使用线程安全的 标准锁
        synchronized (m_ControllorStateLock ) {
            return m_nControllorState;
        }
    }

    /**
     * Gets the mediaTime value where this controller will stop automatically.
     */
    public Time getStopTime() {
        // After close this returns a zero time, not Clock.RESET.
        if (isControllerInactive()) {
            return new Time(0);
        }
        return m_tAutoStopTime;
    }

    /**
     * Gets a Time instance specifying the time base syncing time for this Controller.
     */
    public Time getSyncTime() {
        // There is always no valid sync time in this player, return null as specified by the API.
        return null;
    }

    public int getTargetState() {
        return m_nTargetState;
    }

    /**
     * Gets the time base that this Controller is currently using.
     */
    public TimeBase getTimeBase() {
        if (getState() == Unrealized) {
            throw new NotRealizedError(null);
        }
        return null;
    }

    /**
     * Get the visual Component for this Controller.
     */
    public Component getVisualComponent() {
        if (getState() == Unrealized) {
            throw new NotRealizedError(null);
        }
        return null;
    }

    /**
     * Converts a mediaTime value to a time value in terms of the time base of this Controller.
     */
    public Time mapToTimeBase(Time t) throws ClockStoppedException {
        if (getState() == Unrealized) {
            throw new ClockStoppedException("unrealized");
        }
        return t;
    }

    /**
     * Causes this controller to perform the necessary preparations to start presentation.
     * It also sets up this controller to respond to start calls with a very low start latency.
     *
     */
    public void prefetch() {
        if (isControllerInactive()) {
            return;
        }
        if (getState() == Unrealized) {
            // The target is locked at Prefetched so realize cannot reset it to Realized. The
            // unlock is in finally so the lock count stays even if realize throws.
            setTargetState(Prefetched);
            setTargetLocked(true);
            try {
                realize();
            } finally {
                setTargetLocked(false);
            }
        }
        if (getState() == Realized) {
            setState(Prefetching);
            setTargetState(Prefetched);
            hookPrefetch();
            m_EventManager.postTransitionEvent(getPreviousState(), getState(), getTargetState());
            setState(Prefetched);
        } else {
            // Re-setting the current state makes previous and current equal, so the completion
            // event reports no transition.
            setState(getState());
        }
        // Runs on every prefetch; a resource is acquired only when none is held.
        allocateResourceId();
        m_EventManager.postPrefetchCompleteEvent(getPreviousState(), getState(), getTargetState());
    }

    /**
     * Causes this controller to perform the resource intensive tasks of acquiring
     * exclusive-use resources. A RealizeCompleteEvent is posted when the controller
     * completes its realizing operation.
     */
    public void realize() {
        if (isControllerInactive()) {
            return;
        }
        if (getState() == Unrealized) {
            setState(Realizing);
            setTargetState(Realized);
            m_EventManager.postTransitionEvent(getPreviousState(), getState(), getTargetState());
            setState(Realized);
        } else {
            // Re-setting the current state makes previous and current equal in the completion
            // event.
            setState(getState());
        }
        m_EventManager.postRealizeCompleteEvent(getPreviousState(), getState(), getTargetState());
    }

    /**
     * Removes a Controller from this Controller.
     *
     * @param oldController
     */
    public void removeController(Controller oldController) {
        if (getState() == STARTED) {
            throw new ClockStartedError("Controllor already starts");
        }
        if (getState() == Unrealized) {
            throw new NotRealizedError(null);
        }
    }

    /**
     * Removes a ControllerListener.
     *
     * @param l
     */
    public void removeControllerListener(ControllerListener l) {
        m_EventManager.removeControllerListener(l);
    }

    /**
     * Repositions this controller so that the current media time is set to the specified value.
     *
     * @param t
     */
    public void setMediaTime(Time t) {
        if (isControllerInactive()) {
            return;
        }
        if (getState() == Unrealized) {
            throw new NotRealizedError(null);
        }
        // wait for a pending stop to finish first
        waitForPlaybackStop();

        if (DEBUG) BDJTrace.info(new StringBuffer().append("MediaTime(").append(t.getNanoseconds()).append(")").toString());

        // While playing, the player is stopped, moved to t and started again on this thread, so
        // the call returns only once playback is ready. m_NotToPostStop must be set before
        // hookStop, because the stop notification may arrive as soon as the player stops.
        if (getState() == STARTED) {
            m_EventManager.postRestartingEvent(STARTED, getState(), STARTED, getMediaTime());
            // The restart stops playback internally; the stop event of that
            // internal stop must not be posted, so skip it.
            m_NotToPostStop = true;

            hookStop();
            m_tMediaStartTime = t;// 此处更新媒体开始时间
            m_EventManager.postMediaTimeSetEvent(t);
            prefetch();
            // Makes notifyPlaybackReady post the position-changed event for this restart.
            m_IsRestart = true;
            syncStart(m_tMediaStartTime);
        } else {
            // Not playing: only the start position changes, and the next start plays from it.
            m_tMediaStartTime = t;
            m_EventManager.postMediaTimeSetEvent(m_tMediaStartTime);
        }
    }

    /**
     * Sets the playback rate.
     *
     * @param rate
     */
    public float setRate(float rate) {
        if (isControllerInactive()) {
            return 0.0f;
        }
        if (getState() == Unrealized) {
            throw new NotRealizedError(null);
        }
        if (getState() == STARTED) {
            Time curMediaTime = getMediaTime();
            m_EventManager.postRestartingEvent(STARTED, getState(), STARTED, curMediaTime);
            // The player keeps running; a stop and a prefetch-complete event are reported around
            // the rate change. prefetch finds Prefetched here and only posts its event.
            setState(Prefetched);
            m_EventManager.postStopEvent(getPreviousState(), getState(), getTargetState(), curMediaTime);
            prefetch();
            setState(STARTED);
            m_fMediaRate = rate;
            hookChangeMediaRate(rate);
        } else {
            // The rate is stored only if the player supports rate changes, and syncStart applies
            // it. The event and the return value carry the effective rate, so an unsupported
            // request returns the old rate.
            if ( hookQueryPlayerCapability("rate change") ) {
                m_fMediaRate = rate; // 会在playstart时进行设定
            }
            m_EventManager.postRateChangeEvent(m_fMediaRate);
        }

        return m_fMediaRate;
    }

    /**
     * Sets the source from which data is being read.
     *
     * @param source
     * @throws java.io.IOException 
     * @throws javax.media.IncompatibleSourceException 
     */
    public void setSource(DataSource source) throws IOException, IncompatibleSourceException {
        if (isControllerInactive()) {
            return;
        }
        hookSetDataSource(source);

        // Runs after the hook, so a source the hook rejects with an exception leaves the previous
        // settings in place.
        resetPlaybackEnv(); // reset all playback variables for the new source
    }

    /**
     * Sets the media time when this controller will stop automatically.
     *
     * @param t
     */
    public void setStopTime(Time t) {
        if (isControllerInactive()) {
            return;
        }
        if (getState() == Unrealized) {
            throw new NotRealizedError(null);
        }
        if (getState() == STARTED) { // 启动状态下只能在未设定停止时间时进行设定
            // Compared by reference: only the Clock.RESET object itself means "no stop time", so a
            // new Time of the same value counts as set.
            if (m_tAutoStopTime != Clock.RESET) { // 若已经设定过停止时间, 抛异常
                throw new StopTimeSetError(null);
            }
            // Equal times pass. For example, at 8 s a stop time of 8 s is accepted and 7 s is
            // rejected.
            if (getMediaTime().getNanoseconds() > t.getNanoseconds()) { // 若当前的时间已超过设定的停止时间, 抛异常
                throw new StopTimeSetError(null);
            }
            hookSetStopTime(t); // hook Player layer的Stopat方法
        }
        // When not playing, the time is only stored here; syncStart hands it to the player.
        m_tAutoStopTime = t; // 更新停止时间

        m_EventManager.postStopTimeChangeEvent(m_tAutoStopTime);
    }

    /**
     * Sets the time base for this Controller. Subclasses of Controller must
     * override this Method.
     *
     * @param tb
     */
    public void setTimeBase(TimeBase tb) throws IncompatibleTimeBaseException {
        if (getState() == STARTED) {
            throw new ClockStartedError("Controllor already starts");
        }
        if (getState() == Unrealized) {
            throw new NotRealizedError(null);
        }
    }

    /**
     * Starts controlling and positions the media at the start of the media.
     * 同一时间只允许一个线程进入, 实际的启动在独立线程中进行
     */
    public void start() {

        synchronized (m_StartMethodLock) {
            if( DEBUG ) BDJTrace.info(new StringBuffer().append( getPlayerName() ).append( " calls <start()>").toString());
            if (isControllerInactive()) {
                return;
            }
            // To avoid starting too early
            waitForPlaybackStop();

            // A running player whose locator is unchanged is not restarted; its start event is
            // posted again.
            if ((getState() == STARTED) && (false == m_BDLocatorChanged)) {
                if (DEBUG) {
                    BDJTrace.info(new StringBuffer().append(getPlayerName()).append(" is already started").toString());
                }
                m_EventManager.postStartEvent(getPreviousState(), getState(), getTargetState(), m_tMediaStartTime, m_tMediaStartTime);
                return;
            }
            if (getState() == Unrealized) {
                realize();
                if (getState() != Realized) {
                    throw new NotRealizedError(null);
                }
            }
            if (getState() == Realized) {
                prefetch();
                if (getState() != Prefetched) {
                    throw new NotPrefetchedError(null);
                }
            }
            // The start runs on its own thread so start() returns at once. That thread enters
            // syncStart only after this method releases m_StartMethodLock.
            if (getState() == Prefetched) { // 若状态变为预读取的话 , 启动一个独立的线程.它的任务就是进行start通用逻辑处理.
                new Thread(new Runnable() {
                            public void run() {
                                syncStart(m_tMediaStartTime);
                            }
                        }, new StringBuffer().append(getPlayerName()).append(" Starting...").toString()).start();
            }
        }
    }

    public void stop() {
        if (isControllerInactive()) {
            return;
        }

        BDJTrace.info(new StringBuffer().append("Internal State = ").append(m_InternalState).toString());

        // Nothing is playing internally, so only the Controller state is adjusted and a stop event
        // posted; no hook is called. STOPPED (Prefetching) drops to STOPPING (Realized),
        // Prefetched and STARTED become Prefetched, and other states are kept.
        if (STOPPED == m_InternalState) {

            switch (getState()) {
                case STOPPED:
                    setState(STOPPING);
                    break;
                case Prefetched:
                case STARTED:
                    setState(Prefetched);
                    break;
            }

            m_EventManager.postStopByRequestEvent(getPreviousState(), getState(), getTargetState(), getMediaTime());
        } else {
            synchronized (m_StopMethodLock) { // 同一时间只能有其中一个对stop方法进行锁定
                // A start is still in progress and gets one second to finish. Forcing STOPPING
                // before notifyPlaybackReady wakes the thread in waitForPlaybackReady, and
                // notifyPlaybackReady then posts no start event.
                if (STARTING == m_InternalState) { // 若是STARTING, 等待1秒钟
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                    if (STARTING == m_InternalState) { // 若1秒后状态仍是STARTING, 记录超时
                        BDJTrace.info("[TIMEOUT!] Internal State is still STARTING");
                    }
                    m_InternalState = STOPPING;
                    // 唤醒等待播放就绪的线程
                    notifyPlaybackReady(getResourceID());
                }
                // A pending stop was already sent to the player and is not sent twice. Either way
                // this call blocks until notifyPlaybackStop.
                if (false == isWaitForStop()) {
                    hookStop();
                }
                waitForPlaybackStop();
            }
        }
    }

    /**
     * 控制器开始播放
     */
    public void syncStart(Time t) {
        // Only the first caller proceeds. A second caller sleeps in 1 s steps while still holding
        // m_StartMethodLock, so start() calls block as well. The flag is cleared in the finally
        // block below, outside that lock; that releases the sleeper, which then sets it again.
        synchronized (m_StartMethodLock) {
   			if (false == LockSyncStart){
   				LockSyncStart = true;
   			}else{
            	while(true == LockSyncStart){
   					try{
	                      if (DEBUG) BDJTrace.info("synStart has been locked, wait 1000");
	                   	  Thread.sleep(1000);
                   	} catch (InterruptedException e){
                     	e.printStackTrace();
                    }
            	}
            	LockSyncStart = true;
         	}
        }
        try {
            // STARTING is set first so that stop() on another thread sees a start in progress and
            // getMediaNanoseconds reports 0. The finally block puts it back to STOPPED, and the
            // state to Prefetched, unless notifyPlaybackReady moved it to STARTED.
            m_InternalState = STARTING;
            if (isControllerInactive()) {
                return;
            }

            waitForPlaybackStop();

            // The target is set to STARTED and then locked, so the setState calls during the start
            // do not overwrite it.
            setTargetState(STARTED);
            setTargetLocked(true);

            if (getState() == STARTED) {
                throw new ClockStartedError("Controllor already starts");
            }
            if (getState() == Prefetched) {
                m_bPlaybackReady = false;
                m_DataStarved = false;
                m_tMediaStopTime = new Time(0); // 初始化为0
                // Checked before play begins, so a rejected start leaves the player stopped.
                // Equal start and stop times pass; only a later start is rejected. For
                // example, a start at 10 s with a stop time of 5 s throws.
                if ((m_tAutoStopTime != Clock.RESET) && (t.getNanoseconds() > m_tAutoStopTime.getNanoseconds())) { // 如果开始时间比停止播放的时间要晚, 抛出异常
                    throw new StopTimeSetError(null);
                }
                // 初始化完成, 开始进行播放
                hookPlayAtTime(t.getNanoseconds());
                // 如果当前播放速度不为1, 则进行设定
                if (m_fMediaRate != 1.0f) {
                    // A rate stored by setRate while not playing takes effect here, after play has
                    // begun.
                    hookChangeMediaRate(m_fMediaRate);
                }
                // 已设定停止时间, 则设定给播放器
                if (m_tAutoStopTime != Clock.RESET) {
                    hookSetStopTime(m_tAutoStopTime);
                }

                // Blocks until notifyPlaybackReady runs, either from the player or from stop()
                // cancelling this start.
                waitForPlaybackReady();
            } else {
                throw new NotPrefetchedError("Illegal state"); // 当播放器的state不是到达预期值的时候就抛异常
            }
        } finally {
            // Runs on success and on failure alike.
            if ( 1 == m_nPlayerType ) {
                BDJMediaControlHelper.getInstance().activateVideo(true, true);
            }

            if ( STARTED != m_InternalState ) { // 未成功启动时, 回到停止状态
                m_InternalState = STOPPED;
                setState(Prefetched);
            }
            LockSyncStart = false;
            setTargetLocked(false);
        }
    }

    /*
     * Utility functions
     * 工具化方法集合
     */
    public String toString() {
        return getPlayerName();
    }

    /**
     * Driven by player events; ignored after close.
     */
    public void updatePlaybackStatus(int eventType, long param1, long param2) {
        if (m_bControllerDisabled) {
            return;
        }
        switch (eventType) {
        case 18: // resource withdrawn
            if (DEBUG) BDJTrace.info(new StringBuffer().append(getPlayerName()).append(" receives <RESOURCEWITHDRAWN>:").append(param2).toString());
            // stop comes first because deallocate throws while STARTED.
            stop();
            deallocate();
            m_EventManager.postResourceWithdrawnEvent();

            break;
        case 19: // resource unavailable
            m_EventManager.postResourceUnavailableEvent();
            break;
        case 25: // rate change, param1 is the rate * 1000
            // For example, param1 1500 gives 1.5 and 500 gives 0.5.
            m_fMediaRate = param1 / 1000.0f;
            m_EventManager.postRateChangeEvent(m_fMediaRate);
            if( DEBUG ) BDJTrace.info(new StringBuffer().append( "PostRateChangeEvent, new Rate: ").append(m_fMediaRate).toString());
            break;
        default:
            hookUpdatePlaybackStatus(eventType, param1, param2);
            break;
        }
    }

    /**
     * Resource Functions     * 资源相关
     */
    private void allocateResourceId() {
        // 0xFF means unallocated. A held id is kept, so repeated prefetch calls do not acquire
        // twice.
        if (m_nResourceId == 0xFF) {
            m_nResourceId = playManager.getResource(m_nPlayerType, this);
            m_ControlFactory.setResourceId(m_nResourceId);
            playManager.AddActivePlayer(m_nPlayerType, this);
        }
    }

    private void releaseResourceId() {
        if (m_nResourceId != 0xFF) {
            playManager.releaseResource(m_nPlayerType, this);
            m_nResourceId = 0xFF;
            m_ControlFactory.setResourceId(m_nResourceId);
            playManager.RemoveActivePlayer(m_nPlayerType, this);
        }
    }

    /**
     * BDJJMFPlayerImpl Private function
     */
    private void setPreviousState(int PrevState) {
        m_nPreviousState = PrevState;
    }

    /**
     * A counter, so a lock taken in prefetch can nest inside syncStart's. The target changes only
     * while the count is zero, and each lock needs exactly one unlock.
     */
    private void setTargetLocked(boolean lock) {
        if (lock) {
            ++m_nTargetLocked;
        } else {
            --m_nTargetLocked;
        }
    }

    private void setTargetState(int TargetState) {
        if (m_nTargetLocked == 0) {
            m_nTargetState = TargetState;
        }
    }

    /**
     * BDJJMFPlayerImpl Protected function
     */

    // Access 'm_ControllorStateLock'
    protected Object getControllorStateLock() {
        return m_ControllorStateLock;
    }

    /**
     * For all derivative classes to get the current playing playlistID
     */
    protected int getCurrentPlayingPlayListID() {
        BDJPlayListPlayer activePlayer;
        // Returns -1 when the first active player is null or any step of the chain yields null.
        try {
            if (null == (activePlayer = (BDJPlayListPlayer) playManager.getActivePlayer(1)[0])) {
                return -1;
            }
            return activePlayer.getCurrentPlayList().getPlayListId();
        } catch (NullPointerException nptrExcp) {
            return -1;
        }
    }

    protected abstract String getPlayerName();

    protected int getPreviousState() {
        return m_nPreviousState;
    }

    protected abstract int getResourceID();

    protected abstract void hookChangeMediaRate(float fMediaRate);

    protected abstract Time hookGetDuration();

    protected abstract long hookGetMediaNanoseconds();

    protected abstract float hookGetRate();

    protected abstract void hookPlayAtTime(long nTime);

    protected abstract void hookPrefetch();

    protected abstract boolean hookQueryPlayerCapability(String capalibitityStr);

    protected abstract void hookSetDataSource(DataSource source) throws IOException, IncompatibleSourceException;

    protected abstract void hookSetStopTime(Time t);

    protected abstract void hookStop();

    protected abstract void hookUpdatePlaybackStatus(int eventType, long param1, long param2);

    protected boolean isControllerInactive() {

        if (m_bControllerDisabled) {
            return true;
        }

        // A missing context counts as active; only a disposed one ends use.
        MainXletContext rootContext = MainXletContext.getCurrentContext();
        if (  rootContext != null && rootContext.isDisposed() ) {
            return true;
        }

        return false;
    }

    protected boolean isRestarting() {
        return m_IsRestart;
    }

    protected boolean isWaitForStop() {
        //使用线程安全的 标准锁
        synchronized (getControllorStateLock()) {
            return m_WaitForStop;
        }
    }

    protected void notifyBDLocatorChanged() {
        m_BDLocatorChanged = true;
    }

    /**
     * 控制器将播放器的状态更改为STARTED
     * @param resourceId 资源ID
     */
    protected void notifyPlaybackReady(int resourceId) {
        // Called when playback has begun, or by stop() to cancel a start. The state becomes
        // STARTED and the ready flag is set in every case so waitForPlaybackReady returns. Events
        // are posted, and m_InternalState becomes STARTED, only when data is not starved and no
        // stop is in progress. notifyAll sits in finally so waiters wake even if posting throws.
        synchronized (m_StartEventLock) {
            try {
                // The locator-changed flag is cleared only for this player's own resource.
                if (getResourceID() == resourceId) {
                    m_BDLocatorChanged = false;
                }

                setState(STARTED);
                m_bPlaybackReady = true;

                // 数据不足或正在停止时不发送启动事件
                if ((true == m_DataStarved) || (STOPPING == m_InternalState) )
                {
                    return;
                }

                m_InternalState = STARTED;
                if (DEBUG) BDJTrace.info(new StringBuffer().append("Post <Start_Event> for ").append(getPlayerName()).toString());
                m_EventManager.postDurationUpdateEvent(getDuration());//更新duration
                m_EventManager.postStartEvent(getPreviousState(), getState(), getTargetState(), m_tMediaStartTime, m_tMediaStartTime);

                // Set by setMediaTime; reported once, then cleared.
                if (m_IsRestart) {
                    m_EventManager.postMediaTimePositionChangedEvent(getPreviousState(), getState(), getTargetState(), m_tMediaStartTime);
                    m_IsRestart = false;
                }
                m_EventManager.postRateChangeEvent(m_fMediaRate);

            } finally {
                m_StartEventLock.notifyAll();
            }
        }
    }

    /**
     * 通知播放器播放结束
     */
    protected void notifyPlaybackStop() {
        // The internal state and the wait flag are cleared before notifyAll, so the loop in
        // waitForPlaybackStop finds its condition false on waking.
        synchronized (m_StopEventLock) {
            m_InternalState = STOPPED;
            setWaitForStop(false);
            if (STARTED == getState()) {
                setState(Prefetched);
            }
            // A restart from setMediaTime consumes its one suppressed stop here. Otherwise the
            // stop counts as reaching the stop time when one is set and the stop position is at or
            // past it. For example, a stop time of 5 s with a stop position of 5 s posts the
            // stop-at-time event.
            if (m_NotToPostStop) { // 重新启动时不发送停止事件
                m_NotToPostStop = false;
            } else if ((m_tAutoStopTime != Clock.RESET) && (m_tAutoStopTime.getNanoseconds() <= m_tMediaStopTime.getNanoseconds())) {
                m_EventManager.postStopAtTimeEvent(getPreviousState(), getState(), getTargetState(), m_tMediaStopTime);
            } else {
                m_EventManager.postStopByRequestEvent(getPreviousState(), getState(), getTargetState(), m_tMediaStopTime); // new stop media time
            }



            m_StopEventLock.notifyAll();

        }
    }

    protected void resetPlaybackEnv() {
        m_InternalState = STOPPED;
        m_tMediaStartTime = new Time(0); // 初始化为0
        m_tMediaStopTime = new Time(0); // 初始化为0
        m_tAutoStopTime = Clock.RESET;
        m_fMediaRate = 1.0f;
    }

    /**
     * Previous, current and, unless locked, target change together under the state lock.
     */
    protected void setState(int newState) {

        synchronized (m_ControllorStateLock) {
            setPreviousState(m_nControllorState);
            m_nControllorState = newState;
            setTargetState(newState);
        }

    }

    protected void setWaitForStop(boolean enable) {
        //使用线程安全的 标准锁
        synchronized (getControllorStateLock()) {
            m_WaitForStop = enable;
        }
    }

    protected void waitForPlaybackReady() {
        int count = 0;
        // Returns once the state is STARTED or the ready flag is set. It waits in 3 s slices with
        // no overall limit; an interrupt is logged and waiting continues. With DEBUG, a stack is
        // dumped after every four waits.
        while ((STARTED != getState()) && (false == m_bPlaybackReady)) {
            if (3 < count) {
                if (DEBUG) {
                    BDJTrace.info("Waiting more than 3 times! Start printing stack trace");
                    Thread.dumpStack();
                }
                count = 0; // Reset to normal loop interval
            }
            synchronized (m_StartEventLock) {
                try {
                    ++count;
                    if (DEBUG) BDJTrace.info(new StringBuffer().append(getPlayerName()).append(" Wait for playback ready, curState(").append(getState()).append("), PlaybackReady(").append(m_bPlaybackReady).append(")").toString());
                    m_StartEventLock.wait(3000);
                } catch (InterruptedException ex) {
                    BDJTrace.info(new StringBuffer().append("Exception Message = ").append(ex.getMessage()).toString());
                    ex.printStackTrace();
                }
            }
        }
    }

    protected void waitForPlaybackStop() {
        int count = 0;
        // Returns at once unless a stop is pending and the player has not yet reported STOPPED.
        while ((true == isWaitForStop()) && (STOPPED != m_InternalState)) {
            if (3 < count) {
                if (DEBUG) {
                    BDJTrace.info("Waiting more than 3 times! Start printing stack trace");
                    Thread.dumpStack();
                }
                count = 0;
            }

            synchronized (m_StopEventLock) {
                try {
                    ++count;
                    if (DEBUG) BDJTrace.info(new StringBuffer().append(getPlayerName()).append(" Wait for playback stop").toString());
                    m_StopEventLock.wait(3000);
                } catch (InterruptedException ex) {
                    BDJTrace.info(new StringBuffer().append("Exception Message = ").append(ex.getMessage()).toString());
                    ex.printStackTrace();
                }

            } // End of synchronized
        } // End of while loop
    } // End of function 
}
