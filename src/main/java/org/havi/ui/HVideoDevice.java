/*
 * Video screen device that builds a fixed list of video configurations from templates and keeps
 * one cached current configuration. The constructor fills the static s_configurations;
 * getConfigurations, getDefaultConfiguration and getBestConfiguration hand these out as new
 * HVideoConfiguration objects. getCurrentConfiguration rebuilds the cached configuration from the
 * video plane size on each call. setVideoConfiguration checks the reservation and the playing
 * video, applies size, keep-resolution and screen area through the plane helper, and notifies
 * listeners when the configuration object changes.
 */
package org.havi.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.BDJPlaneControlHelper;
import com.cl.bdj.util.BDJTrace;

import java.awt.Dimension;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.bluray.ui.BDVideoConfigTemplate;
import org.dvb.media.VideoTransformation;
import org.havi.ui.event.HScreenConfigurationEvent;

public class HVideoDevice extends HScreenDevice
{
	/**
	 * Builds the template list in this order: the 1920x1080 default, five resolution and aspect
	 * pairs cloned from it, and a 1920x1080 variant requiring keep-resolution, seven in all. Each
	 * run overwrites the static array, so all devices share the list built last.
	 */
	protected HVideoDevice()
	{
		List list = new LinkedList();
		BDVideoConfigTemplate bdvideoconfigtemplate = createConfigTemplateWithDefault();
		list.add(bdvideoconfigtemplate);
		int templateCount = list.size();
		// Runs once, since the list holds only the default template at this point.
		for(int j = 0; j < templateCount; j++)
		{
			BDVideoConfigTemplate template = (BDVideoConfigTemplate)list.get(j);
			// width, height, aspect ratio x, aspect ratio y
			int modes[][] = {
				new int[] {
					1280, 720, 1, 1
				}, 
				new int[] {
					720, 480, 11, 10
				}, 
				new int[] {
					720, 480, 120, 99
				}, 
				new int[] {
					720, 576, 0x47e, 0x41d
				}, 
				new int[] {
					720, 576, 0x11f8, 0xc57
				}
			};
			for(int k = 0; k < modes.length; k++)
			{
				// Each mode clones the previous clone; since both preferences are reset every
				// time, each entry still differs from the default only in resolution and aspect
				// ratio.
				template = (BDVideoConfigTemplate)template.clone();
				template.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, new Dimension(modes[k][0], modes[k][1]), HScreenConfigTemplate.REQUIRED);
				template.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO, new Dimension(modes[k][2], modes[k][3]), HScreenConfigTemplate.REQUIRED);
				list.add(template);
			}

		}

		// The size is taken before the loop, so templates added below are not scanned again; only
		// the default matches 1920x1080, which adds one entry.
		templateCount = list.size();
		for(int l = 0; l < templateCount; l++)
		{
			BDVideoConfigTemplate template = (BDVideoConfigTemplate)list.get(l);
			Dimension dimension = (Dimension)template.getPreferenceObject(HScreenConfigTemplate.PIXEL_RESOLUTION);
			if(dimension.equals(new Dimension(1920, 1080)))
			{
				template = (BDVideoConfigTemplate)template.clone();
				template.setPreference(BDVideoConfigTemplate.KEEP_RESOLUTION, null, HScreenConfigTemplate.REQUIRED);
				list.add(template);
			}
		}

		s_configurations = new HVideoConfiguration[list.size()];
		int index = 0;
		for(Iterator iterator = list.iterator(); iterator.hasNext();)
		{
			BDVideoConfigTemplate template = (BDVideoConfigTemplate)iterator.next();
			s_configurations[index] = new HVideoConfiguration(this, template);
			index++;
		}
		// The current configuration starts from the default template, 1920x1080 without
		// keep-resolution.
		m_currentVideoConfiguration = new HVideoConfiguration(this, (BDVideoConfigTemplate)list.get(0));
	}

	private BDVideoConfigTemplate createConfigTemplateWithDefault()
	{
		BDVideoConfigTemplate bdvideoconfigtemplate = new BDVideoConfigTemplate();
		bdvideoconfigtemplate.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO, new Dimension(1, 1), HScreenConfigTemplate.REQUIRED);
		bdvideoconfigtemplate.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, new Dimension(1920, 1080), HScreenConfigTemplate.REQUIRED);
		bdvideoconfigtemplate.setPreference(HScreenConfigTemplate.SCREEN_RECTANGLE, new HScreenRectangle(0.0F, 0.0F, 1.0F, 1.0F), HScreenConfigTemplate.REQUIRED);
		bdvideoconfigtemplate.setPreference(BDVideoConfigTemplate.KEEP_RESOLUTION, null, HScreenConfigTemplate.REQUIRED_NOT);
		return bdvideoconfigtemplate;
	}

	/**
	 * Wraps each stored template in a new configuration bound to this device, so callers never
	 * receive the static entries themselves.
	 */
	public HVideoConfiguration[] getConfigurations()
	{
		HVideoConfiguration ahvideoconfiguration[] = new HVideoConfiguration[s_configurations.length];
		for(int i = 0; i < ahvideoconfiguration.length; i++)
			ahvideoconfiguration[i] = new HVideoConfiguration(this, s_configurations[i].getConfigTemplate());

		return ahvideoconfiguration;
	}

	/**
	 * Built from the first stored template, the 1920x1080 default.
	 */
	public HVideoConfiguration getDefaultConfiguration()
	{
		return new HVideoConfiguration(this, s_configurations[0].getConfigTemplate());
	}

	public HVideoConfiguration getBestConfiguration(HVideoConfigTemplate hvideoconfigtemplate)
	{
		HVideoConfigTemplate ahvideoconfigtemplate[] = {
			hvideoconfigtemplate
		};
		return getBestConfiguration(ahvideoconfigtemplate);
	}

	/**
	 * Templates are tried in order, and the first valid one decides. The configuration with the
	 * highest matchScore wins, with the earliest winning ties because the comparison is strict,
	 * and any score of 0 or more beats the starting -1. The winner is copied and the template
	 * applied to the copy. Null comes back if the array is empty or no valid template finds a
	 * configuration scoring 0 or more.
	 */
	public HVideoConfiguration getBestConfiguration(HVideoConfigTemplate ahvideoconfigtemplate[])
	{
		HVideoConfiguration ahvideoconfiguration[] = getConfigurations();
		for(int i = 0; i < ahvideoconfigtemplate.length; i++)
		{
			if(ahvideoconfigtemplate[i].isValid())
			{
				int bestScore = -1;
				HVideoConfiguration hvideoconfiguration = null;
				for(int k = 0; k < ahvideoconfiguration.length; k++)
				{
					int score = ahvideoconfigtemplate[i].matchScore(ahvideoconfiguration[k]);
					if(score > bestScore)
					{
						bestScore = score;
						hvideoconfiguration = ahvideoconfiguration[k];
					}
				}

				if(hvideoconfiguration != null)
				{
					HVideoConfiguration result = new HVideoConfiguration(this, hvideoconfiguration.getConfigTemplate());
					result.setHScreenConfiguration(ahvideoconfigtemplate[i]);
					return result;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the same cached object on each call after rewriting its template from the current
	 * video plane size; it returns null only when the plane helper gives no size.
	 */
	public HVideoConfiguration getCurrentConfiguration()
	{
		int planeSize[] = BDJPlaneControlHelper.getOriginalPlaneSize(BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO);
		if(null == planeSize)
			return null;
		// No video plane size: fall back to the screen size, and report one specific screen size
		// as 1920x1080.
		if(planeSize[0] == 0 && planeSize[1] == 0)
		{
			planeSize = BDJPlaneControlHelper.getScreenSize();

			if(planeSize[0] == 0x3c0 && planeSize[1] == 0x21c)
				planeSize = (new int[] {
						1920, 1080, 0, 0
				});

		}
		Dimension dimension = new Dimension(planeSize[0], planeSize[1]);
		
		HVideoConfigTemplate hvideoconfigtemplate = m_currentVideoConfiguration.getConfigTemplate();
		
		// Still 0x0: the cached configuration is returned unchanged.
		if(dimension.equals(new Dimension(0, 0)))
		{
			BDJTrace.error("why Video plane's size = "+"(" + 0 + "," + 0 + ')');
			return m_currentVideoConfiguration; 
		}
		// Resolution becomes required and aspect ratio is ignored, so the best match is chosen by
		// size and, at 1920x1080, by the stored keep-resolution flag.
		hvideoconfigtemplate.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, dimension, HScreenConfigTemplate.REQUIRED);
		if(dimension.equals(new Dimension(1920, 1080)))
		{
			hvideoconfigtemplate.setPreference(BDVideoConfigTemplate.KEEP_RESOLUTION, dimension, BDJPlaneControlHelper.getScreenKeepResolution() ? HScreenConfigTemplate.REQUIRED : HScreenConfigTemplate.REQUIRED_NOT);
		} else
		{
			hvideoconfigtemplate.setPreference(BDVideoConfigTemplate.KEEP_RESOLUTION, dimension, HScreenConfigTemplate.DONT_CARE);
		}
		hvideoconfigtemplate.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO, null, HScreenConfigTemplate.DONT_CARE);
		HVideoConfiguration hvideoconfiguration = getBestConfiguration(hvideoconfigtemplate);
		if(null != hvideoconfiguration)
			hvideoconfigtemplate = hvideoconfiguration.getConfigTemplate();
		// Falls back to the edited template itself when no configuration matches.
		m_currentVideoConfiguration.setHVideoConfiguration(hvideoconfigtemplate);
		return m_currentVideoConfiguration;
	}

	/**
	 * Reservation is checked before null, so a null from an xlet that did not reserve the device
	 * gives HPermissionDeniedException; checkCurrentVideo may then reject the change before
	 * anything is applied.
	 */
	public boolean setVideoConfiguration(HVideoConfiguration hvideoconfiguration) throws SecurityException, HPermissionDeniedException, HConfigurationException
	{
		MainXletContext maincontext = MainXletContext.getCurrentContext();
		if(getReserver() != maincontext)
			throw new HPermissionDeniedException("Video Configuration can't be set");

		if(hvideoconfiguration == null)
			throw new NullPointerException("null configuration");
		
		checkCurrentVideo(hvideoconfiguration);
		
		BDJPlaneControlHelper.setScreenKeepResolution(hvideoconfiguration.getKeepResolution());

		Dimension dimension = hvideoconfiguration.getPixelResolution();
		Dimension aspectRatio = hvideoconfiguration.getScreenAspectRatio();
		
		// With keep-resolution, the screen size and ratio stay as they are, and only the flag and
		// the video area change.
		if(!hvideoconfiguration.getKeepResolution())
		{
				setScreenSizeAndRatio(dimension.width, dimension.height, aspectRatio.width, aspectRatio.height);
		}

		HScreenRectangle hscreenrectangle = hvideoconfiguration.getScreenArea();
		
		// The normalized screen area becomes scale factors and an origin point for the primary
		// video plane.
		VideoTransformation videotransformation = new VideoTransformation(null, hscreenrectangle.width, hscreenrectangle.height, new HScreenPoint(hscreenrectangle.x, hscreenrectangle.y));
		
		BDJPlaneControlHelper.setVideoTransformation(videotransformation, BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO);
		// Compared by identity, so passing back the object getCurrentConfiguration returned
		// changes nothing here and sends no event.
		if(m_currentVideoConfiguration != hvideoconfiguration)
		{
			m_currentVideoConfiguration = hvideoconfiguration;
			notifyScreenConfigurationListeners(new HScreenConfigurationEvent(this));
		}
		return true;
	}

	public Object getVideoSource()
		throws SecurityException, HPermissionDeniedException
	{
		return null;
	}

	public Object getVideoController()
		throws SecurityException, HPermissionDeniedException
	{
		return null;
	}

	/**
	 * Public factory for HVideoDevice, whose constructor is protected; each device it creates
	 * rebuilds the shared configuration list.
	 */
	public static PrivateHVideoDeviceInterface getPrivateInterface()
	{
		return new PrivateHVideoDeviceInterface();
	}

	public static final HVideoConfiguration NOT_CONTRIBUTING = null;
	/**
	 * Shared by every instance and filled by the most recent constructor run.
	 */
	private static HVideoConfiguration s_configurations[];
	private HVideoConfiguration m_currentVideoConfiguration;

	
	public static class PrivateHVideoDeviceInterface
	{
		public HVideoDevice createHVideoDevice()
		{
			return new HVideoDevice();
		}
	}
}
