/*
 * Turns key, mouse and other string messages into HAVi and AWT events, and tracks which component
 * has focus. Key messages go to the DVB event manager. Mouse down and up go straight to
 * sendMessageImp. Any other message is wrapped in a BDJUOEventObject, posted to the system event
 * queue, and later run through sendMessageImp. sendMessageImp finds the visible HScene under the
 * pointer and posts MouseEvents to the AWT queue of that scene's xlet context, where
 * BDJMouseEventObject dispatches them to the root scene. Focus state is one static field shared by
 * setFocusedComponent and getFocusedComponent.
 */
package com.cl.bdj.event;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.CUtil;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.main.BDRootScene;
import com.cl.bdj.util.BDJAssert;
import com.cl.bdj.util.BDJTrace;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.dvb.event.UserEvent;
import org.havi.ui.HActionable;
import org.havi.ui.HComponent;
import org.havi.ui.HContainer;
import org.havi.ui.HNavigable;
import org.havi.ui.HPrivateInterface;
import org.havi.ui.HScene;
import org.havi.ui.HVisible;
import org.havi.ui.event.HActionEvent;
import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HKeyEvent;

public final class EventManager {
	private static Object InstanceLock = new Object();
	/**
	 * Last component passed to setFocusedComponent, possibly null; static, so every caller sees
	 * the same value.
	 */
	private static Component s_focusedComponent = null;
	private static EventManager s_instance = null;
	private EventManager() {
	}
	/**
	 * Queued mouse event; callEvent dispatches to the root scene whatever scene was hit, since the
	 * scene only chose which xlet queue carries the event.
	 */
	private static class BDJMouseEventObject implements BDJUserEventObject{		
		public BDJMouseEventObject(HScene scene, MouseEvent evt){
			m_hscene = scene;
			m_event = evt;
		}
		public void callEvent() {
			BDRootScene.getRootScene().dispatchEvent(m_event);			
		}
		
		MouseEvent m_event;
		HScene m_hscene;
	}
	/**
	 * Inner, non-static class so that callEvent can reach sendMessageImp on the enclosing
	 * EventManager; toString lists all four arguments for tracing.
	 */
	private class BDJUOEventObject implements BDJSystemEventObject{
		public BDJUOEventObject(String message, String arg1, int arg2, int arg3)
		{
			m_message = message;
			m_arg1 = arg1;
			m_arg2 = arg2;
			m_arg3 = arg3;
		}
		public void callEvent() {
			//ignore the sendMessage return value
			if(0 != sendMessageImp(m_message, m_arg1, m_arg2, m_arg3)){}	
		}	
		
		public String toString(){
			return "com.cl.bdj.event.EventManager$BDJUOEventObject( "+
			        m_message+", "+m_arg1+", "+m_arg2+", "+m_arg3+" )";		}

		private String m_message;
		private String m_arg1;
		private int m_arg2;
		private int m_arg3;
	}
	//retrieve this instance
	public static EventManager getInstance(){
		// The lock makes concurrent first calls create only one instance.
		synchronized(InstanceLock){
			if(null == s_instance){
				s_instance = new EventManager();
			}
		}
		return s_instance;
	}

	public void processKeyEvent(Component source, UserEvent event){
		// Only key-family events are accepted; any other family fails the assertion and returns
		// with nothing dispatched.
		if(event.getFamily() != UserEvent.UEF_KEY_EVENT){
			BDJAssert.doAssert( false, "unknown UserEvent family" );
			return;
		}
		int id = event.getType();
		int keyCode = event.getCode(); 
		char keyChar = event.getKeyChar();
		// The HKeyEvent copies type, time, modifiers, code and char from the UserEvent but names
		// the target component as its source.
		HKeyEvent evt = new HKeyEvent( source, id, event.getWhen(), event.getModifiers(), keyCode, keyChar );
		// HComponent is tested first, so a source that is both takes that path; plain AWT
		// components go through dispatchEvent instead.
		if(source instanceof HComponent)
			((HComponent)source).processHEvent(evt);
		else if(source instanceof HContainer)
			((HContainer)source).processHEvent(evt);
		else {
			if(RegistryHelper.isTraceKeyEvent()){
				CUtil.outputDebugString("[EventManager.processKeyEvent()]\tAwt dispatch event\n");				
			}
			source.dispatchEvent( evt );
		}
		// processHEvent bypasses the toolkit's AWTEventListener, so the scene's shortcuts are
		// looked up here.
		if(source instanceof HComponent || source instanceof HContainer)
			BDRootScene.getRootScene().eventDispatched(evt);
		//process navigation
		if(id == KeyEvent.KEY_PRESSED){
			processNavigationEvent(source, keyCode);
		}
	}
	
