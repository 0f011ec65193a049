package com.cl.bdj.event;

/**
 * A boolean state that threads can wait on. It waits on its own monitor, so callers may hold
 * other locks. A timeout of 0 means wait forever.
 */
public class RequestSync
{
	private boolean m_state = false;

	public synchronized boolean getState()
	{
		return m_state;
	}

	public synchronized void set()
	{
		m_state = true;
		notifyAll();
	}

	public synchronized void reset()
	{
		m_state = false;
		notifyAll();
	}

	/**
	 * Waits until the state is set, then clears it. On timeout the state is left alone.
	 */
	public synchronized void waitReset(final int timeout)
	{
		if(waitFor(true, timeout))
		{
			m_state = false;
			notifyAll();
		}
	}

	/**
	 * Waits until the state is clear, then sets it. On timeout the state is left alone.
	 */
	public synchronized void waitSet(final int timeout)
	{
		if(waitFor(false, timeout))
		{
			m_state = true;
			notifyAll();
		}
	}

	public synchronized void waitForState(final boolean state, final int timeout)
	{
		waitFor(state, timeout);
	}

	private boolean waitFor(final boolean state, final int timeout)
	{
		final long end = System.currentTimeMillis() + timeout;
		boolean interrupted = false;
		boolean reached = true;
		while(m_state != state)
		{
			long left = end - System.currentTimeMillis();
			if(timeout != 0 && left <= 0)
			{
				reached = false;
				break;
			}
			try
			{
				wait(timeout == 0 ? 0 : left);
			}
			catch(InterruptedException e)
			{
				// keep waiting; the interrupt is restored on return
				interrupted = true;
			}
		}
		if(interrupted) Thread.currentThread().interrupt();
		return reached;
	}
}
