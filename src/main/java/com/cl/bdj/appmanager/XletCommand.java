/*
 * Abstract base for BDJCommands acting on one XletRunnerContext, recording the state the
 * transition starts from, the notify info and a name. Subclasses supply execute, and toString
 * formats all four fields for traces.
 */
package com.cl.bdj.appmanager;

import com.cl.bdj.event.BDJCommand;

abstract class XletCommand
      implements BDJCommand
{
	protected final XletRunnerContext m_context;
	protected final int m_fromState;
	protected final BDJAppNotifyInfo m_notifyInfo;
	protected final String m_Name;

	public XletCommand(XletRunnerContext context, int fromState, BDJAppNotifyInfo notifyInfo, String name)
	{
	    m_context = context;
	    m_fromState = fromState;
	    m_notifyInfo = notifyInfo;
	    m_Name = name;
	  }

	  public abstract void execute();

	  public String toString()
	  {
	    StringBuffer sb = new StringBuffer();
	    sb.append(m_Name);
	    sb.append(":");
	    sb.append(m_context);
	    sb.append(",fromState<");
	    sb.append(m_fromState);
	    sb.append(">,");
	    sb.append(m_notifyInfo);
	    return sb.toString();
	  }


}
