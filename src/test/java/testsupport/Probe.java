package testsupport;

import java.util.ArrayList;
import java.util.List;

/** Where test Xlets report what happened to them; on the class path, so every Xlet sees the same one. */
public final class Probe {
	private static final List<String> s_events = new ArrayList<>();

	public static void log(String event) {
		synchronized (s_events) {
			s_events.add(event);
			s_events.notifyAll();
		}
	}

	public static List<String> events() {
		synchronized (s_events) {
			return new ArrayList<>(s_events);
		}
	}

	/** Waits up to ms for the condition; returns whether it holds. */
	public static boolean until(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}

	/** Waits up to ms for an event that starts with prefix; returns it, or null. */
	public static String await(String prefix, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		synchronized (s_events) {
			while (true) {
				for (String e : s_events) {
					if (e.startsWith(prefix)) {
						return e;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				s_events.wait(left);
			}
		}
	}

	/** Focuses c until it keeps the focus: AWT's own focus request for the root frame may land later. */
	public static void focus(java.awt.Component c) {
		for (int i = 0, held = 0; i < 100 && held < 5; i++) {
			if (c.hasFocus()) {
				held++;
			} else {
				held = 0;
				c.requestFocus();
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}
}
