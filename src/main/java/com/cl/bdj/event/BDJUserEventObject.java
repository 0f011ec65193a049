package com.cl.bdj.event;

/**
 * An event for an Xlet's own event queue.
 */
public interface BDJUserEventObject extends BDJEventObject
{
}
