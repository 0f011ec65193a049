/*
 * Runs posted events one at a time, in posting order, on a thread that the constructor starts. A
 * poster adds a ticket under m_queueLock and then releases m_semaphore once. The thread acquires
 * the semaphore, removes the head ticket and calls callEvent, marking the ticket started before
 * the call and finished after it. A mergeable event can be folded into the last waiting ticket
 * instead of being queued. m_startedID, m_finishedID and m_handling let another thread see which
 * event is running.
 */
package com.cl.bdj.event;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.main.SystemContext;
import com.cl.bdj.util.BDJAssert;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.Semaphore;

import java.util.LinkedList;

public class BDJEventQueue implements Runnable
{
	private static final boolean TRACE_EVENT = false;

	/**
	 * Next ID to hand out. IDs rise from 0 in posting order, and an event merged into an existing
	 * ticket takes no ID.
	 */
	private int m_eventID = 0;
	private LinkedList m_queue = new LinkedList();
	private Thread m_thread;
	private Semaphore m_semaphore = new Semaphore();
	private Object m_queueLock = new Object();
	private int m_debugAddCount = 0;
	private int m_debugExecuteCount = 0;
	private MainXletContext m_context = null;
	private BDJEventObject m_handling;
	/**
	 * Both start at -1, so they match before any event runs; they differ only while an event is
	 * being handled.
	 */
	private int m_startedID = -1;
	private int m_finishedID = -1;

	public BDJEventTicket postEvent(final BDJUserEventObject event)
	{
		return postEventImp(event);
	}

	public static BDJEventTicket postEventToCurrentContext(final BDJUserEventObject event)
	{
		final MainXletContext context = MainXletContext.getCurrentContext();

		if(context != null)
			return context.getEventQueue().postEventImp(event);
		else
		{
			BDJAssert.doAssert(false, "can not get the context");
			return null;
		}
	}

	public static BDJEventTicket postSystemEvent(final BDJSystemEventObject event)
	{
		final BDJEventQueue queue = SystemContext.getSystemEventQueue();
		return queue.postEventImp(event);
	}

	public static BDJEventTicket postNavSystemEvent(final BDJSystemEventObject event)
	{
		final BDJEventQueue queue = SystemContext.getNavSystemEventQueue();
		return queue.postEventImp(event);
	}

	/**
	 * The terminate event is queued at the tail and is not mergeable, so events posted before it
	 * still run first.
	 */
	public void stop()
	{
		BDJTerminateEvent event = new BDJTerminateEvent();
		postEventImp(event);
	}

	public BDJEventQueue(final MainXletContext context, final ThreadGroup group, final String name)
	{
		m_context = context;
		m_thread = new Thread(group, this, name);
		m_thread.start();
	}

	private BDJEventTicket postEventImp(final BDJEventObject event)
	{
		BDJEventTicket newEventTicket = null;

		synchronized(m_queueLock)
		{
			// Only the last waiting ticket can absorb a new event, and it has not started yet,
			// because run removes a ticket before handling it. On a merge the semaphore is not
			// released, which keeps the permits equal to the queued tickets.
			if((event instanceof BDJEventMergeable) && m_queue.size() > 0)
			{
				BDJEventTicket last = (BDJEventTicket) m_queue.getLast();
				BDJEventObject obj = last.getEventObject();
				if((obj instanceof BDJEventMergeable) && ((BDJEventMergeable) obj).merge((BDJEventMergeable) event))
				{
					return last;
				}
			}
			// getEventID is called only here, under m_queueLock, which keeps each ID unique.
			newEventTicket = new BDJEventTicket(event, getEventID());
			m_queue.addLast(newEventTicket);
			m_debugAddCount++;
		}

		// release the semaphore outside the synchronized block
		m_semaphore.release();
		return newEventTicket;
	}

	private int getEventID()
	{
		int eventID = m_eventID;
		m_eventID++;
		return eventID;
	}

	public void run()
	{
		for(;;)
		{
			// block on semaphore until we have have something to process
			try
			{
				m_semaphore.acquire();
			}
			catch(InterruptedException e)
			{
				BDJAssert.doAssert(false);
				break;
			}

			Object obj;
			synchronized(m_queueLock)
			{
				// get first event node in the queue
				obj = m_queue.removeFirst();
				m_debugExecuteCount++;
			}

			if(!(obj instanceof BDJEventTicket))
			{
				BDJAssert.doAssert(false, "obj is not a BDJEventObject");
				continue;
			}
			BDJEventTicket ticket = (BDJEventTicket) obj;
			BDJEventObject event = ticket.getEventObject();

			// Events queued behind the terminate event are never handled.
			if(event instanceof BDJTerminateEvent)
			{
				event = null;
				ticket = null;
				break;
			}

			// actually handle the event, stopping the queue on ThreadDeath

			boolean guarded = true;

			// Setting m_startedID before the call and m_finishedID after it makes the two differ
			// while an event runs. For example, ticket 5 gives 5 and 4 until callEvent returns.
			m_startedID = ticket.getEventID();
			m_handling = event;
			ticket.setEventStart();
			if(guarded)
			{
				try
				{
					event.callEvent();
				}
				catch(ThreadDeath death)
				{
					BDJTrace.trace("caught ThreadDeath on event queue: " + this);
					break;
				}
				catch(Throwable exc)
				{
					exc.printStackTrace();
				}
			}
			else
			{
				event.callEvent();
			}
			m_finishedID = ticket.getEventID();
			ticket.setEventFinished();
			m_handling = null;
		}
	}

	public int getLastStartedID()
	{
		return m_startedID;
	}

	public int getLastFinishedID()
	{
		return m_finishedID;
	}

	public BDJEventObject getHandlingEvent()
	{
		return m_handling;
	}

	public String toString()
	{
		return "com.cl.bdj.main.BDJEventQueue( " + m_thread.getName() + ", " + m_context + " )";
	}

	/**
	 * a snapshot of the tickets currently waiting in the queue
	 */
	public BDJEventTicket[] getQueueTickets()
	{
		synchronized(m_queueLock)
		{
			// The copy leaves out the event being handled, since run has already removed it.
			return (BDJEventTicket[]) m_queue.toArray(new BDJEventTicket[m_queue.size()]);
		}
	}

	private static class BDJTerminateEvent implements BDJEventObject
	{
		public void callEvent()
		{
		}
	}
}
