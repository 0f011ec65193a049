package org.bluray.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.helper.FAAManager;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.media.BDJJMFPlayerImpl;
import com.cl.bdj.media.BDJPlayerMgr;
import com.cl.bdj.util.BDJAssert;
import com.cl.bdj.util.BDJTrace;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.media.Player;
import javax.media.Time;

/**
 * Bluray JAVA 平台提供同步视频图形播放的支持，图形以视频的帧率来绘制。这就是FAA函数。
 * <p><font size="5">Frame Accurate Animation</font></p>
 * <p>
 * FrameAccurateAnimation是一个抽象类，它定义了同步视频播放图像的一些方法。
 * </p>
 */
public abstract class FrameAccurateAnimation extends Component{
	/**
	 * <code>FRAME_RATE_23_976</code>全局帧率, 每秒钟23.976帧.
	 */
	public static final float FRAME_RATE_23_976 = 23.976f;
	/**
	 * <code>FRAME_RATE_24</code>全局帧率， 每秒钟24帧.
	 */
	public static final float FRAME_RATE_24 = 24.0f;
	/**
	 * <code>FRAME_RATE_25</code>全局帧率， 每秒钟25帧.
	 */
	public static final float FRAME_RATE_25 = 25f;
	/**
	 * <code>FRAME_RATE_29_97</code>全局帧率， 每秒钟29.97帧.
	 */
	public static final float FRAME_RATE_29_97 = 29.97f;
	/**
	 * <code>FRAME_RATE_50</code>全局帧率， 每秒钟50帧.
	 */
	public static final float FRAME_RATE_50 = 50f;
	/**
	 * <code>FRAME_RATE_59_94</code>全局帧率， 每秒钟59.94帧.
	 */
	public static final float FRAME_RATE_59_94 = 59.94f;

	/**
	 * Returns the default frame rate at which frame-accurate animations are rendered.
	 *
	 * @return  The default frame rate.
	 *			返回帧率
	 **/
	public static final float getDefaultFrameRate (){
		// The rate lives in the shared FAAManager, so it is the same for every FAA instance.
		return FAAManager.getInstance().getDefaultFrameRate();
	}

	public static boolean setDefaultFrameRate ( float framerate ){
		boolean result = true;
		// Only 23.976, 24, 25, 29.97, 50 and 59.94 pass this check; any other value returns false
		// without reaching the manager.
		if (framerate != FRAME_RATE_23_976 && framerate != FRAME_RATE_24 && framerate != FRAME_RATE_25
				&& framerate != FRAME_RATE_29_97 && framerate != FRAME_RATE_50 && framerate != FRAME_RATE_59_94) {
			return false;
		}
		// A manager failure is logged and returns false.
		if (!FAAManager.getInstance().setDefaultFrameRate(framerate)) {
			BDJTrace.error("setDefaultFrameRate() failed");
			result = false;
		}
		return result;
	}

	/**
	 * Default is Thread.NORM_PRIORITY (5). The value is only cached here and handed back by
	 * getThreadPriority.
	 */
	private int				m_cachedThreadPriority;
	// this is the xlet context which created this FAA object
	private MainXletContext m_context;

	boolean					m_destroyed;
	/**
	 * -1 means no id is assigned. Every public method treats -1 as "nothing to do" and returns 0,
	 * null, false or nothing.
	 */
	int						m_id;
	int						m_numFrames;
	AnimationParameters		m_params;
	Dimension				m_size;

	/**
	 * Read once in the constructor, so a registry change affects only FAAs created afterwards.
	 */
	private final boolean	DEBUG;


