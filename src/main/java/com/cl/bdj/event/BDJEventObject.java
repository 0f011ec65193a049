package com.cl.bdj.event;

/**
 * Work item posted to a BDJEventQueue; it is merged only if it is also BDJEventMergeable.
 */
public interface BDJEventObject
{
	/**
	 * This method is called from within the event queue.
	 */
	void callEvent();
}
