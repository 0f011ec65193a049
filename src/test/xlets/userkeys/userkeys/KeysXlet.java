/*
 * Tests DVB user event reservation for keys alongside plain AWT key delivery. startXlet shows and
 * focuses a scene whose key listener logs presses, and adds a resource status listener that logs
 * each status change. It then sets up one shared reservation and two exclusive ones. listener
 * builds named UserEventListeners whose callbacks act on the name and event type. client builds
 * ResourceClients with a fixed answer to requestRelease, and repository builds one-key
 * repositories. Every key 2 request reuses the single m_two repository, both the first one in
 * startXlet and the later ones made inside callbacks.
 */
package userkeys;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.davic.resources.ResourceStatusEvent;
import org.davic.resources.ResourceStatusListener;
import org.dvb.event.EventManager;
import org.dvb.event.UserEvent;
import org.dvb.event.UserEventListener;
import org.dvb.event.UserEventRepository;
import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;

import testsupport.Probe;

/**
 * Shares key 1, holds key 2 through client A (which lets go) and key 3 as exclusive AWT keys. When
 * A's listener sees key 2 released, client B (which refuses to let go) asks for key 2, then A again.
 * When B's listener sees key 2 pressed, B lets go of it and A asks once more. The shared listener
 * removes itself when it sees a typed key.
 */
public class KeysXlet implements Xlet {
	private final EventManager m_events = EventManager.getInstance();
	/**
	 * One repository object serves every key 2 reservation, including those made inside listener
	 * callbacks.
	 */
	private final UserEventRepository m_two = repository(KeyEvent.VK_2);

	public void initXlet(XletContext context) {
	}

	public void startXlet() {
		final HScene scene = HSceneFactory.getInstance().getDefaultHScene();
		scene.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				Probe.log("awt " + e.getKeyCode());
			}
		});
		// The scene is shown and then focused, so AWT key presses reach the listener added above.
		scene.show();
		Probe.focus(scene);
		m_events.addResourceStatusEventListener(new ResourceStatusListener() {
			public void statusChanged(ResourceStatusEvent e) {
				// The source is cast to a repository and only its first user event's code is
				// logged, so the source must be a repository holding at least one event.
				Probe.log("status " + e.getClass().getSimpleName() + " "
						+ ((UserEventRepository) e.getSource()).getUserEvent()[0].getCode());
			}
		});
		UserEventRepository shared = repository(KeyEvent.VK_1);
		// The shared repository holds VK_1 and VK_3, and the char-based UserEvent added next is a
		// KEY_TYPED event for '1'; that typed event is what lets the shared listener remove
		// itself.
		shared.addKey(KeyEvent.VK_3);
		shared.addUserEvent(new UserEvent(this, UserEvent.UEF_KEY_EVENT, '1', 0L));
		m_events.addUserEventListener(listener("shared"), shared);
		// Client A answers every release request with true; each call to client() makes a new
		// client object, even when the name is the same.
		m_events.addUserEventListener(listener("A"), client("A", true), m_two);
		m_events.addExclusiveAccessToAWTEvent(client("A", true), repository(KeyEvent.VK_3));
		Probe.log("started");
	}

	private UserEventListener listener(final String name) {
		return new UserEventListener() {
			public void userEventReceived(UserEvent e) {
				// The key character is logged as an int, so a typed '1' shows as 49.
				Probe.log(name + " " + e.getType() + " " + e.getCode() + " " + (int) e.getKeyChar());
				if (name.equals("A") && e.getType() == KeyEvent.KEY_RELEASED) {
					// Both booleans are addUserEventListener's results. When B asks for the key,
					// A's client is asked and gives it up; when A asks again, B's client is asked
					// and refuses.
					Probe.log("B holds " + m_events.addUserEventListener(listener("B"), client("B", false), m_two));
					Probe.log("A holds " + m_events.addUserEventListener(listener("A"), client("A", true), m_two));
				}
				if (name.equals("shared") && e.getType() == KeyEvent.KEY_TYPED) {
					// Removes the listener from inside its own callback; this refers to the
					// anonymous listener, not the Xlet.
					m_events.removeUserEventListener(this);
					Probe.log("shared removed");
				}
				if (name.equals("B") && e.getType() == KeyEvent.KEY_PRESSED) {
					m_events.removeUserEventListener(this);
					// With B's listener removed, a new A listener and a new A client ask for key 2
					// again, and the result is logged.
					Probe.log("A holds " + m_events.addUserEventListener(listener("A"), client("A", true), m_two));
				}
			}
		};
	}

	/**
	 * release is the fixed answer to requestRelease; release() and notifyRelease() do nothing.
	 */
	private static ResourceClient client(final String name, final boolean release) {
		return new ResourceClient() {
			public boolean requestRelease(ResourceProxy proxy, Object data) {
				Probe.log(name + " asked");
				return release;
			}

			public void release(ResourceProxy proxy) {
			}

			public void notifyRelease(ResourceProxy proxy) {
			}
		};
	}

	private static UserEventRepository repository(int key) {
		// Every repository gets the same name, "keys", so the name does not tell them apart.
		UserEventRepository r = new UserEventRepository("keys");
		r.addKey(key);
		return r;
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
