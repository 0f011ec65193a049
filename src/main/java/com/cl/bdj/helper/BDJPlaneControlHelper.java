/*
 * Converts the position and scaling of a plane between JavaTV/DVB objects (VideoTransformation,
 * AWTVideoSize, Rectangle) and the flat arrays used by native plane control. Setters fill a
 * 16-slot float array and pass it to pSetPlaneControl; slots they do not fill keep the unset
 * marker. Getters read the same layout from pGetPlaneControl and replace unset slots with
 * defaults. Every native call is made inside a static synchronized method that also takes
 * MainXletContext's native lock, with the native context ID as first argument. Both setters reject
 * any scale below 1.0 while the current PlayList has picture-in-picture.
 */
package com.cl.bdj.helper;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.util.BDJTrace;

import java.awt.Rectangle;

import javax.tv.media.AWTVideoSize;

import org.dvb.media.VideoTransformation;
import org.havi.ui.HScreenPoint;

public final class BDJPlaneControlHelper 
{
	
    public static final int BDROM_PLANE_INVALID_VALID = 0xFFFF;     ///< marks an unset value

    /**
     * Plane identifiers for the plane and pid arguments below; they are forwarded to native code
     * unchanged.
     */
    public static final int BDJ_PLANE_GRAPH          = 1;
    public static final int BDJ_PLANE_PRIMARYVIDEO   = 2;
    public static final int BDJ_PLANE_SECONDARYVIDEO = 3;
    public static final int BDJ_PLANE_BACKGROUND     = 4;

	private BDJPlaneControlHelper() {}

	public static boolean isPlaneFullScreen(int plane) 
	{
        int[] CurPosInfo = getCurDisplayPos(plane);
        int[] ScreenSize = getScreenSize();

        // Full screen means origin (0,0) and a size equal to the screen. For example,
        // {0,0,1920,1080} against {1920,1080} is true. getCurDisplayPos gives x, y, width, height,
        // or null; getScreenSize gives width, height.
        if (null != CurPosInfo && 0 == CurPosInfo[0] && 0 == CurPosInfo[1] && CurPosInfo[2] == ScreenSize[0] && CurPosInfo[3] == ScreenSize[1])
		{
            return true;
        }
        return false;
    }

	public static boolean isPlaneScaling(int plane) 
	{
        float[] planeCtrlInfo = getPlaneControl(plane);

        // The float slots are compared with the int marker after widening to float, which is exact
        // for 65535. An unset factor counts as unscaled, so {0.5, unset} is scaling and {unset,
        // 1.0} is not.
        if (((BDROM_PLANE_INVALID_VALID != planeCtrlInfo[5]) && (1.0f != planeCtrlInfo[5])) ||
            ((BDROM_PLANE_INVALID_VALID != planeCtrlInfo[6]) && (1.0f != planeCtrlInfo[6])))
        {
            return true;
        }

        return false;
    }

	public static boolean setVideoTransformation( VideoTransformation VideoTrans, int plane) 
	{
		// Only downscaling is blocked under PiP: factors {2.0, 2.0} pass, while {0.5, 1.0} fails
		// and nothing is sent to native code.
		float[] scalingFac = VideoTrans.getScalingFactors();

	    if (BDJMediaControlHelper.getInstance().isCurrentPlayListWithPiP())
	    {
	        if (null != scalingFac && (scalingFac[0] < 1.0 || scalingFac[1] < 1.0))
	        {
    	        BDJTrace.info( "Fail due to scaling the primary video when a PlayList with PiP is being played. Spec part3-2, 13.2.3.1");
    	        return false;
	        }
	    }

			Rectangle rect = VideoTrans.getClipRegion();
            HScreenPoint pos = VideoTrans.getVideoPosition();				

			// layout: [0] plane, [1..4] clip region, [5..6] scaling, [7..8] position
			float[] info = createDisplayInfo();
            
			// The plane ID is stored as a float; small IDs such as 1 to 4 are exact.
			info[0] = plane;

			// A null part of the transformation leaves its slots at the unset marker, so native
			// code can tell a value that was not given from a real 0.
			if(null != rect)
			{								
				info[1] = rect.x;
				info[2] = rect.y;
				info[3] = rect.width;
				info[4] = rect.height;				
			}		

			if( null != scalingFac )
			{
				info[5] = scalingFac[0];
			    info[6] = scalingFac[1];
			}

			if( null != pos )
			{
				info[7] = pos.x;
				info[8] = pos.y;
			}

			return	setPlaneControl(info);
    }
	

