/*
 * Exercises title and stream selection through the Xlet's own service context, with the first Xlet
 * argument choosing one of three branches. startXlet takes the context from the Xlet property;
 * m_sc is also used by the listener callback. The "streams" branch drives a JMF Player by polling
 * its state. The "select" branch registers this object as listener before starting a title, and
 * receiveServiceContextEvent answers a SelectionFailedEvent with a second selection. Exceptions in
 * either path are logged, not rethrown.
 */
package sel;

import javax.media.Controller;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.tv.locator.Locator;
import javax.tv.service.SIManager;
import javax.tv.service.selection.PresentationTerminatedEvent;
import javax.tv.service.selection.SelectionFailedEvent;
import javax.tv.service.selection.ServiceContext;
import javax.tv.service.selection.ServiceContextEvent;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.service.selection.ServiceContextListener;
import javax.tv.service.selection.ServiceMediaHandler;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.net.BDLocator;
import org.bluray.system.RegisterAccess;
import org.bluray.ti.Title;
import org.bluray.ti.selection.TitleContext;

import testsupport.Probe;

/**
 * With argument "streams": selects streams of a prefetched playlist through the title context.
 * With "select": listens to the title context, starts a title the disc lacks, then on the refusal
 * selects title 2 with playlist 12. With "stop": reports the playlist playing, then stops the title.
 * Reports what it sees.
 */
public class SelXlet implements Xlet, ServiceContextListener {
	private XletContext m_context;
	private String m_id;
	/**
	 * Set in startXlet before addListener, so every event callback finds it already assigned.
	 */
	private ServiceContext m_sc;

	public void initXlet(XletContext context) {
		m_context = context;
		m_id = (String) context.getXletProperty("dvb.app.id");
	}

	public void startXlet() {
		// No length check is made; with no arguments, args[0] throws inside the try below and is
		// logged as an error.
		String[] args = (String[]) m_context.getXletProperty("javax.tv.xlet.args");
		Probe.log("start " + m_id);
		try {
			m_sc = (ServiceContext) m_context.getXletProperty("javax.tv.xlet.service_context");
			if ("stop".equals(args[0])) {
				// The register is read before stop(), so it shows the playlist that is still
				// playing.
				Probe.log("playlist " + RegisterAccess.getInstance().getPSR(RegisterAccess.PSR_PLAYLIST_ID));
				m_sc.stop();
			} else if ("streams".equals(args[0])) {
				// createRealizedPlayer returns once the player is realized; prefetch() may return
				// before it finishes, so the state is polled.
				Player p = Manager.createRealizedPlayer(new MediaLocator("bd://1.PLAYLIST:00001"));
				p.prefetch();
				// Polls every 20 ms with no time limit; startXlet does not return until the state
				// is reached.
				while (p.getState() != Controller.Prefetched) {
					Thread.sleep(20);
				}
				// Selects streams of playlist 2 while the player holds playlist 1 in the
				// prefetched state.
				m_sc.select(new Locator[] { new BDLocator("bd://1.PLAYLIST:00002.ITEM:0.A1:2"),
						new BDLocator("bd://1.PLAYLIST:00002.ITEM:0.P:1") });
				p.start();
				while (p.getState() != Controller.Started) {
					Thread.sleep(20);
				}
				Probe.log("streams selected");
			} else if ("select".equals(args[0])) {
				// Calls Probe.await on the "streams" key with 10000 as its limit, which ties this
				// branch to the streams run.
				Probe.await("streams", 10000);
				// Logs three booleans: whether this is the factory's first context, whether it is
				// a TitleContext, and whether its first handler is a ServiceMediaHandler.
				Probe.log("context " + (m_sc == ServiceContextFactory.getInstance().getServiceContexts()[0])
						+ " " + (m_sc instanceof TitleContext) + " handler "
						+ (m_sc.getServiceContentHandlers()[0] instanceof ServiceMediaHandler));
				// Registering before start() means the events that start() causes, including a
				// refusal, reach this listener.
				m_sc.addListener(this);
				((TitleContext) m_sc).start((Title) SIManager.createInstance().getService(new BDLocator("bd://9")), false);
			}
		} catch (Exception e) {
			Probe.log("error " + e);
		}
	}

	public void receiveServiceContextEvent(ServiceContextEvent e) {
		// Every event is logged at least by its simple class name; the two typed branches add the
		// reason code.
		String name = e.getClass().getSimpleName();
		if (e instanceof SelectionFailedEvent) {
			Probe.log(name + " " + ((SelectionFailedEvent) e).getReason());
			try {
				// A new SIManager looks up the title 2 playlist 12 locator; the outcome of this
				// selection arrives here again as another event.
				m_sc.select(SIManager.createInstance().getService(new BDLocator("bd://2.PLAYLIST:00012")));
			} catch (Exception x) {
				Probe.log("error " + x);
			}
		} else if (e instanceof PresentationTerminatedEvent) {
			Probe.log(name + " " + ((PresentationTerminatedEvent) e).getReason());
		} else {
			Probe.log(name);
		}
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
		// Logged so that destruction by stop() or by a title change shows up in the trace.
		Probe.log("destroy " + m_id);
	}
}
