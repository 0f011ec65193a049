package com.cl.bdj.event;

/**
 * An event for the system (or navigator) event queue.
 */
public interface BDJSystemEventObject extends BDJEventObject
{
}
