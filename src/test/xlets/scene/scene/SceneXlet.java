/*
 * It builds an HScene chosen by its second argument and shows it. For "text" and "late" it adds
 * one component that draws its name in the given hex colour, and it never starts the command
 * thread. The other modes add a coloured 200x200 box and a yellow 300x300 box, log the scene's
 * bounds and font and whether it is the default scene, and then run commands on a separate thread.
 * Commands addressed to its name are awaited in order 1, 2, 3 with 60 s each, and every command
 * logs "did n", even one whose verb is unknown.
 */
package scene;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.ref.WeakReference;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;
import org.havi.ui.HSceneTemplate;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenDimension;
import org.havi.ui.HScreenPoint;

import testsupport.Probe;

/**
 * Args: name, how it gets its scene (default, full, best; text: its name in the colour and nothing else; late: see
 * paint), colour of its box. Then runs "name n verb" commands.
 */
public class SceneXlet implements Xlet {
	private XletContext m_context;
	private String[] m_args;
	private HScene m_scene;

	/**
	 * Fills the whole component with its foreground colour, so setting a new foreground and
	 * repainting recolours the box.
	 */
	static Component box(final Color c, int x, int y, int w, int h) {
		Component box = new Component() {
			public void paint(Graphics g) {
				g.setColor(getForeground());
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		box.setForeground(c);
		box.setBounds(x, y, w, h);
		return box;
	}

	public void initXlet(XletContext context) {
		m_context = context;
		m_args = (String[]) context.getXletProperty("javax.tv.xlet.args");
	}

	public void startXlet() {
		HSceneFactory factory = HSceneFactory.getInstance();
		if (m_args[1].equals("text") || m_args[1].equals("late")) {
			m_scene = factory.getDefaultHScene();
			m_scene.add(new Component() {
				public void paint(Graphics g) {
					Probe.log(m_args[0] + " paints");
					// late: asks for its font once a title change has released it, when every permission check is refused
					while (m_args[1].equals("late")) {
						try {
							System.getProperty("java.version");
							Thread.sleep(20);
						} catch (Exception e) {
							Probe.log(m_args[0] + " font " + g.getFont().getFamily());
							return;
						}
					}
					// The third argument is parsed as hex RGB, so "ff0000" gives red.
					g.setColor(new Color(Integer.parseInt(m_args[2], 16)));
					g.drawString(m_args[0], 0, 50);
				}
			}).setBounds(100, 100, 300, 100);
			m_scene.setVisible(true);
			return;
		}
		if (m_args[1].equals("full")) {
			m_scene = factory.getFullScreenScene(HScreen.getDefaultHScreen().getDefaultHGraphicsDevice());
		} else if (m_args[1].equals("best")) {
			HSceneTemplate t = new HSceneTemplate();
			// Both preferences are REQUIRED: the top-left corner sits at 10% of the screen on each
			// axis, and the size is a quarter of the screen's width and height.
			t.setPreference(HSceneTemplate.SCENE_SCREEN_LOCATION, new HScreenPoint(0.1f, 0.1f), HSceneTemplate.REQUIRED);
			t.setPreference(HSceneTemplate.SCENE_SCREEN_DIMENSION, new HScreenDimension(0.25f, 0.25f), HSceneTemplate.REQUIRED);
			m_scene = factory.getBestScene(t);
		} else {
			m_scene = factory.getDefaultHScene();
		}
		m_scene.add(box(new Color(Integer.parseInt(m_args[2], 16)), 0, 0, 200, 200));
		m_scene.add(box(Color.yellow, 0, 0, 300, 300));
		// Only the best scene is raised with show; the other modes are only made visible.
		if (m_args[1].equals("best")) {
			m_scene.show();
		} else {
			m_scene.setVisible(true);
		}
		// The two booleans are printed with no space between them: first whether this is the
		// default scene, then whether getBestScene(null) returns null.
		Probe.log(m_args[0] + " shown " + m_scene.getBounds() + " " + m_scene.getFont() + " "
				+ (factory.getDefaultHScene() == m_scene) + (factory.getBestScene(null) == null));
		new Thread(this::commands).start();
	}

	private void commands() {
		try {
			for (int n = 1; ; n++) {
				// A line must read "name n verb", so split index 2 is the verb. A null from await,
				// or a shorter line, throws and ends the loop through the handler below.
				String verb = Probe.await(m_args[0] + " " + n + " ", 60000).split(" ")[2];
				if (verb.equals("repaint")) {
					// Component 0 is the coloured box until a "back" command reorders the
					// children.
					m_scene.getComponent(0).setForeground(Color.green);
					m_scene.repaint();
				} else if (verb.equals("graphics")) {
					// the scene keeps no graphics that the Xlet dropped
					WeakReference<Graphics> g = new WeakReference<Graphics>(m_scene.getComponentGraphics());
					// It tries up to 100 rounds of gc with a 10 ms sleep each, about one second,
					// before reporting.
					for (int i = 0; i < 100 && g.get() != null; i++) {
						System.gc();
						Thread.sleep(10);
					}
					Probe.log(m_args[0] + " graphics dropped " + (g.get() == null));
				} else if (verb.equals("front")) {
					m_scene.show();
				} else if (verb.equals("back")) {
					m_scene.pushToBack(m_scene.getComponent(0));
					m_scene.repaint();
				} else if (verb.equals("inactive")) {
					m_scene.addWindowListener(new WindowAdapter() {
						public void windowDeactivated(WindowEvent e) {
							Probe.log(m_args[0] + " deactivated");
						}
					});
					m_scene.setActive(false);
				} else if (verb.equals("dispose")) {
					m_scene.dispose();
				} else if (verb.equals("end")) {
					// notifyDestroyed does not break this loop, which goes on to await the next
					// command.
					m_context.notifyDestroyed();
				}
				Probe.log(m_args[0] + " did " + n);
			}
		} catch (Exception e) {
			Probe.log(m_args[0] + " failed " + e);
		}
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
