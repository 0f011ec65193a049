package com.cl.bdj.ui.helper;

import com.cl.bdj.util.BDJTrace;

import java.awt.Dimension;

import org.havi.ui.HBackgroundConfigTemplate;
import org.havi.ui.HBackgroundDevice;
import org.havi.ui.HConfigurationException;
import org.havi.ui.HGraphicsConfigTemplate;
import org.havi.ui.HGraphicsConfiguration;
import org.havi.ui.HGraphicsDevice;
import org.havi.ui.HPermissionDeniedException;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenConfigTemplate;
import org.havi.ui.HScreenDevice;

/**
 * Applies a resolution that the player has changed to the devices of a screen.
 */
public class HDeviceConfigurationHelper
{
    private HDeviceConfigurationHelper()
    {
    }

    /**
     * Records the screen size and aspect ratio, then forces the graphics and background
     * configurations of that resolution on their devices, so no reservation is needed (the caller
     * is the player's thread).
     */
    public static void setAllHDeviceConfiguration(HScreen screen, int width, int height, int aspectRatioWidth, int aspectRatioHeight)
        throws HPermissionDeniedException, HConfigurationException
    {
        HGraphicsDevice device = screen.getDefaultHGraphicsDevice();
        HGraphicsConfigTemplate template = new HGraphicsConfigTemplate();
        template.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, new Dimension(width, height), HScreenConfigTemplate.REQUIRED);
        HGraphicsConfiguration config = device.getBestConfiguration(template);
        if (config == null)
            throw new HConfigurationException("no graphics configuration for " + width + "x" + height);
        BDJTrace.info("[resolution] set graphics configuration " + width + "x" + height + ", " + aspectRatioWidth + ":" + aspectRatioHeight);
        HScreenDevice.setScreenSizeAndRatio(width, height, aspectRatioWidth, aspectRatioHeight);
        device.setGraphicsConfiguration(config, true);
        HBackgroundDevice background = screen.getDefaultHBackgroundDevice();
        HBackgroundConfigTemplate backgroundTemplate = new HBackgroundConfigTemplate();
        backgroundTemplate.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, new Dimension(width, height), HScreenConfigTemplate.REQUIRED);
        background.setBackgroundConfiguration(background.getBestConfiguration(backgroundTemplate), true);
    }
}
