/*
 * Keeps each registered event listener paired with the Xlet context that was current when it
 * registered, and fans events out to those listeners. process takes a snapshot of the listeners
 * and, for each one whose context is still live, posts a wrapper event to that context's event
 * queue. When the queue runs the wrapper's callEvent, it calls the subclass's iterate with the
 * listener and event. Listener code is therefore reached through its own context's queue, not
 * called directly by process.
 */
package com.cl.bdj.util;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.event.BDJEventQueue;
import com.cl.bdj.event.BDJUserEventObject;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

/**
 * this is an helper container class, manage a listener element list
 */
public abstract class BDJListenerContainer {
	/**
	 * The listener object is the key, so registering the same listener again replaces its stored
	 * context.
	 */
	private final Map m_eventListenerMap = new HashMap();//key is listener object, value is MainXletContext object
	
	/**
	 * A listener put with no current context is not stored, so it never receives events.
	 */
	public synchronized void put(EventListener oListener){
		final MainXletContext oCurrentContext = MainXletContext.getCurrentContext();
		if(oCurrentContext == null){
			BDJAssert.doAssert(false, "it's in the wrong context");
			return;
		}
		
		this.m_eventListenerMap.put(oListener, oCurrentContext);
	}
	
	public synchronized void remove(EventListener oListener){
		this.m_eventListenerMap.remove(oListener);
	}
	
	/**
	 * box all listener object 
	 */
	public Object[] getEventListeners(){
		return this.m_eventListenerMap.keySet().toArray();
	}

	/**
	 * Logs errors but does not throw; an unknown listener yields null, which process skips like a
	 * disposed context.
	 */
	public MainXletContext getListenerContext(Object oObject){
		if (!(oObject instanceof EventListener)){
			BDJTrace.error("the parameter is not an EventListener");
		}
		
		final MainXletContext oListenerContext = (MainXletContext)this.m_eventListenerMap.get(oObject);
		if (oListenerContext == null){
			BDJTrace.error("cannot get the MainXletContext corresponding to this listener");
		}
		
		return oListenerContext;
	}

	public int size(){
		return this.m_eventListenerMap.size();
	}
	
	public synchronized void process(Object oObject){
		if (this.m_eventListenerMap.size() == 0) return;
		
		// The loop walks an array copy of the keys, not the map itself.
		final Object[] oListeners = this.getEventListeners();
		for(int ii = 0; ii < oListeners.length; ++ii){
			if ( !(oListeners[ii] instanceof EventListener) ){
				BDJTrace.error("the object: " + oListeners[ii] + " is not an EventListener");
				continue;
			}
			
			// get the listener context
			final EventListener oListener = (EventListener)oListeners[ii];
			final MainXletContext oListenerContext = this.getListenerContext(oListener);
			if (null == oListenerContext || oListenerContext.isDisposed()){ 
				BDJTrace.trace("the Xlet context: " + oListenerContext + "was disposed");
				continue;
			}
			
			// Captures the listener and event so that iterate can be called later, when the queue
			// runs this wrapper.
			final BDJHandleListenerEvent oEvent = new BDJHandleListenerEvent(oListener, oObject);
			final BDJEventQueue oXletEventQueue = oListenerContext.getEventQueue();
			if ( oXletEventQueue != null ) {
				oXletEventQueue.postEvent(oEvent);
			}else{
				BDJTrace.trace("Xlet context: " + oListenerContext + "was disposed, can't post event");
			}
		}
	}

	/**
	 * call the listens passed in the related context to handle the event
	 * 
	 * 
	 * @param oListener
	 *            listener object
	 * @param objEvent
	 *            event object
	 */
	public abstract void iterate(EventListener oListener, Object objEvent);
	
	private class BDJHandleListenerEvent implements BDJUserEventObject {
		private final EventListener m_listener;
		private final Object m_event;

		public BDJHandleListenerEvent(EventListener oListener, Object oEvent) {
			m_listener = oListener;
			m_event = oEvent;
		}

		public void callEvent() {
			// Calls back into the enclosing container, so each subclass decides how a listener
			// handles the event.
			BDJListenerContainer.this.iterate(m_listener, m_event);
		}
		
		public String toString(){
			return "com.cl.bdj.util.BDJListenerContainer$BDJHandleListenerEvent( " + this.m_listener + ", " + this.m_event + " )";
		}
	}
}
