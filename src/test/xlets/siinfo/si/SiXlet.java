/*
 * Starts SIManager lookups and logs what each one returns. startXlet creates the SIManager, logs
 * counts from two filterServices calls and one direct getService, and then sends a batch of
 * asynchronous requests. Each request gets a Req whose name starts its log lines. Answers come
 * back through Req.notifySuccess, which branches on the type of the first element; a
 * ServiceDetails answer starts a further retrieveComponents request. Cancel calls back into the
 * shared m_sim, so m_sim must be set before the requests go out, and it is.
 */
package si;

import java.text.SimpleDateFormat;

import javax.tv.service.SIManager;
import javax.tv.service.SIRequest;
import javax.tv.service.SIRequestFailureType;
import javax.tv.service.SIRequestor;
import javax.tv.service.SIRetrievable;
import javax.tv.service.Service;
import javax.tv.service.ServiceNumber;
import javax.tv.service.navigation.ServiceDetails;
import javax.tv.service.navigation.ServiceFilter;
import javax.tv.service.navigation.ServiceList;
import javax.tv.service.selection.ServiceContext;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.net.BDLocator;
import org.bluray.ti.PlayList;
import org.bluray.ti.TitleType;

import testsupport.Probe;

/**
 * Reads the disc's titles through SIManager and reports what each request answers, then how many
 * content handlers its own service context has.
 */
public class SiXlet implements Xlet {
	/**
	 * Assigned in startXlet before any request is made; Cancel.notifySuccess uses it to send its
	 * follow-up requests.
	 */
	private SIManager m_sim;
	private XletContext m_context;

	/**
	 * The name passed in starts every log line this requestor writes, so answers that arrive
	 * interleaved can be told apart.
	 */
	private class Req implements SIRequestor {
		private final String m_name;

		Req(String name) {
			m_name = name;
		}

		public void notifySuccess(SIRetrievable[] result) {
			// Only the first element decides the branch; any other type, such as the answer to
			// retrieveComponents, falls to the last branch, which logs only the array length.
			if (result[0] instanceof ServiceDetails) {
				ServiceDetails d = (ServiceDetails) result[0];
				Probe.log(m_name + " " + d.getLongName() + " " + d.getServiceType() + " "
						+ new SimpleDateFormat("yyyy/MM/dd").format(d.getUpdateTime()));
				// The cast assumes the details object also implements ServiceNumber; its number
				// names the chained requestor, so details for title 1 produce lines starting
				// "components 1".
				d.retrieveComponents(new Req("components " + ((ServiceNumber) d).getServiceNumber()));
			} else if (result[0] instanceof PlayList) {
				Probe.log(m_name + " " + ((PlayList) result[0]).getFileName() + " items "
						+ ((PlayList) result[0]).getPlayItems().length);
			} else {
				Probe.log(m_name + " " + result.length);
			}
		}

		public void notifyFailure(SIRequestFailureType reason) {
			Probe.log(m_name + " failed " + reason);
		}
	}

	/** On the queue: cancels a request before it runs, asks again, then cancels that answered request. */
	private class Cancel implements SIRequestor {
		/**
		 * Null in the Cancel made by startXlet and set in the one it makes itself; notifySuccess
		 * uses this to tell the two rounds apart.
		 */
		private SIRequest m_request;

		public void notifySuccess(SIRetrievable[] result) {
			try {
				if (null == m_request) {
					// The request is cancelled as soon as it is made, from inside this callback;
					// the boolean that cancel() returns is what gets logged.
					Probe.log("cancel " + m_sim.retrieveServiceDetails(new BDLocator("bd://1"), new Req("cancelled")).cancel());
					Cancel again = new Cancel();
					// The second Cancel keeps its own request, so that when its answer arrives it
					// calls cancel() on a request that has already been answered.
					again.m_request = m_sim.retrieveServiceDetails(new BDLocator("bd://1"), again);
				} else {
					Probe.log("cancel answered " + m_request.cancel());
				}
			} catch (Exception e) {
				Probe.log("error " + e);
			}
		}

		public void notifyFailure(SIRequestFailureType reason) {
			Probe.log("cancel failed " + reason);
		}
	}

	public void initXlet(XletContext context) {
		m_context = context;
	}

	public void startXlet() {
		try {
			m_sim = SIManager.createInstance();
			// Keeps only titles of type BDJ_INTERACTIVE; filterServices(null) on the next lines
			// counts every title.
			ServiceList bdj = m_sim.filterServices(new ServiceFilter() {
				public boolean accept(Service s) {
					return s.getServiceType() == TitleType.BDJ_INTERACTIVE;
				}
			});
			Service s = m_sim.getService(new BDLocator("bd://2"));
			// ServiceList indexes from zero, so getService(1) is the second BD-J title; with fewer
			// than two, the exception lands in the catch below.
			Probe.log("titles " + m_sim.filterServices(null).size() + " bdj " + bdj.size() + " "
					+ ((ServiceNumber) bdj.getService(1)).getServiceNumber() + " service "
					+ ((ServiceNumber) s).getServiceNumber() + " " + s.getServiceType());
			// These calls return at once; their log lines appear in whatever order the Req
			// callbacks are answered.
			m_sim.retrieveServiceDetails(new BDLocator("bd://1"), new Req("details"));
			m_sim.retrieveServiceDetails(new BDLocator("bd://2"), new Req("details"));
			m_sim.retrieveSIElement(new BDLocator("bd://1.PLAYLIST:00010"), new Req("playlist"));
			// Locators that reach below a playlist, down to an item or its streams, sit next to
			// plain titles, so each depth is answered as a success line or as "failed <reason>".
			m_sim.retrieveSIElement(new BDLocator("bd://1.PLAYLIST:00010.ITEM:0.A1:1.P:2"), new Req("tags"));
			m_sim.retrieveSIElement(new BDLocator("bd://1.PLAYLIST:00010.ITEM:5"), new Req("item 5"));
			m_sim.retrieveSIElement(new BDLocator("bd://9"), new Req("title 9"));
			m_sim.retrieveSIElement(new BDLocator("bd://3.PLAYLIST:00020"), new Req("playlist 20"));
			// When this details request succeeds, Cancel starts its two cancellation rounds.
			m_sim.retrieveServiceDetails(new BDLocator("bd://3"), new Cancel());
			// The context comes from the Xlet property; the cast assumes the value is a
			// ServiceContext.
			Probe.log("handlers " + ((ServiceContext) m_context.getXletProperty("javax.tv.xlet.service_context"))
					.getServiceContentHandlers().length);
		} catch (Exception e) {
			// Stops the steps that remain, but requests already sent still answer through their
			// requestors.
			Probe.log("error " + e);
		}
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
