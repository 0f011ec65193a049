package org.dvb.user;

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

import testsupport.Probe;
import testsupport.TestDisc;

/** The player's user preferences, read and written by Xlets. */
public class UserPreferenceManagerTest {
	/** Signs the jar with a disc root certificate made here, with the permission request file. */
	private static void sign(TestDisc disc, String jar, String perm) throws Exception {
		Path ks = disc.root().resolve("keys"), file = disc.root().resolve("BDMV/JAR/" + jar + ".jar");
		Path signed = disc.root().resolve("signed.jar");
		char[] pass = "secret".toCharArray();
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
				ks.toString(), "-storepass", "secret", "-alias", "root", "-keyalg", "RSA", "-dname", "CN=test",
				"-validity", "2").inheritIO().start().waitFor());
		ToolProvider.findFirst("jar").get().run(System.out, System.err, "--update", "--file", file.toString(), "-C",
				"src/test/xlets/prefs", perm);
		KeyStore store = KeyStore.getInstance(ks.toFile(), pass);
		Files.createDirectories(disc.root().resolve("CERTIFICATE"));
		Files.write(disc.root().resolve("CERTIFICATE/app.discroot.crt"), store.getCertificate("root").getEncoded());
		try (ZipFile in = new ZipFile(file.toFile()); OutputStream out = Files.newOutputStream(signed)) {
			new JarSigner.Builder((KeyStore.PrivateKeyEntry) store.getEntry("root", new KeyStore.PasswordProtection(pass)))
					.build().sign(in, out);
		}
		Files.move(signed, file, StandardCopyOption.REPLACE_EXISTING);
	}

	@Test
	public void permittedXletWritesTheCountryAndEveryXletHearsIt() throws Exception {
		TestDisc disc = new TestDisc().jar("70003", "prefs").jar("70005", "prefs");
		sign(disc, "70005", "prefs/bluray.PrefsXlet.perm");
		disc.conf("title 1 bdj").conf("app 1 0x1 0x74 1 0 70003 prefs.PrefsXlet")
				.conf("app 1 0x1 0x4075 1 0 70005 prefs.PrefsXlet").start();
		// unsigned: the four open preferences only
		assertEquals("prefs 74 eng 255 US 26 refused", Probe.await("prefs 74", 10000), Probe.events().toString());
		assertEquals("prefs 4075 eng 255 US 26 eng eng US", Probe.await("prefs 4075", 10000), Probe.events().toString());
		Probe.log("write");
		assertNotNull(Probe.await("written 4075", 10000), Probe.events().toString());
		assertEquals("FR", BDJTitleInfoHelper.getCountryFromC());
		assertNotNull(Probe.await("changed 74 Country Code", 10000), Probe.events().toString());
		assertNotNull(Probe.await("changed 4075 Country Code", 10000), Probe.events().toString());
	}
}
