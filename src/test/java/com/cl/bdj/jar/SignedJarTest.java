/*
 * Checks that signed Xlets run only when their jar verifies against the disc root certificate, and
 * that a permission request file grants exactly what it names. Four copies of one jar are signed
 * in different ways: root with SHA-1 plus a permission file, root with Signing's default
 * algorithms and no permission file, a key the root never certified, and root but altered
 * afterwards. Title 1 runs all four, and each app's events from the shared Probe log are compared.
 * Title 2 then reuses jar 60001 after its permission file has been marked unsigned in the
 * BDJSecurityManager singleton. Rejected jars are also checked for leaving no class under
 * /DOCR/signed.
 */
package com.cl.bdj.jar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.cl.bdj.util.FileUtil;

import player.HostLauncher;
import testsupport.Probe;
import testsupport.Signing;
import testsupport.TestDisc;

/** Signed Xlets, SHA-1 or SHA-256: the jar is verified against the disc root certificate; the permission request file grants. */
public class SignedJarTest {
	/**
	 * Requests file access, lifecycle control, service selection, a return channel with a default
	 * ISP and one phone number, preference read and write, drip feed, VFS, and connect to one
	 * host; the "otherPhone" and "otherHost" events for app 4001 check that the grant stops at the
	 * named number and host.
	 */
	private static final String PRF = "<?xml version=\"1.0\"?>\n"
			+ "<n:permissionrequestfile xmlns:n=\"urn:BDA:bdmv;PRF\" orgid=\"0x00000001\" appid=\"0x4001\">\n"
			+ "<n:file value=\"true\"/><n:applifecyclecontrol value=\"true\"/><n:servicesel value=\"true\"/>\n"
			+ "<n:returnchannel><n:defaultisp/><n:phonenumber>12345</n:phonenumber></n:returnchannel>\n"
			+ "<n:userpreferences read=\"true\" write=\"true\"/><n:dripfeed value=\"true\"/><n:bd-vfs value=\"true\"/>\n"
			+ "<n:network><n:host action=\"connect\">127.0.0.1</n:host></n:network>\n"
			+ "</n:permissionrequestfile>\n";

	/**
	 * Keeps one app's events in log order and strips the 12-character prefix, for example "signed
	 * 4001 " (7 + 5 characters), so this assumes four-character ids, as all ids here are.
	 */
	private static List<String> events(String id) {
		return Probe.events().stream().filter(e -> e.startsWith("signed " + id + " "))
				.map(e -> e.substring(12)).collect(Collectors.toList());
	}

	@Test
	public void signedJarIsVerifiedAndItsPermissionFileGrantsWhatItNames() throws Exception {
		// Clears extraction folders left by earlier runs so the assertFalse checks at the end see
		// only this run's extraction.
		for (String jar : new String[] { "60001", "60002", "60003", "60004" }) {
			FileUtil.deleteDirectory("/DOCR/signed/" + jar);
		}
		Signing keys = new Signing("root", "other");
		TestDisc disc = new TestDisc().jar("60001", "signed");
		Path jars = disc.root().resolve("BDMV/JAR");
		// The copies are taken before the permission file is added and before any signing, so only
		// 60001 carries the file and each copy gets its own signature.
		for (String jar : new String[] { "60002", "60003", "60004" }) {
			Files.copy(jars.resolve("60001.jar"), jars.resolve(jar + ".jar"));
		}
		// Added before signing so that the signature covers the permission file.
		Signing.put(jars.resolve("60001.jar"), "sig/bluray.SignedXlet.perm", PRF.getBytes("UTF-8"));
		// discs sign with SHA-1, as jarsigner -digestalg SHA-1 -sigalg SHA1withRSA
		keys.sign(jars.resolve("60001.jar"), "root", "SHA-1", "SHA1withRSA");
		// Uses Signing's default algorithms rather than SHA-1, and has no permission file, so app
		// 4002 expects "prf false" and every grant denied.
		keys.sign(jars.resolve("60002.jar"), "root");
		keys.sign(jars.resolve("60003.jar"), "other", "SHA-1", "SHA1withRSA");
		keys.sign(jars.resolve("60004.jar"), "root");
		// Replaced after signing, so this entry's content no longer matches what was signed.
		Signing.put(jars.resolve("60004.jar"), "sig/SignedXlet.class", new byte[] { (byte) 0xca, (byte) 0xfe });
		// Only this root is installed, which is why the jar signed by "other" cannot verify.
		keys.install(disc.root(), "root", "app.discroot.crt");
		// the jars that fail come first: an app's jar is extracted when the title starts it
		disc.conf("title 1 bdj").conf("app 1 0x1 0x4003 1 0 60003 sig.SignedXlet")
				.conf("app 1 0x1 0x4004 1 0 60004 sig.SignedXlet").conf("app 1 0x1 0x4001 1 0 60001 sig.SignedXlet")
				.conf("app 1 0x1 0x4002 1 0 60002 sig.SignedXlet").conf("title 2 bdj")
				.conf("app 2 0x1 0x4005 1 0 60001 sig.SignedXlet").start();
		// Only the verified apps are awaited; the empty lists for 4003 and 4004 below rely on
		// their jars being handled earlier in the title.
		assertNotNull(Probe.await("signed 4001 done", 10000), Probe.events().toString());
		assertNotNull(Probe.await("signed 4002 done", 10000), Probe.events().toString());

		// Both apps must report the disc root as the VFS root, whatever their grants.
		String vfsRoot = "vfsRoot " + disc.root();
		// Compares the whole ordered list; readOwn, ownWrite, ownDirWrite and buda give the same
		// result with or without the permission file.
		assertEquals(List.of("prf true", "readOwn ok", "ownWrite denied", "ownDirWrite denied", vfsRoot, "file ok",
				"buda denied", "readPrefs ok", "writePrefs ok", "select ok", "network ok", "otherHost denied", "vfs ok",
				"dripFeed ok", "appControl ok", "phone ok", "otherPhone denied", "defaultIsp ok", "done"), events("4001"));
		assertEquals(List.of("prf false", "readOwn ok", "ownWrite denied", "ownDirWrite denied", vfsRoot, "file denied",
				"buda denied", "readPrefs denied", "writePrefs denied", "select denied", "network denied", "otherHost denied",
				"vfs denied", "dripFeed denied", "appControl denied", "phone denied", "otherPhone denied", "defaultIsp denied",
				"done"), events("4002"));

		// signed by a key the disc root did not certify, or changed after signing: not extracted, not run
		assertEquals(List.of(), events("4003"));
		assertEquals(List.of(), events("4004"));
		// Extraction goes to /DOCR/signed/<jar>/, so a missing class shows the jar was rejected
		// before extraction.
		assertFalse(Files.exists(Path.of("/DOCR/signed/60003/sig/SignedXlet.class")));
		assertFalse(Files.exists(Path.of("/DOCR/signed/60004/sig/SignedXlet.class")));

		// a file marked unsigned: a signed app's class loader does not give it
		BDJSecurityManager.getInstance().addUnsignedFile("/DOCR/signed/60001/sig/bluray.SignedXlet.perm");
		// App 0x4005 in title 2 loads the same jar 60001.
		HostLauncher.changeTitle(2);
		assertNotNull(Probe.await("signed 4005 done", 10000), Probe.events().toString());
		// Only the first event is checked: the permission file is no longer visible, so nothing is
		// granted from it.
		assertEquals("prf false", events("4005").get(0));
	}
}
