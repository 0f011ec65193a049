/*
 * It shows the default scene and registers a user event listener for key 1, and nothing listens to
 * the mouse until such an event arrives. Each delivered key event builds one adapter and adds it
 * to the scene as both mouse listener and motion listener. Moves, presses, releases and clicks all
 * go through mousePressed, so the log tells them apart only by event id and coordinates.
 */
package mouse;

import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.dvb.event.EventManager;
import org.dvb.event.UserEvent;
import org.dvb.event.UserEventListener;
import org.dvb.event.UserEventRepository;
import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;

import testsupport.Probe;

/** A scene at (100,100) 400x300 that starts listening to the mouse when key 1 comes. */
public class MouseXlet implements Xlet {
	public void initXlet(XletContext context) {
	}

	public void startXlet() {
		final HScene scene = HSceneFactory.getInstance().getDefaultHScene();
		scene.setBounds(100, 100, 400, 300);
		scene.show();
		UserEventRepository one = new UserEventRepository("one");
		one.addKey(KeyEvent.VK_1);
		// Each delivered event adds another adapter. Later mouse events are therefore logged once
		// for each adapter attached.
		EventManager.getInstance().addUserEventListener(new UserEventListener() {
			public void userEventReceived(UserEvent e) {
				MouseAdapter mouse = new MouseAdapter() {
					public void mouseMoved(MouseEvent e) {
						// Moves are routed through mousePressed, so they log in the same format
						// with their own event id.
						mousePressed(e);
					}

					public void mousePressed(MouseEvent e) {
						Probe.log("mouse " + e.getID() + " " + e.getX() + " " + e.getY());
					}

					public void mouseReleased(MouseEvent e) {
						mousePressed(e);
					}

					public void mouseClicked(MouseEvent e) {
						mousePressed(e);
					}
				};
				scene.addMouseListener(mouse);
				scene.addMouseMotionListener(mouse);
				Probe.log("listening");
			}
		}, one);
		Probe.log("started");
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