    public static VideoTransformation getVideoTransformation(int plane) 
	{
		float[] DisplayInfo = getPlaneControl(plane);

		if( null == DisplayInfo ){ BDJTrace.error( "getPlaneControl return null" );  new Exception().printStackTrace();  return null; }

		Rectangle rect = null;
		// The clip region is built only when all four slots are set, otherwise it stays null. A
		// real coordinate equal to 65535 cannot be told apart from unset and is dropped.
		if(BDROM_PLANE_INVALID_VALID != DisplayInfo[1]  &&
			BDROM_PLANE_INVALID_VALID != DisplayInfo[2] &&
			BDROM_PLANE_INVALID_VALID != DisplayInfo[3] &&
			BDROM_PLANE_INVALID_VALID != DisplayInfo[4] )		
		{
			rect = new Rectangle();
			rect.x = (int)DisplayInfo[1];
			rect.y = (int)DisplayInfo[2];
			rect.width = (int)DisplayInfo[3];
			rect.height = (int)DisplayInfo[4];
		}		

		float xScalingFactor = (float)1.0;
		float yScalingFactor = (float)1.0;

		// Both factors must be set to be used; if either is unset the result is unscaled (1.0,
		// 1.0).
		if(BDROM_PLANE_INVALID_VALID  != DisplayInfo[5]  && 
			BDROM_PLANE_INVALID_VALID  != DisplayInfo[6])
		{
			xScalingFactor = DisplayInfo[5];
			yScalingFactor = DisplayInfo[6];
		}

		// Position defaults to the origin when either coordinate is unset.
		HScreenPoint pos = new HScreenPoint((float)0.0,(float)0.0);

		if(BDROM_PLANE_INVALID_VALID != DisplayInfo[7] && 
			BDROM_PLANE_INVALID_VALID != DisplayInfo[8]		)
		{
			pos.x = DisplayInfo[7];
			pos.y = DisplayInfo[8];
		}

		return new VideoTransformation(rect,xScalingFactor,yScalingFactor,pos);
	}


	public static boolean setAWTVideoSize(AWTVideoSize VideoSize, int plane) 
	{
	   if( null == VideoSize) return false;
    
	    // Same PiP rule as setVideoTransformation, applied to the x and y scale of the
	    // AWTVideoSize.
	    if (BDJMediaControlHelper.getInstance().isCurrentPlayListWithPiP())
	    {
	        if (VideoSize.getXScale() < 1.0 || VideoSize.getYScale() < 1.0)
	        {
	            BDJTrace.info("Fail due to scaling the primary video when a PlayList with PiP is being played. Spec part3-2, 13.2.3.1");
	            return false;
	        }
	    }

			Rectangle source = VideoSize.getSource();
			Rectangle destination = VideoSize.getDestination();

			// layout: [0] plane, [1..4] source, [9..10] destination size, [11..12] destination position
			float[] info = createDisplayInfo();

			info[0] = plane;

			if(null != source )
			{			
				info[1] = source.x;
				info[2] = source.y;
				info[3] = source.width;
				info[4] = source.height;
			}

	        // Destination size goes in slots 9 and 10 and its position in 11 and 12, the reverse
	        // of Rectangle's field order.
	        info[9] = destination.width;
		    info[10] = destination.height;
			info[11] = destination.x;
			info[12] = destination.y;

			return	setPlaneControl(info);
    }

	public static AWTVideoSize getAWTVideoSize(int plane) 
	{
		// The destination is the plane's current on-screen rectangle as reported by native code,
		// not the stored request.
		Rectangle rectCurrentVideoSize = getCurrentDisplayPosition(plane);

		Rectangle rectSource = new Rectangle(0,0,0,0) ;

		float[] DisplayInfo = getPlaneControl(plane);

		if( null == DisplayInfo ){ BDJTrace.error( "getPlaneControl return null" );  new Exception().printStackTrace(); return null; }

		if(BDROM_PLANE_INVALID_VALID != DisplayInfo[1]  &&
			BDROM_PLANE_INVALID_VALID != DisplayInfo[2] &&
			BDROM_PLANE_INVALID_VALID != DisplayInfo[3] &&
			BDROM_PLANE_INVALID_VALID != DisplayInfo[4]	)
		{
			rectSource = new Rectangle();
			rectSource.x = (int)DisplayInfo[1];
			rectSource.y = (int)DisplayInfo[2];
			rectSource.width = (int)DisplayInfo[3];
			rectSource.height = (int)DisplayInfo[4];	
		}	
		else
		{
			// With no stored source, the source equals the current position; clone gives a
			// separate Rectangle instead of passing rectCurrentVideoSize twice.
			rectSource = (Rectangle)rectCurrentVideoSize.clone();
		}	

		return new AWTVideoSize(rectSource,rectCurrentVideoSize);
    }

	public static Rectangle getCurrentDisplayPosition(int plane) 
	{
		int[] CurPosInfo = getCurDisplayPos(plane);
        
		Rectangle rect = new Rectangle();
        // If native code returns null, an empty rectangle at (0,0) is returned, so callers such as
        // getAWTVideoSize always get a Rectangle to use directly.
        if( null != CurPosInfo )
        {
		    rect.x = CurPosInfo[0];
		    rect.y = CurPosInfo[1];
		    rect.width = CurPosInfo[2];
		    rect.height = CurPosInfo[3];
		}

        return rect;
    }