    /**
     * Deep clones an AnimationParameters object.
     *
     * @param  obj  The object to be cloned.
     *
     * @return The cloned object.
     */
	static AnimationParameters cloneAnimationParameters (AnimationParameters obj){
		AnimationParameters ret = new AnimationParameters();
		ret.faaTimer = null;
		if (obj.faaTimer != null) {
			// The timer is rebuilt from fresh Time objects, so the clone shares no Time instance
			// with the original.
			Time start = obj.faaTimer.getStartTime();
			Time stop = obj.faaTimer.getStopTime();
			ret.faaTimer = FrameAccurateAnimationTimer.getInstance(new Time(start.getNanoseconds()), new Time(stop.getNanoseconds()));
		}
		ret.lockedToVideo = obj.lockedToVideo;
		ret.repeatCount = null;
		if (obj.repeatCount != null) {
			// The array is copied so later edits to either parameter set leave the other
			// unchanged.
			ret.repeatCount = obj.repeatCount.clone();
		}
		ret.scaleFactor = obj.scaleFactor;
		ret.threadPriority = obj.threadPriority;
		return ret;
	}

	public FrameAccurateAnimation (){
		super();
		m_cachedThreadPriority = Thread.NORM_PRIORITY;
		m_destroyed = false;
		m_id = -1;
		// Captured at construction and used by destroy() to deregister this object, so the FAA
		// must be created on the owning Xlet's thread.
		m_context = MainXletContext.getCurrentContext(); // This also means
															// that the FAA
															// object should be
															// created in Xlet's
															// context.
		DEBUG = RegistryHelper.isDumpFAACommand();
	}

	/**
	 * Destroy the implementation specific part.
	 */
	abstract void destroyImp ();

	/**
	 * Destroy all resources locked by the FAA instance.
	 *	销毁FAA中所有锁定的资源 
	 */
	public synchronized void destroy (){
		if (DEBUG) {
			BDJTrace.info("Is destroyed = " + m_destroyed);
		}
		// The flag is set before destroyImp() so a second call does nothing, even one made from
		// within destroyImp().
		if (!m_destroyed) {
			m_destroyed = true;
			// Implementation resources are released before the object is removed from its Xlet's
			// container.
			destroyImp();
			m_context.getFAAContainer().removeFAAObject(this);
		}
	}

	/**
	 * Retrieve the last rendered FAA frame count.  A frame-accurate animation's
	 * frames can have different frame periods, that is, the current frame can have
	 * the same frame period as the previous frame or a different one.  Therefore
	 * this returns the most recently completed frame corresponding to the start of a
	 * frame period in which this FAA was displayed (see {@link #isAnimated() isAnimated}).
	 * This method may be used with {@link #resetStartStopTime(FrameAccurateAnimationTimer) resetStartStopTime}
	 * to aid the seamless display of the remaining frames (see {@link FrameAccurateAnimationTimer}).
	 *	
	 * 返回最基本的帧数
	 * @return A number representing the last rendered frame, or 0 if the FAA has not been rendered.
	 *			0 表示 这个FAA没有被画出
	 */
	public long getCompletedFrameCount (){
		long ret = 0;
		BDJAssert.doAssert(!this.m_destroyed, "the FAA is already destroyed");

		if (this.m_id == -1) {
			if(DEBUG) {
			    BDJTrace.info("id = -1, return 0");
            }
			return ret;
		}
		ret = FAAManager.getInstance().getCompletedFrameCount(this.m_id);
		if (DEBUG) {
			BDJTrace.info("result = " + ret);
		}
		return ret;
	}

