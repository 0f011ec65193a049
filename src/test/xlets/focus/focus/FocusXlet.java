/*
 * Puts three Button widgets on the default scene. Each button hands focus, action and adjustment
 * handling to the runtime's helpers and logs every focus, action, adjustment and key event, with
 * its interaction state, to Probe. The scene takes a set of wanted keys and a shortcut to b3, and
 * it focuses b1 on key 1. After the scene is shown, a second helper on b3 checks that a focus
 * listener removing itself during dispatch does not stop b3's own event. The Xlet then waits for
 * that event, gives the scene the focus and logs "started", so the test knows keys can be sent.
 */
package focus;

import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.havi.ui.HActionable;
import org.havi.ui.HKeyboardInputPreferred;
import org.havi.ui.HNavigable;
import org.havi.ui.HRangeValue;
import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;
import org.havi.ui.HVisible;
import org.havi.ui.event.HActionEvent;
import org.havi.ui.event.HActionListener;
import org.havi.ui.event.HAdjustmentEvent;
import org.havi.ui.event.HAdjustmentListener;
import org.havi.ui.event.HEventGroup;
import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;

import com.cl.bdj.ui.helper.HActionablePrivateInterface;
import com.cl.bdj.ui.helper.HActionableHelper;
import com.cl.bdj.ui.helper.HAdjustmentValueHelper;
import com.cl.bdj.ui.helper.HNavigableHelper;

import testsupport.Probe;

/**
 * A scene that wants keys 1, 5, RIGHT, ENTER and the red key, with buttons b1, b2 and b3 (RIGHT
 * moves from b1 to b2 to b3). The red key is b3's shortcut; key 1 on the scene focuses b1; key 5 on a
 * button adjusts its value.
 */
