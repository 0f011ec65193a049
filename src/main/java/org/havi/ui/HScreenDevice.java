/*
 * Represents a screen device that an xlet can reserve, and broadcasts its configuration changes to
 * listeners. A reservation is held as a pair: the reserving xlet context and its ResourceClient.
 * reserveDevice takes the device from any other holder, while releaseDevice works only for the
 * reserving xlet, and both report through the resource status listener. The screen aspect ratio is
 * static and shared by every device, and it is set together with the plane size. HVideoDevice
 * calls checkCurrentVideo before it applies a new configuration while video may be playing.
 */
package org.havi.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.BDJPlaneControlHelper;
import com.cl.bdj.main.BDRootScene;
import com.cl.bdj.media.BDJJMFPlayerImpl;
import com.cl.bdj.media.BDJPlayerMgr;
import com.cl.bdj.util.BDJTrace;

import java.awt.Dimension;

import javax.media.Controller;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.davic.resources.ResourceServer;
import org.davic.resources.ResourceStatusListener;
import org.havi.ui.event.HScreenConfigurationEvent;
import org.havi.ui.event.HScreenConfigurationListener;
import org.havi.ui.event.HScreenDeviceReleasedEvent;
import org.havi.ui.event.HScreenDeviceReservedEvent;

public class HScreenDevice implements ResourceProxy, ResourceServer {

	/**
	 * Fixed identifier returned by getIDstring; nothing in this class changes it.
	 */
	private String m_idString             				= "Default HAVi Screen Device";

	/**
	 * Multicaster chain built by HEventMulticaster; it is null until the first listener is added,
	 * which is why notifyScreenConfigurationListeners checks for null.
	 */
	private HScreenConfigurationListener m_screenConfigurationListener  ;
 
	/**
	 * Holds the template from the most recent two-argument add call, replacing any earlier one.
	 */
	private HScreenConfigTemplate m_hScreenConfigTemplate = null;
  
	private ResourceStatusListener m_resourceStatusListener            	= null;
 
	/**
	 * Static, so the ratio set through setScreenSizeAndRatio is reported by every device instance
	 * alike.
	 */
	private static int s_aspectRatioX;

	private static int s_aspectRatioY;

	/**
	 * Xlet context holding the reservation; it is set and cleared together with
	 * m_currentResourceClient and compared by identity against the calling context.
	 */
	private MainXletContext m_currentReserver;

	private ResourceClient m_currentResourceClient = null;

	HScreenDevice() {}
	
  
	public 	String getIDstring() {
		return m_idString;
	}

	public void addScreenConfigurationListener(HScreenConfigurationListener configurationListener) {
		m_screenConfigurationListener = HEventMulticaster.add(m_screenConfigurationListener, configurationListener);
	}
	/**
	 * Same as the one-argument form, but it also records the template and overwrites any template
	 * stored earlier.
	 */
	public void addScreenConfigurationListener(HScreenConfigurationListener configurationListener, HScreenConfigTemplate configTemplate) {
		m_hScreenConfigTemplate = configTemplate;
		m_screenConfigurationListener = HEventMulticaster.add(m_screenConfigurationListener, configurationListener);
	}

	public void removeScreenConfigurationListener(HScreenConfigurationListener configurationListener) {
		m_screenConfigurationListener = HEventMulticaster.remove(m_screenConfigurationListener, configurationListener);
	}

	/**
	 * Package-private so that subclasses in this package can raise events; one report call hands
	 * the event to the multicaster chain.
	 */
	void notifyScreenConfigurationListeners(HScreenConfigurationEvent hscreenconfigurationevent) {
		if(m_screenConfigurationListener != null) 
			m_screenConfigurationListener.report(hscreenconfigurationevent);
	}
 
	/**
	 * Records the ratio for getScreenAspectRatio and pushes size and ratio to the plane helper,
	 * then lets the root scene re-check the graphics plane size; this order makes sure the new
	 * size is in place before that check.
	 */
	public static void setScreenSizeAndRatio(int width, int height, int aspectRatioX, int aspectRatioY) {
		s_aspectRatioX = aspectRatioX;
		s_aspectRatioY = aspectRatioY;
		BDJPlaneControlHelper.setScreenSize(width, height, aspectRatioX, aspectRatioY);
		BDRootScene.checkGraphicsPlaneSize();
	}

	/**
	 * Returns a new Dimension on each call, so callers cannot change the stored ratio; both values
	 * are 0 until setScreenSizeAndRatio runs.
	 */
	public Dimension getScreenAspectRatio() {
		return new Dimension(s_aspectRatioX, s_aspectRatioY);
	}

 
	/**
	 * Grants the device to the calling xlet. A repeat request from the context that already holds
	 * it succeeds at once and keeps the earlier client. Otherwise any current holder is asked to
	 * release, and it is released regardless; then the new context and client are recorded and a
	 * reserved event is sent.
	 */
	public boolean reserveDevice(ResourceClient resourceClient) {
		MainXletContext currentMainXlet = MainXletContext.getCurrentContext();
		BDJTrace.info(this + " to reserve device");
		if (m_currentReserver == currentMainXlet) {
			BDJTrace.info(this + " to reserve device: ok, already reserved by current xlet");
			return true;
		}

		if (m_currentResourceClient != null) {
			
			// The holder's boolean answer only goes to the trace; the forced release below happens
			// either way.
			BDJTrace.info("requestRelease: "+(m_currentResourceClient.requestRelease(this, null)));
			
			releaseDeviceForcely();
		}
		if (m_currentResourceClient == null) {
			m_currentReserver = currentMainXlet;
			m_currentResourceClient = resourceClient;
			if (m_resourceStatusListener != null) {
				m_resourceStatusListener.statusChanged(new HScreenDeviceReservedEvent(m_currentResourceClient));
			}
			BDJTrace.info(this + " to reserve device: ok");
			return true;
		} else {
			BDJTrace.info(this + " to reserve device: failed");
			return false;
		}
	}

