package javax.tv.xlet;

/**
 * Thrown by an Xlet that refuses a state change.
 */
public class XletStateChangeException extends Exception {
	public XletStateChangeException() {
		super();
	}

	public XletStateChangeException(String s) {
		super(s);
	}
}
