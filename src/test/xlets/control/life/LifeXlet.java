/*
 * Logs "init" with its dvb.app.id, the name of the thread group it runs in and its class loader's
 * simple name, then each later lifecycle call with that id. The start event carries both the Xlet
 * arguments and the caller parameters. An argument "quit" makes startXlet call notifyDestroyed at
 * once.
 */
package life;

import java.util.Arrays;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;
import javax.tv.xlet.XletStateChangeException;

import testsupport.Probe;

/** Reports each step of its life, with its application id, arguments and thread group; "quit" ends it. */
public class LifeXlet implements Xlet {
	private XletContext m_context;
	private String m_id;

	public void initXlet(XletContext context) throws XletStateChangeException {
		m_context = context;
		m_id = (String) context.getXletProperty("dvb.app.id");
		Probe.log("init " + m_id + " " + Thread.currentThread().getThreadGroup().getName()
				+ " " + getClass().getClassLoader().getClass().getSimpleName());
	}

	public void startXlet() throws XletStateChangeException {
		String[] args = (String[]) m_context.getXletProperty("javax.tv.xlet.args");
		Probe.log("start " + m_id + " " + Arrays.toString(args)
				+ " caller " + Arrays.toString((String[]) m_context.getXletProperty("dvb.caller.parameters")));
		// The arguments property may be null, so it is checked before the search for "quit".
		if (args != null && Arrays.asList(args).contains("quit")) {
			m_context.notifyDestroyed();
		}
	}

	public void pauseXlet() {
		Probe.log("pause " + m_id);
	}

	public void destroyXlet(boolean unconditional) throws XletStateChangeException {
		Probe.log("destroy " + m_id + " " + unconditional);
	}
}
