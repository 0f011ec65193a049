package com.cl.bdj.event;

/**
 * An event that may be folded into the last queued one instead of being queued itself.
 */
public interface BDJEventMergeable extends BDJEventObject
{
	/**
	 * Returns true when the later event has been folded into this one.
	 */
	boolean merge(BDJEventMergeable later);
}
