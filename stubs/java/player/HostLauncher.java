/*
 * Stand-in for the native Blu-ray player that hosts the BD-J runtime (not the real player): it does
 * the player's part of the start, then turns typed commands into the BDJCFacade calls the player makes.
 */
package player;

import com.cl.bdj.main.BDJCFacade;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public final class HostLauncher {
	private HostLauncher(){};

	/** The player's own title change (in the stand-in library): exit the title, then start the new one. */
	public static native void changeTitle(int title);
	/** The stand-in's frame accurate animation id: x, y, width, height, start and stop ns; null if none. */
	public static native long[] getFAA(int id);
	/** How many host callbacks posted with addEvent have run. */
	public static native int getCallbackCount();
	/** How many bytes the runtime has fed to the video drip plane. */
	public static native long getDripBytes();

	/** Sets the disc and storage properties, loads the stand-in, then starts the runtime and the first title. */
	public static void start(String disc, String library) {
		String storage = System.getProperty("bdj.storage", System.getProperty("java.io.tmpdir") + "/bdj-storage");
		System.setProperty("bdj.disc", new File(disc).getAbsolutePath());
		System.setProperty("bdj.storage", storage);
		System.setProperty("dvb.persistent.root", storage + "/APDA");
		System.setProperty("bluray.bindingunit.root", storage + "/BUDA");
		System.setProperty("bluray.vfs.root", new File(disc).getAbsolutePath());
		BDJCFacade.initNativeLib(new File(library).getAbsolutePath());
		BDJCFacade.setJavaRootPath(new File("").getAbsolutePath() + File.separator);
		BDJCFacade.setBDJContextID(1);
		BDJCFacade.setDefaultTitleFontName("Dialog");
		BDJCFacade.initBDJ();
		BDJCFacade.initTitle(1);
	}

	/** Runs one typed command; returns what the call returned, as printed. */
	public static String command(String line) throws Exception {
		String[] w = line.trim().split("\\s+");
		switch (w[0]) {
		case "title":
			changeTitle(Integer.parseInt(w[1]));
			return "title " + w[1];
		case "key":
			return "" + BDJCFacade.sendMessageHelper(w[1], String.valueOf((char) Integer.parseInt(w[2])),
					w.length > 3 ? Integer.parseInt(w[3]) : 0, 0);
		case "mouse":
			return "" + BDJCFacade.sendMessageHelper("MOUSE " + w[1].toUpperCase(), "",
					Integer.parseInt(w[2]), Integer.parseInt(w[3]));
		case "suspend":
			BDJCFacade.suspendApps();
			return "suspended";
		case "resume":
			BDJCFacade.resumeApps();
			return "resumed";
		case "resolution":
			BDJCFacade.notifyResolutionChange(Integer.parseInt(w[1]), Integer.parseInt(w[2]),
					Integer.parseInt(w[3]), Integer.parseInt(w[4]));
			return "resolution " + w[1] + "x" + w[2];
		case "disc":
			BDJCFacade.notifyDiscChange(Integer.parseInt(w[1]));
			return "disc " + w[1];
		case "bdplus":
			BDJCFacade.notifyMessage(Integer.parseInt(w[1]));
			return "bdplus " + w[1];
		case "vfs":
			BDJCFacade.updateVFSInTitleChange(Integer.parseInt(w[1]));
			return "vfs " + w[1];
		case "event":
			BDJCFacade.addEvent(Long.parseLong(w[1]), w.length > 2 ? w[2] : "event");
			return "event " + w[1];
		case "apps":
			return "" + BDJCFacade.getActiveAppCount();
		case "exit":
			if ("disc".equals(w[1])) {
				BDJCFacade.exitDisc();
			} else if ("all".equals(w[1])) {
				BDJCFacade.exitAll();
			} else {
				BDJCFacade.exitTitle();
			}
			return "exit " + w[1] + ", active apps " + BDJCFacade.getActiveAppCount();
		default:
			return "unknown command: " + line;
		}
	}

	public static void main(String[] args) throws Exception {
		String disc = args.length > 0 ? args[0] : "target/disc";
		start(disc, args.length > 1 ? args[1] : "target/libbdjplayer.so");
		System.out.println("player: title 1 started, active apps " + BDJCFacade.getActiveAppCount());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().isEmpty()) {
				continue;
			}
			if ("quit".equals(line.trim())) {
				break;
			}
			try {
				System.out.println("player: " + command(line));
			} catch (Exception e) {
				System.out.println("player: " + line + " failed: " + e);
			}
		}
		BDJCFacade.exitAll();
		System.exit(0);
	}
}