	/**
	 * Retrieve the FAA frame rate for this FAA.  Returns 0 if the FAA has no id,
	 * the default frame rate if no player is playing or the primary video frame
	 * rate is unknown, and the primary video frame rate otherwise.
	 *	没有id时返回0，没有在播放的player时返回默认帧率，否则返回主视频的帧率
     * @return Returns a frame rate value, or 0 if the FAA has no id.
     */
	public float getFrameRate (){
		float ret = 0.0f;
		BDJAssert.doAssert(!m_destroyed, "the FAA is already destroyed");
		if (m_id == -1) {
			if (DEBUG) {
				BDJTrace.info("id = -1, return 0");
			}
		} else {
			// A player counts only if the first active one is in the Started state; otherwise the
			// default rate applies.
			Player mp = getCurrentPlayingPlayer();
			if (mp == null) {
				//没有在播放的player，那么就返回默认的值
				ret = getDefaultFrameRate();
				if (DEBUG) {
					BDJTrace.info("player is null, result default rate = " + ret);
				}
				return ret;
			}
			// Codes 1, 2, 3, 4, 6 and 7 map to the matching constants; any other code, including
			// 5, falls back to the default rate.
			switch (BDJTitleInfoHelper.getPrimaryVideoFrameRate()) {
				case 1 :
					ret = FRAME_RATE_23_976;
					if (DEBUG) {
						BDJTrace.info("return 1");
					}
					break;
				case 2 :
					ret = FRAME_RATE_24;
					if (DEBUG) {
						BDJTrace.info("return 2");
					}
					break;
				case 3 :
					ret = FRAME_RATE_25;
					if (DEBUG) {
						BDJTrace.info("return 3");
					}
					break;
				case 4 :
					ret = FRAME_RATE_29_97;
					if (DEBUG) {
						BDJTrace.info("return 4");
					}
					break;
				case 6 :
					ret = FRAME_RATE_50;
					if (DEBUG) {
						BDJTrace.info("return 6");
					}
					break;
				case 7 :
					ret = FRAME_RATE_59_94;
					if (DEBUG) {
						BDJTrace.info("return 7");
					}
					break;
                default:
                    ret = getDefaultFrameRate();
                    if (DEBUG) {
                        BDJTrace.info("Unknown rate, result default rate = " + ret);
                    }
			}
		}
		return ret;
	}

	/**
	 * Returns the graphics context of the component.
	 * <br>返回组件的Graphics
     * @return The graphics context from {@link java.awt.Component#getGraphics()}.
     */
	public Graphics getGraphics (){
		BDJAssert.doAssert(!this.m_destroyed, "the FAA is already destroyed");
		return super.getGraphics();
	}

	/**
	 * This returns a copy of the repeat counts for the frames.  If the value was not
	 * set then it will return {@code null}.  Spec specific.
	 *	获取每帧重复数。
     * @return A copy of the repeatCount array, or <code>null</code>.
     * @exception  CloneNotSupportedException  Declared by the method signature.
     */
	public int[] getRepeatCounts () throws CloneNotSupportedException{
		int[] result = null;
		BDJAssert.doAssert(!this.m_destroyed, "the FAA is already destroyed");
		// Returns null both when no id is assigned and when no repeat counts were set.
		if (m_id == -1 || m_params.repeatCount == null) {
			if (this.DEBUG) {
			    BDJTrace.info("id = -1 or m_params.repeatCount = null, return null");
            }
			return result;
		}
		// A copy is returned, so callers cannot change the stored counts through it.
		result = this.m_params.repeatCount.clone();
		if (this.DEBUG) {
			for (int i = 0; i < result.length; i++) {
				BDJTrace.info("Result<" + i + ">:" + result[i]);
			}
		}
		return result;
	}

	/**
	 * Get the thread priority that is being used for this FAA.  This priority is set
	 * by the application.
     * @return The thread priority of this FAA, or 0 if the FAA has no id.
     */
	public int getThreadPriority (){
		int ret = 0;
		BDJAssert.doAssert(!this.m_destroyed, "the FAA is already destroyed");
		if (m_id == -1) {
			if (this.DEBUG) {
			    BDJTrace.info("id = -1, return 0");
            }
			return ret;
		}
		ret = this.m_cachedThreadPriority;
		if (this.DEBUG) {
			BDJTrace.info("Result = " + ret);
		}
		return ret;
	}

