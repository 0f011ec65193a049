package com.cl.bdj.titleinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.spi.ToolProvider;
import java.util.zip.ZipFile;

import jdk.security.jarsigner.JarSigner;

import org.junit.jupiter.api.Test;

import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.helper.RegisterAccessHelper;

import testsupport.Probe;
import testsupport.TestDisc;

/** A signed Xlet changes title through the title context and hears the outcomes. */
public class TitleSelectionTest {
	/** Signs the jar with a root certificate made here and adds the permission request file. */
	private static void sign(TestDisc disc, String jar) throws Exception {
		Path ks = disc.root().resolve("keys"), cert = disc.root().resolve("CERTIFICATE/app.discroot.crt");
		Path file = disc.root().resolve("BDMV/JAR/" + jar + ".jar"), signed = disc.root().resolve("signed.jar");
		char[] pass = "secret".toCharArray();
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
				ks.toString(), "-storepass", "secret", "-alias", "root", "-keyalg", "RSA", "-dname", "CN=test",
				"-validity", "2").inheritIO().start().waitFor());
		ToolProvider.findFirst("jar").get().run(System.out, System.err, "--update", "--file", file.toString(),
				"-C", "src/test/xlets/titlesel", "sel/bluray.SelXlet.perm");
		KeyStore store = KeyStore.getInstance(ks.toFile(), pass);
		Files.createDirectories(cert.getParent());
		Files.write(cert, store.getCertificate("root").getEncoded());
		JarSigner signer = new JarSigner.Builder(
				(KeyStore.PrivateKeyEntry) store.getEntry("root", new KeyStore.PasswordProtection(pass))).build();
		try (ZipFile in = new ZipFile(file.toFile()); OutputStream out = Files.newOutputStream(signed)) {
			signer.sign(in, out);
		}
		Files.move(signed, file, StandardCopyOption.REPLACE_EXISTING);
	}

	@Test
	public void xletChangesTitle() throws Exception {
		TestDisc disc = new TestDisc().jar("50020", "titlesel");
		sign(disc, "50020");
		disc.conf("title 1 bdj 1 2").conf("title 2 bdj").conf("playlist 1 5000").conf("playlist 2 5000")
				.conf("app 1 0x1 0x4001 1 1 50020 sel.SelXlet select")
				.conf("app 2 0x1 0x4001 1 1 50020 sel.SelXlet select")
				.conf("app 1 0x1 0x4003 1 0 50020 sel.SelXlet streams")
				.conf("app 2 0x1 0x4002 1 0 50020 sel.SelXlet stop").start();
		assertNotNull(Probe.await("streams selected", 10000), Probe.events().toString());
		// playlist 2 with primary audio 2 and PG 1
		assertEquals("2 2 1", RegisterAccessHelper.getPSR(6) + " " + RegisterAccessHelper.getPSR(1) + " "
				+ (RegisterAccessHelper.getPSR(2) & 0xFFF));
		for (String e : new String[] { "context true true handler true", "SelectionFailedEvent 2",
				"destroy 4003", "start 4002", "NormalContentEvent", "PresentationTerminatedEvent 5", "destroy 4002" }) {
			assertNotNull(Probe.await(e, 10000), e + " in " + Probe.events());
		}
		assertEquals(2, BDJTitleInfoHelper.getCurrentTitleNumberFromC());
	}
}