	/**
	 * Sends the released event while m_currentResourceClient still names the old holder, then
	 * clears both fields; clearing first would put null into the event.
	 */
	private void releaseDeviceForcely(){
		if (m_resourceStatusListener != null) {
			m_resourceStatusListener.statusChanged(new HScreenDeviceReleasedEvent(m_currentResourceClient));
		}

		m_currentResourceClient = null;
		m_currentReserver = null;
	}
	/**
	 * A call from any context other than the reserver is logged and ignored, with no exception and
	 * no event.
	 */
	public void releaseDevice() {
		BDJTrace.info(this + " to release device");

		MainXletContext currentMainXlet = MainXletContext.getCurrentContext();
		if (m_currentReserver != currentMainXlet) {
			BDJTrace.info(this + " to release device: failed, not reserved by current xlet");
			return;
		}
		BDJTrace.info(this + " to release device: ok");
		releaseDeviceForcely();
	}
	 /**
	  * Null whenever the device is not reserved.
	  */
	 public ResourceClient getClient() {
	  return m_currentResourceClient;
	 }

	public MainXletContext getReserver() {
		return m_currentReserver;
	}

	public void addResourceStatusEventListener(ResourceStatusListener resourcestatuslistener) {
		m_resourceStatusListener = HEventMulticaster.add(m_resourceStatusListener, resourcestatuslistener); 
	}

	public void removeResourceStatusEventListener(ResourceStatusListener resourcestatuslistener) {
		m_resourceStatusListener = HEventMulticaster.remove(m_resourceStatusListener, resourcestatuslistener);
	}


  /**
   * Throws HConfigurationException when the requested configuration would clash with video being
   * played. The check runs only while the first player returned for type 1 is started or moving to
   * started, or while AppsDatabaseHelper.getIsAutoStartFirstPL reports true; otherwise the method
   * returns normally. The current width comes from the device matching the requested
   * configuration's kind, but the current keep-resolution flag always comes from the video device.
   */
  void checkCurrentVideo(HScreenConfiguration hscreenconfiguration) throws HConfigurationException
  {
	BDJPlayerMgr bdjplayermgr = BDJPlayerMgr.getInstance();
	
	BDJJMFPlayerImpl activePlayers[] = bdjplayermgr.getActivePlayer(1);
	
	// 600 is the started state of the player
	if(activePlayers != null && activePlayers.length != 0 && (activePlayers[0].getTargetState() == Controller.Started || activePlayers[0].getState() == Controller.Started) || AppsDatabaseHelper.getIsAutoStartFirstPL() != false)
	{
		HVideoConfiguration currentVideoConfiguration = HScreen.getDefaultHScreen().getDefaultHVideoDevice().getCurrentConfiguration();
		// Original size of the primary video plane, taken as the width of the video being played.
		int videoPlaneSize[] = BDJPlaneControlHelper.getOriginalPlaneSize(BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO);
		Dimension dimension = new Dimension(videoPlaneSize[0], videoPlaneSize[1]);
		HScreenConfiguration currentDeviceConfiguration = null;
		if(hscreenconfiguration instanceof HVideoConfiguration)
			currentDeviceConfiguration = HScreen.getDefaultHScreen().getDefaultHVideoDevice().getCurrentConfiguration();
		else
		if(hscreenconfiguration instanceof HBackgroundConfiguration)
			currentDeviceConfiguration = HScreen.getDefaultHScreen().getDefaultHBackgroundDevice().getCurrentConfiguration();
		else
		if(hscreenconfiguration instanceof HGraphicsConfiguration)
			currentDeviceConfiguration = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice().getCurrentConfiguration();
		int currentWidth = currentDeviceConfiguration.getPixelResolution().width;
		int newWidth = hscreenconfiguration.getPixelResolution().width;
		boolean currentKeepResolution = currentVideoConfiguration.getKeepResolution();
		boolean newKeepResolution = hscreenconfiguration instanceof HVideoConfiguration ? ((HVideoConfiguration)hscreenconfiguration).getKeepResolution() : false;
		// True only when the current video configuration keeps resolution and the requested one
		// does not.
		boolean dropsKeepResolution = currentKeepResolution && !newKeepResolution;
		// Same width: allowed unless the change drops keep-resolution while the video plane is not
		// 1920 wide.
		if(currentWidth == newWidth)
		{
			if(dropsKeepResolution && dimension.width != 1920)
				throw new HConfigurationException("only if no video or 1920 video is played");
		} else
		{
			// Switching between 1920 and 960 in either direction follows the same rule and then
			// returns; for example, 1920 to 960 with keep-resolution dropped and a 720-wide video
			// plane throws.
			if(currentWidth == 1920 && newWidth == 960 || currentWidth == 960 && newWidth == 1920)
			{
				if(dropsKeepResolution && dimension.width != 1920)
					throw new HConfigurationException("only if no video or 1920 video is played");
				return;
			}
			// Any other width change is allowed only in these two cases. For example, current 1920
			// with keep-resolution moving to 720 while the video plane is 720 wide returns, but
			// current 1920 to 1280 without keep-resolution falls through and throws.
			if(currentKeepResolution && newWidth == 720 && newWidth == dimension.width)
			{
				return;
			} else
			if(currentWidth == 720 && newKeepResolution)
			{
				return;
			} else
			{
				throw new HConfigurationException("can't set resolution conflict with video being played");
			}
		}
	}
}
	
}