public class FocusXlet implements Xlet {
	/** A HAVi widget built on the runtime's helpers. */
	static class Button extends HVisible implements HActionable, HRangeValue, HActionablePrivateInterface,
			HKeyboardInputPreferred {
		/**
		 * One helper for each concern. The widget keeps its own interaction state and value, and
		 * the helpers reach them through the interface methods below.
		 */
		private final HNavigableHelper m_nav = new HNavigableHelper(this);
		private final HActionableHelper m_act = new HActionableHelper(this);
		private final HAdjustmentValueHelper m_adj = new HAdjustmentValueHelper(this);
		private int m_state = NORMAL_STATE;
		private int m_value;

		Button(final String name) {
			setBounds(0, 0, 10, 10);
			m_act.setActionCommand(name);
			// A block increment of 5 makes the page step in the key 5 sequence differ from a
			// single step.
			m_adj.setBlockIncrement(5);
			m_nav.addHFocusListener(new HFocusListener() {
				public void focusGained(FocusEvent e) {
					Probe.log("gained " + name);
				}

				public void focusLost(FocusEvent e) {
					Probe.log("lost " + name);
				}
			});
			m_act.addHActionListener(new HActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The state is logged in hex, so the test can see the interaction state at the
					// time of the action.
					Probe.log("action " + e.getActionCommand() + " " + Integer.toHexString(m_state));
				}
			});
			m_adj.addAdjustmentListener(new HAdjustmentListener() {
				public void valueChanged(HAdjustmentEvent e) {
					Probe.log("adjust " + e.getID());
				}
			});
			addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					Probe.log(e.getClass().getSimpleName() + " " + name + " " + e.getKeyCode());
					if (e.getKeyCode() == KeyEvent.VK_5) {
						// Six events go straight to the adjustment helper in this order, mixing
						// single steps, a page step and the start and end change markers; the
						// value logged afterwards shows how the helper applied them.
						int[] steps = { HAdjustmentEvent.ADJUST_MORE, HAdjustmentEvent.ADJUST_START_CHANGE,
								HAdjustmentEvent.ADJUST_PAGE_MORE, HAdjustmentEvent.ADJUST_MORE,
								HAdjustmentEvent.ADJUST_END_CHANGE, HAdjustmentEvent.ADJUST_MORE };
						for (int i = 0; i < steps.length; i++) {
							m_adj.processHAdjustmentEvent(new HAdjustmentEvent(Button.this, steps[i]));
						}
						Probe.log("value " + m_value);
					}
				}

				public void keyTyped(KeyEvent e) {
					Probe.log("typed " + name + " " + e.getKeyChar());
				}

				public void keyReleased(KeyEvent e) {
					Probe.log("released " + name + " " + Integer.toHexString(m_state));
				}
			});
		}

		void setMove(int key, HNavigable target) {
			m_nav.setMove(key, target);
		}

		public HNavigable getMove(int key) {
			return m_nav.getMove(key);
		}

		/**
		 * The helper's return value becomes the widget's interaction state, so focus changes show
		 * up in getInteractionState and in the logged states.
		 */
		public void processHFocusEvent(HFocusEvent e) {
			m_state = m_nav.processHFocusEventHelper(e);
		}

		public void processHActionEvent(HActionEvent e) {
			m_act.processHActionEvent(e, this);
		}

		public String getActionCommand() {
			return m_act.getActionCommand();
		}

		public int getInteractionState() {
			return m_state;
		}

		/**
		 * Lets the action helper set the state directly, for example while an action is carried
		 * out.
		 */
		public void privateSetInteractionState(int state) {
			m_state = state;
		}

		public int getValue() {
			return m_value;
		}

		public void setValue(int value) {
			m_value = value;
		}
	}

	public void initXlet(XletContext context) {
	}

	public void startXlet() {
		final HScene scene = HSceneFactory.getInstance().getDefaultHScene();
		final Button b1 = new Button("b1");
		Button b2 = new Button("b2");
		final Button b3 = new Button("b3");
		// Only RIGHT moves are set, so RIGHT on b3 has nowhere to go.
		b1.setMove(KeyEvent.VK_RIGHT, b2);
		b2.setMove(KeyEvent.VK_RIGHT, b3);
		scene.add(b1);
		scene.add(b2);
		scene.add(b3);
		HEventGroup keys = new HEventGroup();
		int[] wanted = { KeyEvent.VK_1, KeyEvent.VK_5, KeyEvent.VK_RIGHT, KeyEvent.VK_ENTER, 403 };
		for (int i = 0; i < wanted.length; i++) {
			keys.addKey(wanted[i]);
		}
		scene.setKeyEvents(keys);
		// Pressing 403 goes to b3 as its shortcut instead of to a focused button.
		scene.addShortcut(403, b3);
		scene.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				Probe.log("scene " + e.getKeyCode());
				if (e.getKeyCode() == KeyEvent.VK_1) {
					// Key 1 on the scene moves the focus to b1, whatever holds it.
					b1.requestFocus();
				}
			}
		});
		scene.show();
		// a focus event still queued when the last listener of its helper goes; b3's own event runs after it
		final HNavigableHelper nav = new HNavigableHelper(b3);
		nav.addHFocusListener(new HFocusListener() {
			public void focusGained(FocusEvent e) {
				nav.processHFocusEventHelper(new HFocusEvent(b3, HFocusEvent.FOCUS_LOST));
				nav.removeHFocusListener(this);
				b3.processHFocusEvent(new HFocusEvent(b3, HFocusEvent.FOCUS_LOST));
			}

			public void focusLost(FocusEvent e) {
			}
		});
		nav.processHFocusEventHelper(new HFocusEvent(b3, HFocusEvent.FOCUS_GAINED));
		try {
			// Waits up to 5 s for b3's own event; an interrupt only ends the wait.
			Probe.await("lost b3", 5000);
		} catch (InterruptedException e) {
		}
		// Retries until the scene holds the focus through five checks in a row, so the focus is
		// not taken away again before keys arrive.
		Probe.focus(scene);
		Probe.log("started");
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
