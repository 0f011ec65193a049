/*
 * Tracks one queued event with its ID and two flags, started and finished, each guarded by its own
 * lock. The queue thread sets them in order, and other threads block in the matching wait method
 * until the flag becomes true.
 */
package com.cl.bdj.event;

import com.cl.bdj.util.BDJTrace;

public class BDJEventTicket
{
	private final BDJEventObject m_eventObj;
	private final int m_eventID;
	private boolean m_finished = false;
	private boolean m_started = false;
	private final Object m_ticketLock = new Object();
	private final Object m_ticketStartLock = new Object();

	/**
	 * The constructor is package-private, so only code in this package creates tickets, with IDs
	 * taken from the queue.
	 */
	BDJEventTicket(final BDJEventObject obj, final int eventID)
	{
		m_eventObj = obj;
		m_eventID = eventID;
	}

	public int getEventID()
	{
		return m_eventID;
	}

	public BDJEventObject getEventObject()
	{
		return m_eventObj;
	}

	public boolean isEventFinished()
	{
		return m_finished;
	}

	public void waitForEventFinish()
	{
		synchronized(m_ticketLock)
		{
			while(false == m_finished)
			{
				try
				{
					m_ticketLock.wait();
				}
				catch(InterruptedException e)
				{
					BDJTrace.error(e.getMessage());
				}
			}
		}
		BDJTrace.info(toString() + " finished");
	}

	public void setEventFinished()
	{
		synchronized(m_ticketLock)
		{
			m_finished = true;
			m_ticketLock.notifyAll();
		}
	}

	public void waitForEventStart()
	{
		synchronized(m_ticketStartLock)
		{
			while(false == m_started)
			{
				try
				{
					m_ticketStartLock.wait();
				}
				catch(InterruptedException e)
				{
					BDJTrace.error(e.getMessage());
				}
			}
		}
		BDJTrace.info("[Start]" + " process event " + toString());
	}

	public void setEventStart()
	{
		synchronized(m_ticketStartLock)
		{
			m_started = true;
			m_ticketStartLock.notifyAll();
		}
	}
}
