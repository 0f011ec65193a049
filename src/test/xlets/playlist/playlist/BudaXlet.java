package playlist;

import javax.media.Manager;
import javax.media.MediaLocator;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import testsupport.Probe;

/** Signed: makes a player for playlist 7, which its title lacks but its permission request file grants. */
public class BudaXlet implements Xlet {
	public void initXlet(XletContext context) {
	}

	public void startXlet() {
		new Thread(() -> {
			try {
				Manager.createPlayer(new MediaLocator("bd://PLAYLIST:00007"));
				Probe.log("granted playlist 7 player");
			} catch (Exception e) {
				Probe.log("granted playlist 7 " + e);
			}
		}).start();
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
