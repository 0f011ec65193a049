package life;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;
import javax.tv.xlet.XletStateChangeException;

import testsupport.Probe;

/** Reports each step of its life, with its application id and thread group. */
public class LifeXlet implements Xlet {
	private String m_id;

	public void initXlet(XletContext context) throws XletStateChangeException {
		m_id = (String) context.getXletProperty("dvb.app.id");
		Probe.log("init " + m_id + " " + Thread.currentThread().getThreadGroup().getName()
				+ " " + getClass().getClassLoader().getClass().getSimpleName());
	}

	public void startXlet() throws XletStateChangeException {
		Probe.log("start " + m_id);
	}

	public void pauseXlet() {
		Probe.log("pause " + m_id);
	}

	public void destroyXlet(boolean unconditional) throws XletStateChangeException {
		Probe.log("destroy " + m_id + " " + unconditional);
	}
}
