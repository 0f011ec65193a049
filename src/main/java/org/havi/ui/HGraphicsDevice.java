/*
 * Builds the set of graphics configurations the device offers and tracks which one is current. The
 * constructor starts from one default template (1920x1080, 1:1 pixels, full-screen rectangle) and
 * clones it into six more resolution and ratio pairs. It then turns all seven templates into the
 * static s_configurations array, and the default template also seeds the current configuration.
 * Query methods hand out new HGraphicsConfiguration objects built from the stored templates.
 * getBestConfiguration scores these copies against templates, and getCurrentConfiguration uses
 * that search to refresh the current configuration from the graphics plane's real size.
 * setGraphicsConfiguration checks the reservation, applies size, ratio and screen area to the
 * plane, and notifies listeners when the configuration object changes.
 */
package org.havi.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.BDJPlaneControlHelper;
import com.cl.bdj.util.BDJTrace;

import java.awt.Dimension;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.dvb.media.VideoTransformation;
import org.havi.ui.event.HScreenConfigurationEvent;

/**
 * HAVi扩展的图形设备类。
 * 在此规范所有相关配置变量。
 */
public class HGraphicsDevice
    extends HScreenDevice
{
	////////////////////////////////////////////
 	//管理的graphicconfiguration
    private HGraphicsConfiguration m_currentGraphicsConfiguration;
     
    //所有支持的配置
    private static HGraphicsConfiguration[] s_configurations;
	//////////////////////////////////////////	
    protected HGraphicsDevice(){
        //1. 初始化变量
        List listGraphicsConfigTemplate = new LinkedList();
        
        //2. 在template中加入默认值。
        listGraphicsConfigTemplate.add(createConfigTemplateWithDefault());
        
        //3. 克隆各种实际的情况。
        int iSize = listGraphicsConfigTemplate.size();
        // iSize is read before cloning starts, so it is 1. The clones appended inside the loop are
        // not visited, and the list ends with seven templates.
        for(int count = 0; count<iSize; count++){
        	HGraphicsConfigTemplate config = (HGraphicsConfigTemplate)listGraphicsConfigTemplate.get(count);
            // Each row holds width, height, pixel-aspect numerator and pixel-aspect denominator,
            // in that order, as the two setPreference calls below use them.
            int[][] aryRatio= {{1280,720,1,1},{960, 540,1,1}, {720,480, 11, 10}, {720,480,120,99}, {720, 576,1150, 1053},{720,576,4600,3159}};
            for(int i=0;i<aryRatio.length;i++){
                // Each clone is taken from the previous one and then has its resolution and ratio
                // overwritten. Every entry therefore keeps the default's full-screen rectangle.
                // For example, list index 1 is 1280x720 at 1:1.
                config = (HGraphicsConfigTemplate)config.clone();
                //set the actual size.
                config.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, 
                        new Dimension(aryRatio[i][0], aryRatio[i][1]),
                        HScreenConfigTemplate.REQUIRED
                        );
                //set the actual ratio.
                config.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO,
                		new Dimension(aryRatio[i][2], aryRatio[i][3]),
                        HScreenConfigTemplate.REQUIRED
                        );
                
                //add the initial value to temporary List.
                listGraphicsConfigTemplate.add(config);
            }
        }
        
        //4. 为各个Configuration模板分配空间。
        s_configurations = new HGraphicsConfiguration[listGraphicsConfigTemplate.size()];
        
        //5. 按照模板生成实际的实例。
        Iterator iterTemplate = listGraphicsConfigTemplate.iterator();
        // Array order follows list order, so index 0 is always the 1920x1080 default template.
        for(int iIndex = 0; iterTemplate.hasNext(); iIndex++){
            s_configurations[iIndex] = 
                new HGraphicsConfiguration(this, 
                        (HGraphicsConfigTemplate)iterTemplate.next());
        }
        
        //设置初始值
        m_currentGraphicsConfiguration = new HGraphicsConfiguration(this, 
                (HGraphicsConfigTemplate)listGraphicsConfigTemplate.get(0));
    }

    private HGraphicsConfigTemplate createConfigTemplateWithDefault(){
        //生成默认的配置模板。
        HGraphicsConfigTemplate config = new HGraphicsConfigTemplate();
		//1. set pixel aspect ratio
		config.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO, 
				new Dimension( 1, 1 ), HScreenConfigTemplate.REQUIRED);
		//2. set resolution which is 1080p.
		config.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, 
				new Dimension(1920, 1080), HScreenConfigTemplate.REQUIRED );
		//3. set the screen rectangle to the full screen.
		config.setPreference(HScreenConfigTemplate.SCREEN_RECTANGLE,
				new HScreenRectangle(0.0f, 0.0f, 1.0f, 1.0f),
				HScreenConfigTemplate.REQUIRED );
        
        return config;
    }
    
	public HGraphicsConfiguration[] getConfigurations() {
		// A new configuration object is built for each stored entry on every call, so callers
		// never hold the objects in s_configurations.
		HGraphicsConfiguration[] retArray = new HGraphicsConfiguration[s_configurations.length];
		//浅复制。
		for(int i=0;i<retArray.length;i++){
			retArray[i]= new HGraphicsConfiguration(this, s_configurations[i].getConfigTemplate());
		}
		return retArray;
	}

	/**
	 * Index 0 holds the default template built by createConfigTemplateWithDefault.
	 */
	public HGraphicsConfiguration getDefaultConfiguration() {
		//Returns the default HGraphicsConfiguration for this device. 
		//this configuration is the first array of configuration template 
		return new HGraphicsConfiguration(this, s_configurations[0].getConfigTemplate());
	}
	/**
	 * 根据传入的template获得相应的Configuration。
	 * 因为每次都生成新的Configuration，所以在第三方不会对此造成影响。
	 */
	public HGraphicsConfiguration getBestConfiguration(HGraphicsConfigTemplate template) {
		//Get the best configuration according to the given template 
		return getBestConfiguration(new HGraphicsConfigTemplate[]{template});
	}

	/**
	 * 不使用上次的配置值进行比对。
	 * 每次都生成新的配置值，再进行比对。
	 */
	public HGraphicsConfiguration getBestConfiguration(
			HGraphicsConfigTemplate[] templates) {
	    //Compare the parameters of the objects provided against the 
	    //best matching object supported by this platform and the 
	    //underlying implementation. Return the best matching 
	    //configuration.
	    HGraphicsConfiguration[] scs = getConfigurations();
        // Templates are tried in array order, and invalid ones are skipped. The first template
        // that gets a score of zero or more decides the result, and later templates are ignored.
        for (int i=0; i<templates.length; i++) {
            if (templates[i].isValid()) {
                int bestScore = -1;
                HGraphicsConfiguration bestConfig = null;
                for (int j=0; j<scs.length; j++) {
                    int thisScore = templates[i].matchScore(scs[j]);
                    // The comparison is strict, so on a tie the earlier entry wins, with the
                    // 1920x1080 default at index 0 first.
                    if (thisScore > bestScore) {
                        bestScore = thisScore;
                        bestConfig = scs[j];
                    }
                }
                if (bestConfig != null) {
                    // there ought to be a nicer way of cloning this but there isn't!
                    HGraphicsConfiguration result = new HGraphicsConfiguration(this, bestConfig.getConfigTemplate());
                    // The returned copy is given the requesting template through
                    // setHScreenConfiguration.
                    result.setHScreenConfiguration(templates[i]);
                    return result;
                }
            }
        }
        // Returned when no template is valid or every score is below zero.
        return null;
	}
	/**
	 * 按照图形层的实际大小更新当前的HGraphicsConfiguration。
	 */
	public HGraphicsConfiguration getCurrentConfiguration() {
	    int[] graphicsPlaneSize;
		    // Element 0 is the plane's width and element 1 is its height.
		    graphicsPlaneSize = BDJPlaneControlHelper.getOriginalPlaneSize(BDJPlaneControlHelper.BDJ_PLANE_GRAPH);
			
	        Dimension currentResolution = new Dimension(
	                graphicsPlaneSize[0], graphicsPlaneSize[1]);
	        // A zero-sized plane leaves the current configuration as it was and returns it
	        // unchanged.
	        if(currentResolution.equals(new Dimension(0, 0))){        	
				BDJTrace.error("why Graphics plane's size = (0,0)");
				return m_currentGraphicsConfiguration;
			}
	        // Resolution is required and pixel aspect ratio is don't-care, so the search compares
	        // stored entries by the plane's size, whatever their ratio.
	        HGraphicsConfigTemplate useCurrent =
	            m_currentGraphicsConfiguration.getConfigTemplate();
	        //set the pixel resolution.
	        useCurrent.setPreference(
	                HScreenConfigTemplate.PIXEL_RESOLUTION, 
	                currentResolution,
	                HScreenConfigTemplate.REQUIRED
	        );
	        //don't care about the pixel aspect ratio.
	        useCurrent.setPreference(
	                HScreenConfigTemplate.PIXEL_ASPECT_RATIO,
	                null,
	                HScreenConfigTemplate.DONT_CARE
	        );
	        //inquiry finished
	        HGraphicsConfiguration found = getBestConfiguration(useCurrent);
	        // Without a match, the adjusted template is applied as it stands.
	        if(null != found){
	            useCurrent = found
                    .getConfigTemplate();//find the best match.
	        }
	        m_currentGraphicsConfiguration.setHScreenConfiguration(useCurrent);
		return m_currentGraphicsConfiguration;
	}
	/**
	 * 根据传入的配置值进行配置
	 * 而且通知消息监听器们。
	 */
	public boolean setGraphicsConfiguration(HGraphicsConfiguration gc)
			throws SecurityException, HPermissionDeniedException,
			HConfigurationException {
		return setGraphicsConfiguration(gc, false);
	}
		
	/**
	 * 根据传入的配置值进行配置
	 * 而且通知消息监听器们。
	 */
	public boolean setGraphicsConfiguration(HGraphicsConfiguration gc, boolean force)
	throws SecurityException, HPermissionDeniedException,
	HConfigurationException {

		MainXletContext currentContext = MainXletContext.getCurrentContext();
		// Unless force is set, only the context holding the reservation may change the
		// configuration. The one-argument overload always passes false.
		if(false == force && getReserver()!= currentContext)
		{
			throw new HPermissionDeniedException("Video Configuration can't be set");
		}
		// This null check runs after the reservation check, so an unreserved caller passing null
		// gets HPermissionDeniedException.
		if(gc == null){
			throw new NullPointerException("null configuration");
		}
		
		//1. 判断参数的有效性
		        checkCurrentVideo(gc); 
		
		//3. 为java媒体框架设定
        Dimension pixelResolution = gc.getPixelResolution();
        Dimension screenAspectRatio = gc.getScreenAspectRatio();
        
        // Defaults to true when the default video device reports no current configuration.
        boolean  bKeepVideoAspectRatio = true;
        HVideoConfiguration currentVideoConfiguration = HScreen.getDefaultHScreen().getDefaultHVideoDevice().getCurrentConfiguration();
        if(null!= currentVideoConfiguration){
            bKeepVideoAspectRatio = currentVideoConfiguration.getKeepResolution();
        }            
        if(bKeepVideoAspectRatio)
            this.setScreenSizeAndRatio(pixelResolution.width, pixelResolution.height, 
                    screenAspectRatio.width, screenAspectRatio.height);
        else
            this.setScreenSizeAndRatio(pixelResolution.width, pixelResolution.height, 
                    screenAspectRatio.width, screenAspectRatio.height);
        

		//5. 设置视频层的显示位置
		HScreenRectangle szRect = gc.getScreenArea();
		// The screen area's fractional size and origin become the graphics plane's video
		// transformation.
		VideoTransformation vTrans = new VideoTransformation(null, szRect.width, szRect.height, 
				new HScreenPoint(szRect.x, szRect.y));
		BDJPlaneControlHelper.setVideoTransformation(vTrans,BDJPlaneControlHelper.BDJ_PLANE_GRAPH);
		
        //update the m_currentGraphicsConfiguration
        //and notify the listeners
        if(m_currentGraphicsConfiguration != gc){
            m_currentGraphicsConfiguration = gc;
            notifyScreenConfigurationListeners(new HScreenConfigurationEvent(this));
        }
		
		return true;
	}
    
    public static PrivateHGraphicsDeviceInterface getPrivateInterface()
    {
        // Each call returns a new accessor. This is the way to reach the protected constructor.
        return new PrivateHGraphicsDeviceInterface();
    }
    
    public static class PrivateHGraphicsDeviceInterface
    {
        public HGraphicsDevice createHGraphicsDevice()
        {
            // Each new device rebuilds the static s_configurations array, replacing the one built
            // by any earlier device.
            return new HGraphicsDevice();
        }
    }
}
