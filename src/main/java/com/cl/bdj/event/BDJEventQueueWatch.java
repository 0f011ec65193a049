package com.cl.bdj.event;

import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.util.BDJTrace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Watch the event queues for blocked events
 */
public class BDJEventQueueWatch implements Runnable
{
	/**
	 * When debug logging is off, run() returns at once and the thread started by the constructor
	 * ends.
	 */
	private static final boolean DEBUG = RegistryHelper.isDebugLogEnabled();
	// the count of stale items in m_watchData to reach before recreating the map
	private static final int RECREATE_THRESHOLD = 20;
	private List m_toWatchList = new LinkedList();
	// key is the BDJEventQueue object
	private Map m_watchData = new HashMap();

	/**
	 * the constructor
	 * 
	 * @param threadName
	 *          the queue watch thread name
	 */
	public BDJEventQueueWatch(final String threadName)
	{
		// begin the watch thread
		(new Thread(this, threadName)).start();
	}

	public synchronized void addWatch(final BDJEventQueue queue)
	{
		if(m_toWatchList.indexOf(queue) != -1)
		{
			BDJTrace.trace("this queue is already watched: " + queue);
			return;
		}

		m_toWatchList.add(queue);
		m_watchData.put(queue, new WatchData());
	}

	public synchronized void removeWatch(final BDJEventQueue queue)
	{
		if(m_toWatchList.indexOf(queue) == -1)
		{
			BDJTrace.trace("this queue is not watched: " + queue);
		}

		m_toWatchList.remove(queue);
		// Removed queues keep their map entries; the map is rebuilt only once more than 20 are
		// stale, e.g. 25 entries with 4 queues watched.
		if(m_watchData.size() - m_toWatchList.size() > RECREATE_THRESHOLD)
		{
			recreateWatchData();
		}
	}

	private synchronized void recreateWatchData()
	{
		Map newMap = new HashMap();
		WatchData tmp;
		BDJEventQueue queue;
		for(Iterator i = m_toWatchList.iterator(); i.hasNext();)
		{
			queue = (BDJEventQueue) i.next();
			tmp = (WatchData) m_watchData.get(queue);
			if(null == tmp)
			{
				BDJTrace.error("item not found in the WatchData map");
				tmp = new WatchData();
			}
			newMap.put(queue, tmp);
		}
		m_watchData = newMap;
	}

	private synchronized void check()
	{
		BDJEventQueue queue;
		for(Iterator i = m_toWatchList.iterator(); i.hasNext();)
		{
			queue = (BDJEventQueue) i.next();
			WatchData data = (WatchData) m_watchData.get(queue);

			int startID = queue.getLastStartedID();
			int finishID = queue.getLastFinishedID();
			boolean isBlocked = false;
			// Equal IDs mean the last started event has finished, so the queue is idle and not
			// blocked.
			if(startID != finishID)
			{
				// the queue is blocked when it is still handling the same event as on the last check
				int lastStartID = data.currentStartedID;
				// Only updated while an event is running. A blocked check needs the same started
				// ID on two checks in a row, 3 s apart.
				data.currentStartedID = startID;
				if(startID == lastStartID)
				{
					isBlocked = true;
				}
			}

			if(isBlocked)
			{
				data.blockCount++;
			}
			else
			{
				if(DEBUG)
				{
					if(data.blockCount > 3)
					{
						BDJTrace.trace(1000, "the blocked BDJEventQueue has resumed" + queue + ", blocked: " + data.blockCount
							+ " times");
					}
				}
				// Any unblocked check resets the count, so only consecutive blocked checks add up.
				data.blockCount = 0;
			}

			if(DEBUG)
			{
				// we mark the queue as blocked only when count >3, (9s)
				// if we have already reported the current event, do not report
				// them any longer
				if(data.blockCount > 3 && data.reportedEvent != data.currentStartedID)
				{
					BDJTrace.error("the BDJEventQueue was blocked for more than 9 secs: " + queue);
					BDJTrace.error("the blocked event is: " + queue.getHandlingEvent());
					BDJTrace.error("events in the queue:");
					BDJEventTicket[] array = queue.getQueueTickets();
					for(int k = 0; k < array.length; k++)
					{
						BDJTrace.error("\t" + array[k].getEventObject());
					}
					data.reportedEvent = data.currentStartedID;
				}
			}
		}
	}

	public void run()
	{
		while(DEBUG)
		{
			check();
			synchronized(this)
			{
				try
				{
					wait(3000);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private static class WatchData
	{
		public int blockCount;
		// Starts at -1 so the first check never takes a running event for one seen before.
		public int currentStartedID = -1;
		/**
		 * Starts at -1 so it matches no event ID, since IDs start at 0; this lets the first block
		 * be reported.
		 */
		public int reportedEvent = -1;
	}
}
