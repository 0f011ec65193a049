/*
 * An Xlet whose lifecycle calls do nothing, except startXlet, which always throws
 * XletStateChangeException, so any start of it fails.
 */
package ctl;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;
import javax.tv.xlet.XletStateChangeException;

/** Refuses to start. */
public class BadXlet implements Xlet {
	public void initXlet(XletContext context) {
	}

	public void startXlet() throws XletStateChangeException {
		throw new XletStateChangeException("refused");
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
