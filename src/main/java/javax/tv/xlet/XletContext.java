package javax.tv.xlet;

/**
 * What an Xlet gets from the runtime to read its properties and report its state.
 */
public interface XletContext {
	String ARGS = "javax.tv.xlet.args";

	void notifyDestroyed();

	void notifyPaused();

	Object getXletProperty(String key);

	void resumeRequest();
}