	// every field starts as BDROM_PLANE_INVALID_VALID (unset)
	private static float[] createDisplayInfo()
	{
        // Sixteen slots are allocated; the setters here write slots 0 through 12 at most, and the
        // rest stay at the marker.
        int MAX_COUNT = 16;
        float[] Return = new float[MAX_COUNT];

        for( int i=0; i< MAX_COUNT; i++ )
        {	
			Return[i] = BDROM_PLANE_INVALID_VALID;
        }

		return Return;
    }

    /**
     * Static synchronized methods lock the class object and then the native lock, the same order
     * used by every method here.
     */
    public synchronized static void setScreenKeepResolution(boolean KeepResolution)
    {
		long ContextID = MainXletContext.getNativeContextID();

		synchronized( MainXletContext.getNativeLock() )
		{
	        pSetScreenKeepResolution(ContextID, KeepResolution);
	        // The trace records the requested value only, since the native call returns nothing to
	        // confirm it.
	        BDJTrace.info( "KeepResolution(" + KeepResolution +  ")" );
		}

    }

    public synchronized static boolean getScreenKeepResolution()
    {
		long ContextID = MainXletContext.getNativeContextID();

		synchronized( MainXletContext.getNativeLock() )
		{
	        return pGetScreenKeepResolution(ContextID);
		}
		
    }

    /**
     * Forwards an origin and size to native code without checking them.
     */
    public synchronized static void setScreenSize( int x, int y, int width, int height)
    {
		long ContextID = MainXletContext.getNativeContextID();

		synchronized( MainXletContext.getNativeLock() )
		{
	        pSetScreenSize(ContextID, x, y, width, height);
		}
    }

    public synchronized static int[] getScreenSize()
    {
		long ContextID = MainXletContext.getNativeContextID();

		synchronized( MainXletContext.getNativeLock() )
		{
	        return pGetScreenSize(ContextID);
		}
		
    }

    /**
     * The array comes straight from native code with no checks in Java.
     */
    public synchronized static int[] getOriginalPlaneSize( int plane)
    {
		long ContextID = MainXletContext.getNativeContextID();

		synchronized( MainXletContext.getNativeLock() )
		{
	        return pGetOriginalPlaneSize(ContextID, plane);
		}
		
    }

    /**
     * The plane ID is forwarded unchanged; resetAllPlaneSetting below takes no plane argument.
     */
    public synchronized static void resetPlaneSetting( int plane)
    {
		long ContextID = MainXletContext.getNativeContextID();

		synchronized( MainXletContext.getNativeLock() )
		{
	        pResetPlaneSetting(ContextID,plane);
		}
    }

    public synchronized static void resetAllPlaneSetting()
    {
		long ContextID = MainXletContext.getNativeContextID();

		synchronized( MainXletContext.getNativeLock() )
		{
	        pResetAllPlaneSetting(ContextID);
		}
    }

    //JNI function
    private static native void pSetScreenKeepResolution(long ContextID,boolean KeepResolution);
    private static native boolean pGetScreenKeepResolution(long ContextID);
    
    private static native void pSetScreenSize(long ContextID,int x, int y, int width, int height);
    private static native int[] pGetScreenSize(long ContextID);
    private static native int[] pGetOriginalPlaneSize(long ContextID, int pid);
    private static native void pResetPlaneSetting(long ContextID,int pid);
    private static native void pResetAllPlaneSetting(long ContextID);

    /**
     * Shared entry point for both setters; the array must follow the slot layout built by
     * createDisplayInfo.
     */
    private synchronized static boolean setPlaneControl( float[] DisplayInfo)
	{
		long ContextID = MainXletContext.getNativeContextID();
		
		synchronized( MainXletContext.getNativeLock() )
		{
	        return pSetPlaneControl(ContextID,DisplayInfo);
		}
	}

	/**
	 * Returns the layout the setters write; getVideoTransformation reads up to slot 8, so the
	 * native array needs at least nine entries.
	 */
	private synchronized static float[] getPlaneControl( int pid) 
	{
		long ContextID = MainXletContext.getNativeContextID();

		synchronized( MainXletContext.getNativeLock() )
		{
	        return pGetPlaneControl(ContextID, pid);
		}	
	}

	/**
	 * Returns x, y, width and height in that order, or null, which is how isPlaneFullScreen and
	 * getCurrentDisplayPosition read it.
	 */
	private synchronized static int[]  getCurDisplayPos(int pid)
	{
		long ContextID = MainXletContext.getNativeContextID();

		synchronized( MainXletContext.getNativeLock() )
		{
	        return pGetCurDisplayPos(ContextID, pid);
		}	
	}

	private static native boolean pSetPlaneControl(long ContextID,  float[] DisplayInfo);
	private static native float[] pGetPlaneControl(long ContextID,  int pid);
	private static native int[]  pGetCurDisplayPos(long ContextID,  int pid);		  	

}
