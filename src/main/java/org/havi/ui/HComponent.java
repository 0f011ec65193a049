package org.havi.ui;

import com.cl.bdj.event.EventManager;
import com.cl.bdj.ui.helper.HEventHelper;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.dvb.ui.TestOpacity;
import org.havi.ui.event.HKeyEvent;

public abstract class HComponent
    extends Component
    implements HMatteLayer, TestOpacity, MouseListener
{
	private HMatte m_matte = null;
	public HComponent()
	{
		// Starts at the origin with zero size.
		this(0,0,0,0);
	}
	
	public HComponent(int x, int y, int width, int height){
		setBounds(x, y, width, height);
	}

	public void setMatte(HMatte matte) throws HMatteException{
		// Always throws, so getMatte always returns null.
		throw new HMatteException();
	}
	public HMatte getMatte(){
		return m_matte;
	}
	public boolean isDoubleBuffered(){
		return true;
	}			
	public boolean isOpaque(){
		return false;
	}


	/**
	 * Enabling also makes the component focusable and visible. Disabling hides it and makes it
	 * unfocusable. An unchanged value does nothing.
	 */
	public void setEnabled( boolean enabled ){
		if( enabled== isEnabled())
			return;
		super.setEnabled(enabled);
		super.setFocusable(enabled);
		super.setVisible(enabled);
	}
	public boolean isEnabled(){
		return super.isEnabled();
	}
	void processHKeyEvent( HKeyEvent e ){
	}
	public void processHEvent(AWTEvent e){
		super.processEvent(e);
		HEventHelper.processEvent(this, e);		
	}
	/**
	 * Every event runs normal AWT handling first, then HEventHelper.
	 */
	protected void processEvent(AWTEvent e){
		processHEvent(e);
	}
	
	public void requestFocus()
	{
		super.requestFocus();
		// The event thread itself would keep the focus from arriving, so it does not wait.
		if (isDisplayable() && !EventQueue.isDispatchThread())//只有JComponet被add添加到JVM的一个环境中之后，才可以请求焦点。
		{
			//TODO 采用了这种等待的方式，是不太好。
			try 
			{
				// Polls every 10 ms, blocking the caller until focus arrives, for at most a second.
				// An interrupt ends the wait, and the component is registered with EventManager
				// either way.
				for (int i = 0; i < 100; i++)
				{
					Thread.sleep(10);
					if (hasFocus())
					{ 
						break; 
					}
				}
			} 
			catch (InterruptedException e) 
			{
			}
		}
		EventManager eventManager = EventManager.getInstance();
		eventManager.setFocusedComponent(this);
	}
	
	public void addMouseListener(MouseListener l) {
		super.addMouseListener(l);
		// The player sends mouse messages only once an Xlet listens to the mouse.
		com.cl.bdj.main.BDJCFacade.notifyAddMouseListener(new Throwable().getStackTrace());
	}

	public void mouseClicked(MouseEvent e) {
		
	}
	
	public void mouseEntered(MouseEvent e) {
		
	}
	
	public void mouseExited(MouseEvent e) {
		
	}
	
	public void mousePressed(MouseEvent e) {
		
		
	}
	
	public void mouseReleased(MouseEvent e) {
		
		
	}
	
	
}
