/*
 * Starts a worker thread on its first start only, and logs "restarted" on any later start. The
 * worker drives the app whose hex AID is its first argument through each lifecycle call, waiting
 * for every state before the next call, and then starts app 0x13. It then pauses and resumes
 * itself and ticks into the log until it is interrupted.
 */
package ctl;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;
import javax.tv.xlet.XletStateChangeException;

import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppsDatabase;
import org.dvb.application.DVBJProxy;

import testsupport.Probe;

/**
 * Drives the app named by its first argument through load, init, start, pause, resume and stop,
 * then asks itself to pause and resume; reports every state change it hears, and ticks.
 */
public class ControlXlet implements Xlet, Runnable {
	private XletContext m_context;
	private DVBJProxy m_target;
	private int m_starts;

	public void initXlet(XletContext context) throws XletStateChangeException {
		m_context = context;
	}

	public void startXlet() throws XletStateChangeException {
		// m_starts counts calls to startXlet, so a resume of this Xlet does not start a second
		// worker.
		if (m_starts++ == 0) {
			new Thread(this).start();
		} else {
			Probe.log("restarted");
		}
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}

	private AppProxy listen(int aid) {
		AppProxy proxy = AppsDatabase.getAppsDatabase().getAppProxy(new AppID(1, aid));
		// Listens for the app with organisation 1 and logs "event <aid hex> <from>><to>", adding "
		// failed" when the change failed.
		proxy.addAppStateChangeEventListener(e -> Probe.log("event " + Integer.toHexString(e.getAppID().getAID())
				+ " " + e.getFromState() + ">" + e.getToState() + (e.hasFailed() ? " failed" : "")));
		return proxy;
	}

	/**
	 * Polls up to 100 times at 50 ms, about 5 s, and returns silently on timeout, so the next step
	 * runs anyway.
	 */
	private void await(AppProxy proxy, int state) throws InterruptedException {
		for (int i = 0; i < 100 && proxy.getState() != state; i++) {
			Thread.sleep(50);
		}
	}

	public void run() {
		try {
			// The argument is parsed as hex; "14", for example, gives AID 0x14. Only
			// InterruptedException is caught, so a bad argument or a proxy of another type ends
			// the thread.
			m_target = (DVBJProxy) listen(Integer.parseInt(((String[]) m_context.getXletProperty("javax.tv.xlet.args"))[0], 16));
			m_target.load();
			Thread.sleep(300);
			m_target.init();
			await(m_target, AppProxy.PAUSED);
			m_target.start(new String[] { "by-ctl" });
			await(m_target, AppProxy.STARTED);
			m_target.pause();
			await(m_target, AppProxy.PAUSED);
			m_target.resume();
			await(m_target, AppProxy.STARTED);
			m_target.stop(true);
			await(m_target, AppProxy.NOT_LOADED);
			listen(0x13).start();
			Thread.sleep(500);
			// The Xlet's own dvb.app.id is parsed as hex too, so its own state changes are logged
			// as well.
			AppProxy self = listen(Integer.parseInt((String) m_context.getXletProperty("dvb.app.id"), 16));
			Probe.log("org " + m_context.getXletProperty("dvb.org.id"));
			m_context.notifyPaused();
			await(self, AppProxy.PAUSED);
			m_context.resumeRequest();
			// Logs "tick" every 20 ms until the thread is interrupted, which logs "interrupted".
			while (true) {
				Probe.log("tick");
				Thread.sleep(20);
			}
		} catch (InterruptedException e) {
			Probe.log("interrupted");
		}
	}
}
