package players;

import java.util.ArrayList;
import java.util.List;

import javax.media.Controller;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.dvb.media.DripFeedDataSource;

import testsupport.Probe;

/**
 * Works through its arguments in order, on its own thread: a locator makes a player and starts it
 * ("locator=K" does so K times), "drip" makes a video drip player, starts it and feeds it 3 x 100
 * bytes, "stop=N" and "close=N" stop and close player N. Logs "N <player class>" and "N <event>"
 * for each player, then "done", or "error ..." at the first failure.
 */
public class PlayerXlet implements Xlet {
	private String[] m_args;
	private final List<Player> m_players = new ArrayList<>();

	public void initXlet(XletContext context) {
		m_args = (String[]) context.getXletProperty(XletContext.ARGS);
	}

	public void startXlet() {
		new Thread(() -> {
			try {
				for (String arg : m_args) {
					String[] w = arg.split("=");
					int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
					if (w[0].equals("stop")) {
						m_players.get(n).stop();
					} else if (w[0].equals("close")) {
						m_players.get(n).close();
					} else {
						for (int i = 0; i < n; i++) {
							play(w[0]);
						}
					}
				}
				Probe.log("done");
			} catch (Exception e) {
				Probe.log("error " + e);
			}
		}).start();
	}

	private void play(String what) throws Exception {
		DripFeedDataSource drip = what.equals("drip") ? new DripFeedDataSource() : null;
		Player p = drip != null ? Manager.createPlayer(drip) : Manager.createPlayer(new MediaLocator(what));
		String n = String.valueOf(m_players.size());
		m_players.add(p);
		Probe.log(n + " " + p.getClass().getSuperclass().getSimpleName());
		p.addControllerListener(e -> Probe.log(n + " " + e.getClass().getSimpleName()));
		p.start();
		for (int i = 0; i < 500 && p.getState() != Controller.Started; i++) {
			Thread.sleep(10);
		}
		for (int i = 0; drip != null && i < 3; i++) {
			drip.feed(new byte[100]);
		}
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