	/**
	 * This can be used to determine if the FAA is currently <em>animated</em>.
	 * This method returns true from the point when it is displaying the first frame to the point
	 * when it has finished displaying its last frame (or it has been explicitly <code>stop</code>ed).
	 * This includes and repetitions which have been set.<p>
	 *
	 * If it is not running it will return false.
	 *
	 * @return True if the FAA is currently animated and false otherwise.
	 */
	public synchronized boolean isAnimated (){
		boolean ret = false;

		// Unlike most methods, a destroyed FAA is only logged here and the query still goes ahead.
		if (m_destroyed) {
			BDJTrace.error("the FAA is already destroyed: " + m_id);
		}
		if (m_id == -1) {
			if (DEBUG) {
			    BDJTrace.info("id = -1, return false");
            }
			return ret;
		} else {
			if (FAAManager.getInstance().isAnimated(m_id)) {
				// A free-running FAA (not locked to video, no timer) trusts the manager alone.
				// Otherwise a started player is also required.
				if (m_params.lockedToVideo == false && m_params.faaTimer == null) {
					if (DEBUG) {
					    BDJTrace.info("m_params.lockedToVideo = false && m_params.faaTimer = null, return true");
                    }
					ret = true;
				} else {
					Player mp = getCurrentPlayingPlayer();
					if (mp == null) {
						if (DEBUG) {
						    BDJTrace.info("current player is null, return false");
                        }
						ret = false;
					} else {
						if (DEBUG) {
						    BDJTrace.info("current player is not null, return true");
                        }
						ret = true;
					}
				}
			} else {
				if (DEBUG) {
				    BDJTrace.info("return false");
                }
				ret = false;
			}
		}
		return ret;

	}

	/**
	 * Not supported as FrameAccurateAnimations cannot be asked to paint.<p>
	 *
	 * The contents of a FrameAccurateAnimation only ever change when it is currently
	 * animated and the rendering is done by the player.
	 *
     * @param g The <code>Graphics</code> window in which to draw.
     */
	public void paint ( Graphics g ){
		// Nothing is drawn on any path; the manager renders the frames.
		if (this.m_destroyed || this.m_id == -1) {
			BDJTrace.info("FAA has been destroyed");
			return;
		}

	}

	/**
	 * Sets the given FrameAccurateAnimationTimer as the timer of this FAA and passes its
	 * start and stop times to the FAA manager (0 and 0 if the timer is null).
	 *	重置FAA播放时间
	 * @param newTimer A replacement FrameAccurateAnimationTimer for the FAA.
	 * 			一个实例的FAA时间对象
	 *	作用就是修改FAA的时间
	 */
	public synchronized void resetStartStopTime ( FrameAccurateAnimationTimer newTimer ){
		long start;
		long stop;
		BDJAssert.doAssert(!this.m_destroyed, "the FAA is already destroyed");
		if (m_id == -1) {
			// Called without an id, the timer is not stored and the manager is not told.
			BDJAssert.doAssert(false);
			return;
		}
		// The timer is stored before the manager call, so it stays set even if the call fails.
		m_params.faaTimer = newTimer;
		if (newTimer == null) {
			// A null timer is sent as start 0 and stop 0.
			start = 0;
			stop = 0;
		} else {
			Time startTime = newTimer.getStartTime();
			start = startTime.getNanoseconds();
			Time stopTime = newTimer.getStopTime();
			stop = stopTime.getNanoseconds();
		}

		boolean result = FAAManager.getInstance().setStartStopTime(m_id, start, stop);
		if (!result) {
			BDJTrace.error("FAAManager.setStartStopTime() failed");
		}
		if(DEBUG) {
		    BDJTrace.info("NewStartTime:" + newTimer);
        }
	}

	/**
	 * Sets bounds 设置边界
	 */
	public void setBounds ( int x, int y, int width, int height ){
		// The component's own bounds change first. The manager is then called with m_id even when
		// it is -1.
		super.setBounds(x, y, width, height);
		FAAManager.getInstance().setFAABounds(m_id, x, y, width, height);
		if (DEBUG) {
			BDJTrace.info("x = " + x + ", y = " + y + ", width = " + width + ", height = " + height);
		}
	}

	/**
	 * Sets the location of the FAA's top-left corner in graphics space.
	 * 重置FAA的显示位置 
	 */
	public void setLocation ( int x, int y ){
		super.setLocation(x, y);
		// As in setBounds, the manager is told even when no id is assigned.
		FAAManager.getInstance().setFAAPosition(m_id, x, y);
		if (this.DEBUG) {
			BDJTrace.info("x = " + x + ", y = " + y);
		}
	}

