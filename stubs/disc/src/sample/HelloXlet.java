/*
 * The stand-in disc's Xlet: it reports each step of its life on standard output, and shows its
 * arguments in a small scene.
 */
package sample;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;
import javax.tv.xlet.XletStateChangeException;

import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;

public class HelloXlet implements Xlet {
	private XletContext m_context;
	private String m_text;

	public void initXlet(XletContext context) throws XletStateChangeException {
		m_context = context;
		m_text = "Hello " + String.join(" ", (String[]) context.getXletProperty("javax.tv.xlet.args"));
		System.out.println("HelloXlet: initXlet " + m_text);
	}

	public void startXlet() throws XletStateChangeException {
		System.out.println("HelloXlet: startXlet");
		HScene scene = HSceneFactory.getInstance().getDefaultHScene();
		Component box = new Component() {
			public void paint(Graphics g) {
				g.setColor(new Color(0, 0, 128));
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(Color.white);
				g.drawString(m_text, 40, 70);
			}
		};
		box.setBounds(100, 100, 400, 120);
		scene.add(box);
		scene.setVisible(true);
	}

	public void pauseXlet() {
		System.out.println("HelloXlet: pauseXlet");
	}

	public void destroyXlet(boolean unconditional) throws XletStateChangeException {
		System.out.println("HelloXlet: destroyXlet " + unconditional);
	}
}
