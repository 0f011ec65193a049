/*
 * Background configuration that shows a still image on the background plane, scaled into a
 * normalized screen rectangle, instead of a plain color. Both displayImage forms require that this
 * object is the background device's current configuration and that the calling xlet reserved that
 * device. The image and rectangle are kept so redraw can repaint them, and setColor drops the
 * image so redraw falls back to the parent's color fill.
 */
package org.havi.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.helper.BDJPlaneControlHelper;
import com.cl.bdj.helper.GraphicsPlaneImp;
import com.cl.bdj.util.PortingHelper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class HStillImageBackgroundConfiguration extends HBackgroundConfiguration
{
    private HScreenRectangle m_screenRectangle;
    private HBackgroundImage m_image;

    protected HStillImageBackgroundConfiguration()
    {
	    
    }

    protected HStillImageBackgroundConfiguration(HBackgroundDevice hbackgrounddevice)
    {
	    super(hbackgrounddevice, null);
    }

    protected HStillImageBackgroundConfiguration(HBackgroundDevice hbackgrounddevice, HBackgroundConfigTemplate hbackgroundconfigtemplate)
    {
	    super(hbackgrounddevice, hbackgroundconfigtemplate);
    }

    public synchronized void displayImage(HBackgroundImage hbackgroundimage) throws IOException, HPermissionDeniedException, HConfigurationException
    {
	if(hbackgroundimage == null)
	    throw new NullPointerException();
	    
	if(HScreen.getDefaultHScreen().getDefaultHBackgroundDevice().getCurrentConfiguration() != this)
	    throw new HConfigurationException("not current configuration");
	    
	MainXletContext maincontext = MainXletContext.getCurrentContext();
	if(getDevice().getReserver() != maincontext)
	    throw new HPermissionDeniedException();
	    
	// Full-screen rectangle in normalized coordinates; the checks above run again in the
	// two-argument form.
	displayImage(hbackgroundimage, new HScreenRectangle(0F, 0F, 1F, 1F));
    }

    public synchronized void displayImage(HBackgroundImage hbackgroundimage, HScreenRectangle hscreenrectangle) throws IOException, HPermissionDeniedException, HConfigurationException
    {
	    if(hbackgroundimage == null || hscreenrectangle == null)
		    throw new NullPointerException();
	    
	    MainXletContext maincontext = MainXletContext.getCurrentContext();
	    if(HScreen.getDefaultHScreen().getDefaultHBackgroundDevice().getCurrentConfiguration() != this)
		    throw new HConfigurationException("not current configuration");
	
	    if(getDevice().getReserver() != maincontext)
		throw new HPermissionDeniedException();
	
	    // Loads the image fully before it is stored, so redraw can read its width, height and
	    // pixels.
	    hbackgroundimage.blockingLoad();
	    m_screenRectangle = hscreenrectangle;
	    m_image = hbackgroundimage;
	    redraw();
    }

    /**
     * Clearing the image first makes redraw take the parent's path from now on.
     */
    public synchronized void setColor(Color color) throws HPermissionDeniedException, HConfigurationException
    {
	    m_image = null;
	    super.setColor(color);
    }

    public synchronized void redraw()
    {
	    if(m_image == null)
	    {
		    super.redraw();
	    }
	    else
	    {
		    int pix[] = BDJPlaneControlHelper.getScreenSize();
		    // Normalized rectangle times screen size, truncated by the int casts; for example, a
		    // 1920x1080 screen and rectangle (0.5, 0, 0.5, 1) give x 960, y 0, width 960, height
		    // 1080.
		    Rectangle rect = new Rectangle((int)(m_screenRectangle.x * pix[0]), (int)(m_screenRectangle.y * pix[1]), (int)(m_screenRectangle.width * pix[0]), (int)(m_screenRectangle.height * pix[1]));
			BufferedImage bi
			= PortingHelper.getInstance().createBufferedImage(rect.width, rect.height);

			Graphics g = bi.getGraphics();
			
			// Scales the whole source image so it fills the buffer exactly.
			g.drawImage(m_image.getImage(), 0,0,rect.width, rect.height, 
					0,0, m_image.getWidth(), m_image.getHeight(), null);
			
			g.dispose();
			
			// The descriptor's first entry is passed as the image pointer, and the rectangle gives
			// its placement on the background plane.
			int imageDesc[] = GraphicsPlaneImp.getImageDesc(bi);

			BDJMediaControlHelper.getInstance().drawBackgroundImagePointer(imageDesc[0], rect.x, rect.y, rect.width, rect.height);
	    }
    }
}
