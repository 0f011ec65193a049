/*
 * Lets native code schedule a call back into itself: addEvent wraps a native pointer in an event
 * posted on the navigation system event queue, and when that event runs it hands the pointer to
 * pCallbackC under the native lock.
 */
package com.cl.bdj.helper;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.event.BDJEventQueue;
import com.cl.bdj.event.BDJSystemEventObject;
import com.cl.bdj.main.SystemContext;

public final class BDJEventHelper {
	private BDJEventHelper(){};
	
	private static native void pCallbackC(long context_id, long cPtr);
	public static void addEvent(long cPtr, String hint){
		BDJCallbackCEvent evt = new BDJCallbackCEvent(cPtr, hint);
		// If the queue is not ready the event is dropped, and pCallbackC never runs for that
		// pointer.
		if( SystemContext.isNavSystemEventQueueReady() ){
			BDJEventQueue.postNavSystemEvent(evt);
		}
	}
	
	private static class BDJCallbackCEvent implements BDJSystemEventObject{
		public BDJCallbackCEvent(long cPtr, String hint){
			m_cPtr = cPtr;
			m_hint = hint;
		}

		public void callEvent() {
			long contextId = MainXletContext.getNativeContextID();
			synchronized(MainXletContext.getNativeLock()){
				pCallbackC(contextId, m_cPtr);
			}
		}
		
		/**
		 * Only the hint is shown, which identifies the callback in traces without the pointer
		 * value.
		 */
		public String toString(){
			return "com.cl.bdj.helper.BDJEventHelper$BDJCallbackCEvent( "+
			        m_hint+" )";
		}
		
		private long m_cPtr;
		private String m_hint;		
	}
}
