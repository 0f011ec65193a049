/*
 * It registers itself for disc status and BD+ status events and logs each one with its application
 * id. Each log line also says whether the callback ran in the thread group that startXlet ran in.
 * m_group is captured before either listener is added, so every callback compares against that
 * group.
 */
package note;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.bdplus.Status;
import org.bluray.bdplus.StatusListener;
import org.bluray.ti.DiscManager;
import org.bluray.ti.DiscStatusEvent;
import org.bluray.ti.DiscStatusListener;

import testsupport.Probe;

/** Listens for disc status and BD+ status; reports each with whether it came on its own threads. */
public class NoteXlet implements Xlet, DiscStatusListener, StatusListener {
	private String m_id;
	private ThreadGroup m_group;

	public void initXlet(XletContext context) {
		m_id = (String) context.getXletProperty("dvb.app.id");
	}

	public void startXlet() {
		m_group = Thread.currentThread().getThreadGroup();
		DiscManager.getDiscManager().addDiscStatusEventListener(this);
		Status.getInstance().addListener(this);
		Probe.log("listening " + m_id);
	}

	public void receiveDiscStatus(DiscStatusEvent event) {
		// The boolean is true only when this callback runs in the same thread group that ran
		// startXlet.
		Probe.log("disc " + event.getStatus() + " " + m_id + " " + (Thread.currentThread().getThreadGroup() == m_group));
	}

	public void receive(int status) {
		Probe.log("bdplus " + status + " " + m_id + " " + (Thread.currentThread().getThreadGroup() == m_group));
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
