/*
 * The stand-in disc's Xlet: it reports each step of its life on standard output.
 */
package sample;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;
import javax.tv.xlet.XletStateChangeException;

public class HelloXlet implements Xlet {
	private XletContext m_context;

	public void initXlet(XletContext context) throws XletStateChangeException {
		m_context = context;
		System.out.println("HelloXlet: initXlet " + String.join(" ", (String[]) context.getXletProperty("javax.tv.xlet.args")));
	}

	public void startXlet() throws XletStateChangeException {
		System.out.println("HelloXlet: startXlet");
	}

	public void pauseXlet() {
		System.out.println("HelloXlet: pauseXlet");
	}

	public void destroyXlet(boolean unconditional) throws XletStateChangeException {
		System.out.println("HelloXlet: destroyXlet " + unconditional);
	}
}
