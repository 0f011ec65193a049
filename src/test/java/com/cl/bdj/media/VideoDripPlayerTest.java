package com.cl.bdj.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.OutputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.zip.ZipFile;

import jdk.security.jarsigner.JarSigner;

import org.junit.jupiter.api.Test;

import player.HostLauncher;
import testsupport.Probe;
import testsupport.TestDisc;

/** Video drip from an Xlet on an SD disc; only a signed Xlet whose permission request file grants it may drip feed. */
public class VideoDripPlayerTest {
	/** Adds a permission request file granting drip feed, then signs the jar with a disc root certificate made here. */
	private static void sign(Path disc, Path jar) throws Exception {
		Path ks = disc.resolve("keys"), cert = disc.resolve("CERTIFICATE/app.discroot.crt"), signed = disc.resolve("signed.jar");
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
				ks.toString(), "-storepass", "secret", "-alias", "root", "-keyalg", "RSA", "-dname", "CN=root",
				"-validity", "2").inheritIO().start().waitFor());
		try (FileSystem fs = FileSystems.newFileSystem(jar)) {
			Files.writeString(fs.getPath("players/bluray.PlayerXlet.perm"),
					"<permissionrequestfile orgid=\"0x00000001\" appid=\"0x4040\"><dripfeed value=\"true\"/></permissionrequestfile>");
		}
		KeyStore store = KeyStore.getInstance(ks.toFile(), "secret".toCharArray());
		Files.createDirectories(cert.getParent());
		Files.write(cert, store.getCertificate("root").getEncoded());
		JarSigner signer = new JarSigner.Builder((KeyStore.PrivateKeyEntry) store.getEntry("root",
				new KeyStore.PasswordProtection("secret".toCharArray()))).build();
		try (ZipFile in = new ZipFile(jar.toFile()); OutputStream out = Files.newOutputStream(signed)) {
			signer.sign(in, out);
		}
		Files.move(signed, jar, StandardCopyOption.REPLACE_EXISTING);
	}

	@Test
	public void fedDataReachesThePlayerAndStopAndCloseEndIt() throws Exception {
		TestDisc disc = new TestDisc().jar("40000", "players");
		sign(disc.root(), disc.root().resolve("BDMV/JAR/40000.jar"));
		disc.conf("havi-config 5").conf("title 1 bdj")
				.conf("app 1 0x1 0x4040 1 0 40000 players.PlayerXlet drip stop=0 close=0").start();
		assertNotNull(Probe.await("done", 15000), Probe.events().toString());
		assertNotNull(Probe.await("0 BDJVideoDripPlayer", 0), Probe.events().toString());
		assertEquals(300, HostLauncher.getDripBytes());
		for (String e : new String[] { "StartEvent", "StopByRequestEvent", "DeallocateEvent", "ControllerClosedEvent" }) {
			assertNotNull(Probe.await("0 " + e, 5000), Probe.events().toString());
		}
	}
}