	public void processNavigationEvent(Component source, int keyCode){
		if(source == null) return;
		// The focus moves along the source's move map; keys without a target leave it in place.
		if(source instanceof HNavigable){
			// A key with no mapped target, or a target that is not a Component, leaves focus where
			// it is.
			HNavigable next = ((HNavigable)source).getMove(keyCode);
			if(next instanceof Component)
				((Component)next).requestFocus();
		}
	}
	/**
	 * Returns true only for HActionable sources, after they receive ACTION_PERFORMED carrying
	 * their own action command; for anything else nothing is sent.
	 */
	public boolean processActionEvent(Component source){
		boolean ret = false;
		if(source instanceof HActionable){
			HActionable comp = (HActionable)source;
			HActionEvent evt = new HActionEvent(comp, HActionEvent.ACTION_PERFORMED, comp.getActionCommand() );
			comp.processHActionEvent(evt);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * An HVisible that is not HNavigable is rejected; other non-HNavigable values, null included,
	 * are stored without focus events. For an HNavigable change the old holder gets FOCUS_LOST
	 * first, only if it is HNavigable and different, then the new one gets FOCUS_GAINED. Setting
	 * the same component again sends nothing.
	 */
	public void setFocusedComponent(Component comp){
		boolean isHNav = comp instanceof HNavigable;
		boolean isHVisible = comp instanceof HVisible;
		if(!isHNav){
			if(isHVisible){
				throw new IllegalArgumentException("component does not have HNavigable interface");
			}
			if(s_focusedComponent != comp){ 
				s_focusedComponent = comp;
			}
			return;
		}
		if( s_focusedComponent != comp){
			Component oldFocus = s_focusedComponent;
			// With no previous focus the FOCUS_LOST event is built on comp itself but not sent,
			// so comp receives gained only.
			if(oldFocus == null) oldFocus = comp;
			s_focusedComponent = comp;
			HNavigable hcomp = (HNavigable)comp;
			HFocusEvent lostEvt = new HFocusEvent( oldFocus, HFocusEvent.FOCUS_LOST );
			HFocusEvent gainEvt = new HFocusEvent( comp, HFocusEvent.FOCUS_GAINED );
			if(oldFocus != comp && oldFocus instanceof HNavigable)
				((HNavigable)oldFocus).processHFocusEvent(lostEvt);
			hcomp.processHFocusEvent(gainEvt);	
		}
	}
	
	/**
	 * The root scene's focus owner wins whenever it differs from the tracked component; only when
	 * both agree is the tracked value checked and returned. With no root scene the result is null.
	 */
	public Component getFocusedComponent(){
		if(BDRootScene.getRootScene() == null) return null;
		Component currFocus = BDRootScene.getRootScene().getFocusOwner();
		if(currFocus != s_focusedComponent) return currFocus;
		if(s_focusedComponent==null) return null;
		boolean isHNav = s_focusedComponent instanceof HNavigable;
		boolean isHVisible = s_focusedComponent instanceof HVisible;
		if(!isHNav){
			if(isHVisible){
				throw new IllegalArgumentException("component does not have HNavigable interface");
			}
		}
		return s_focusedComponent;		
	}
	private void postMouseEvent(HScene hscene, MouseEvent event){
		MainXletContext context = HPrivateInterface.getHSceneXletContext(hscene);		
		BDJMouseEventObject event_obj = new BDJMouseEventObject(hscene, event);
		context.getAWTEventQueue().postEvent(event_obj);
	}	
	/**
	 * Returns 0 for success, -1 for failure. Key messages take the first character of arg1 as the
	 * key char, so an empty arg1 throws StringIndexOutOfBoundsException; -1 means the DVB event
	 * manager did not process the key.
	 */
	public int sendMessageHelper(String message, String arg1, int arg2, int arg3)
	{
		if( message.equals("KEYCHAR") || message.equals("KEYDOWN") || message.equals("KEYUP")){
			if(org.dvb.event.EventManager.getInstance().processKeyEvent(message, arg1.charAt(0), arg2)){
				return 0;
			}
			return -1;
		}
		if( message.equals("MOUSE DOWN") || message.equals("MOUSE UP") )
		{
			return sendMessageImp(message, arg1, arg2, arg3);
		}
		
		// Every other message, MOUSE MOVE included, runs later through sendMessageImp; its result
		// is lost and this call reports 0.
		BDJEventQueue.postSystemEvent(new BDJUOEventObject(message, arg1, arg2, arg3));	
		return 0;
	}
	public int sendMessageImp(String message, String arg1, int arg2, int arg3){
		// Before the root scene is ready every message is dropped yet reported as success.
		if( !BDRootScene.isRootSceneReady() ) return 0;

		if( message.equals("MOUSE MOVE") || message.equals("MOUSE DOWN") || message.equals("MOUSE UP") )
		{
			int mouseX = arg2;
			int mouseY = arg3;
			long when = System.currentTimeMillis();			
			HScene hscene = getCorrespondingHSceneByPosition(mouseX, mouseY);
			// A point outside every visible scene gives -1 and posts no event.
			if(null == hscene){
				return -1;
			}
			// Java SE's dispatcher needs the button of a press, release or click, and the button's
			// down mask on a press, to find the component under the pointer.
			if( message.equals("MOUSE MOVE")){
				MouseEvent evt = new MouseEvent(BDRootScene.getRootScene(), MouseEvent.MOUSE_MOVED, when, 0, mouseX, mouseY, 1, false);			
				postMouseEvent(hscene, evt);			
			}else if(message.equals("MOUSE DOWN")){
				MouseEvent evt1 = new MouseEvent(BDRootScene.getRootScene(), MouseEvent.MOUSE_PRESSED, when, MouseEvent.BUTTON1_DOWN_MASK, mouseX, mouseY, 1, false, MouseEvent.BUTTON1);
				postMouseEvent(hscene, evt1);			
			}else if(message.equals("MOUSE UP")){
				// A release is followed by a click at the same point and time, so each MOUSE UP
				// puts two events on the queue.
				MouseEvent evt2 = new MouseEvent(BDRootScene.getRootScene(), MouseEvent.MOUSE_RELEASED, when, 0, mouseX, mouseY, 1, false, MouseEvent.BUTTON1);
				postMouseEvent(hscene, evt2);
				MouseEvent evt3 = new MouseEvent(BDRootScene.getRootScene(), MouseEvent.MOUSE_CLICKED, when, 0, mouseX, mouseY, 1, false, MouseEvent.BUTTON1);
				postMouseEvent(hscene, evt3);	
			}
		}
		return 0;
	}
	/**
	 * Returns the first visible HScene in the root scene's child order whose bounds hold the
	 * point, with both edges included. For example, a scene at (0,0) sized 1920x1080 matches
	 * (1920,1080) as well as (0,0). Children that are not HScenes are logged and skipped.
	 */
	private HScene getCorrespondingHSceneByPosition(int x, int y){
		Component[] comps = BDRootScene.getRootScene().getComponents();
		int i=0;
		for(i=0;i<comps.length;i++){
			if(comps[i]instanceof HScene){
			HScene hscene = (HScene)comps[i];
			if(hscene.isVisible()){
				int hscene_x1 = hscene.getX();
				int hscene_y1 = hscene.getY();
				int hscene_x2 = hscene_x1+hscene.getWidth();
				int hscene_y2 = hscene_y1+hscene.getHeight();
				if( hscene_x1<=x && hscene_y1<=y && hscene_x2>=x && hscene_y2>=y ) {
					return hscene;
				}
			}
			}else{
				BDJTrace.error("component in root scene is not an HScene!!");
			}
		}
		return null;
	}
}
