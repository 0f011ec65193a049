package javax.tv.media;

import java.awt.Dimension;

import javax.media.Control;

/**
 * Control of the size and position of the video in AWT coordinates.
 */
public interface AWTVideoSizeControl extends Control {
	public AWTVideoSize getSize();
	public AWTVideoSize getDefaultSize();
	public Dimension getSourceVideoSize();
	public boolean setSize(AWTVideoSize size);
	public AWTVideoSize checkSize(AWTVideoSize size);
}
