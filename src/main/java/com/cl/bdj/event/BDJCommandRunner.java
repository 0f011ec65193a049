package com.cl.bdj.event;

import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.util.BDJAssert;
import com.cl.bdj.util.BDJTrace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs one command at a time on the thread that calls run(). sendCommand hands a command over, and
 * run executes it and then clears it so the next one can be sent.
 */
public class BDJCommandRunner implements Runnable
{
	private BDJCommand m_currentCommand = null;
	private boolean m_exited = false;
	// when m_isActive is set to false, the runner loop stops
	private boolean m_isActive = true;
	private final String m_Name;
	private final String m_Owner;
	private final RequestSync m_readyToProcessNext = new RequestSync();
	private final RequestSync m_requestProcessing = new RequestSync();
	// when m_Terminate is set to true, the implementation should shutdown the runner
	private boolean m_Terminate = false;
	private final BDJCommandRunnerWatch m_Watcher;

	public BDJCommandRunner(final String owner, final String name)
	{
		// Name and owner are assigned before the watcher is built because its thread name comes
		// from toString().
		m_Owner = owner;
		m_Name = name;
		if(RegistryHelper.isDebugLogEnabled())
		{
			m_Watcher = new BDJCommandRunnerWatch("ToWatch:" + this);
		}
		else
		{
			m_Watcher = null;
		}
	}

	/**
	 * Destroy the runner.
	 */
	public void forceExit(final int timeout)
	{
		if(!m_isActive)
		{
			// already stopped
			BDJTrace.trace("the command runner has already stopped");
			return;
		}

		// The timeout is split between two waits. A result of 0 is raised to 1 because a zero wait
		// means waiting forever; for example, timeout 1 gives 1 ms per wait.
		int waitTime = timeout / 2;
		if(waitTime == 0) waitTime = 1;
		// Set first so that sendCommand rejects every command except a TerminateCommand from here
		// on.
		m_Terminate = true;

		BDJCommand exitCommand = new TerminateCommand();

		// if there's a command being processed, then do not send the next
		// command to it, send the exit command directly
		if(null != m_currentCommand)
		{
			synchronized(exitCommand)
			{
				try
				{
					// Nothing notifies this object, so this is a timed pause that gives the
					// running command up to waitTime ms to finish.
					exitCommand.wait(waitTime);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			// it does not matter whether we can get the request sync or not
			m_requestProcessing.reset();
		}

		if(!sendCommand(new TerminateCommand(), waitTime))
		{
			BDJTrace.error("sendCommand failed");
		}
		else
		{

			// we won't send exit command to the runner when it is executing the last command, so wait
			// until it exits
			waitForCompletion(waitTime);
		}
		m_isActive = false;
		// wakes a runner that went back to wait after its last command, so it sees m_isActive
		m_readyToProcessNext.set();
		if(!m_exited)
		{
			BDJTrace.trace("the runner: " + this + " was not stopped");
		}
	}

	public void run()
	{
		while(m_isActive)
		{
			try
			{
				m_readyToProcessNext.waitReset(0 /* wait forever */);
				// A TerminateCommand, or a wake-up after forceExit, ends the loop without executing;
				// the finally block still clears the command and resets m_requestProcessing.
				if(!m_isActive || m_currentCommand instanceof TerminateCommand) break;
				m_currentCommand.execute();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Clearing the command is what lets sendCommand accept the next one, and it
				// happens even when execute throws.
				if(null != m_Watcher) m_Watcher.removeWatch(m_currentCommand);
				m_currentCommand = null;
				m_requestProcessing.reset();
			}
		}

		m_exited = true;
		if(null != m_Watcher) m_Watcher.exit();
	}

	public synchronized boolean sendCommand(final BDJCommand command, final int timeout)
	{
		BDJAssert.doAssert(m_isActive, "the command runner has been destroyed.");
		if(m_Terminate && !(command instanceof TerminateCommand))
		{
			BDJTrace.info("Currently termination is processing, so reject this command");
			return false;
		}

		m_requestProcessing.waitSet(timeout);
		// Still set when the previous command outlasted the timeout; the new command is refused
		// rather than overwriting it.
		if(null != m_currentCommand)
		{
			BDJTrace.error("current command is not null: " + m_currentCommand);
			return false;
		}
		if(null != m_Watcher) m_Watcher.addWatch(command);
		m_currentCommand = command;
		m_readyToProcessNext.set();
		return true;
	}

	public String toString()
	{
		return "BDJCommandRunner" + ":Name<" + m_Name + ">,Owner<" + m_Owner + ">";
	}

	public synchronized boolean waitForCompletion(final int timeout)
	{
		m_requestProcessing.waitForState(false, timeout);
		// True only once the running command has cleared the processing state in run().
		final boolean fResult = !m_requestProcessing.getState();
		if(fResult == false)
		{
			BDJTrace.trace("wait the command: " + m_currentCommand + " timed out");
		}
		return fResult;
	}

	private static class TerminateCommand implements BDJCommand
	{
		public void execute()
		{
		}
	}

	/**
	 * Debug-only monitor that logs commands still unfinished after repeated checks.
	 */
	private final class BDJCommandRunnerWatch implements Runnable
	{
		private boolean m_toWatch = false;
		private ArrayList m_toWatchList = new ArrayList();
		// key is the command object
		// value is the count of check it has ever gone through
		private Map m_watchData = new HashMap();

		public BDJCommandRunnerWatch(final String name)
		{
			m_toWatch = RegistryHelper.isDebugLogEnabled();
			if(true == m_toWatch)
			{
				(new Thread(this, name)).start();
			}
		}

		public void addWatch(final BDJCommand command)
		{
			synchronized(m_toWatchList)
			{
				if(-1 == m_toWatchList.indexOf(command))
				{
					m_toWatchList.add(command);
					m_watchData.put(command, new Integer(0));
				}
			}
		}

		public void exit()
		{
			m_toWatch = false;
			synchronized(this)
			{
				notifyAll();
			}
			m_toWatchList.clear();
		}

		public void removeWatch(final BDJCommand command)
		{
			synchronized(m_toWatchList)
			{
				if(-1 != m_toWatchList.indexOf(command))
				{
					m_toWatchList.remove(command);
					m_watchData.remove(command);
				}
			}
		}

		public void run()
		{
			while(m_toWatch)
			{
				synchronized(this)
				{
					check();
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

		private void check()
		{
			synchronized(m_toWatchList)
			{
				for(int i = 0; i < m_toWatchList.size(); i++)
				{
					int count = ((Integer) m_watchData.get(m_toWatchList.get(i))).intValue();
					// Checks run every 3 s and each count starts at 0, so a command is reported
					// from the fifth check on.
					if(count > 3)
					{
						BDJTrace.info(m_toWatchList.get(i) + " has been blocked, block count=" + count);
					}
					m_watchData.put(m_toWatchList.get(i), new Integer(count + 1));
				}
			}
		}
	}
}