	/**
	 * Sets the thread priority cached for this FAA.
	 *
	 * @param  newPriority  New priority value, an integer in the range [1..10]. Defaulted to <code>Thread.NORM_PRIORITY</code> if not set by application.
	 *
	 * A value outside of the range 1..10 fails an assertion and is not stored.
	 */
	public void setThreadPriority ( int newPriority ){
		BDJAssert.doAssert(!this.m_destroyed, "the FAA is already destroyed");
		if (this.m_id == -1) {
			return;
		}
		// 1..10 is Thread.MIN_PRIORITY..Thread.MAX_PRIORITY. Out-of-range values leave the cached
		// priority unchanged.
		if (newPriority < 1 || newPriority > 10) {
			BDJAssert.doAssert(false);
		} else {
			this.m_cachedThreadPriority = newPriority;
			if (this.DEBUG) {
				BDJTrace.info("priority = " + newPriority);
			}
		}
	}

	/**
	 * Start the FAA.
	 *
	 * If the FAA has a FrameAccurateAnimationTimer set, it is only started while a player
	 * is playing and the media time is within the timer's start and stop time.
	 */
	public synchronized void start (){
		BDJAssert.doAssert(!this.m_destroyed, "the FAA is already destroyed");
		this.startImp();
	}

	/**
	 * Stop a running FAA.
	 */
	public synchronized void stop (){
		// Unlike start(), stopping a destroyed FAA logs and returns instead of asserting.
		if (m_destroyed) {
			BDJTrace.error("warning : the FAA object has been destroyed");
			return;
		}
		if (m_id == -1) {
			if (DEBUG) {
			    BDJTrace.info("id = -1, return");
            }
			return;
		} else {
			if (DEBUG) {
			    BDJTrace.info("Try to stop FAA, id = " + m_id);
            }
			// stopFAA runs as the argument expression, so it runs no matter what the assertion
			// does with the result.
			BDJAssert.doAssert(FAAManager.getInstance().stopFAA(m_id));
		}
	}

	/**
	 * 得到当前正在播放的player
	 */
    private Player getCurrentPlayingPlayer() {
        Player returnValue = null;
        // Only the first entry of the returned array is considered.
        BDJJMFPlayerImpl[] playLst = BDJPlayerMgr.getInstance().getActivePlayer(1);
        if(playLst.length == 0) {
            return returnValue;
        }
        // A paused or prefetched player counts as no player.
        if(playLst[0].getState() != Player.Started) {
            return returnValue;
        } else {
            returnValue = playLst[0];
        }
        return returnValue;
    }

	/**
	 * FOR internal use only
	 */
	void startImp (){
		if (m_id == -1) {
			if (this.DEBUG) {
			    BDJTrace.info("id = -1, return");
            }
			return;
		}
		// Without a timer the FAA starts whether or not any player is running.
		if (null != this.m_params.faaTimer) {
			Player mp = getCurrentPlayingPlayer();
			if (null == mp) {
				//没有在播放的播放器，那么就不动作
				if (this.DEBUG) {
				    BDJTrace.info("current player is null, return");
                }
				return;
			}
			long currentNs = mp.getMediaNanoseconds();
			// The window is inclusive. With start 1 s and stop 5 s, a media time of 5,000,000,000
			// ns starts the FAA; 5,000,000,001 ns does not.
			if (currentNs < this.m_params.faaTimer.getStartTime().getNanoseconds()
					|| currentNs > this.m_params.faaTimer.getStopTime().getNanoseconds()) {
				if (this.DEBUG) {
				    BDJTrace.info("media time is not within defined time frame, return");
                }
				return;
			}
		}
		if (DEBUG) {
			BDJTrace.info("Try to start FAA, id = " + m_id);
		}
		// The result is stored before the assertion, so startFAA runs no matter what doAssert
		// does.
		boolean result = FAAManager.getInstance().startFAA(m_id);
		BDJAssert.doAssert(result);
	}
}
