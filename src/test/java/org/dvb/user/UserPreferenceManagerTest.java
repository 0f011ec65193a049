package org.dvb.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.cl.bdj.helper.BDJTitleInfoHelper;

import testsupport.Probe;
import testsupport.Signing;
import testsupport.TestDisc;

/** The player's user preferences, read and written by Xlets. */
public class UserPreferenceManagerTest {
	/** Signs the jar with a disc root certificate made here, with the permission request file. */
	private static void sign(TestDisc disc, String jar, String perm) throws Exception {
		Signing keys = new Signing("root");
		keys.install(disc.root(), "root", "app.discroot.crt");
		Path file = disc.root().resolve("BDMV/JAR/" + jar + ".jar");
		Signing.put(file, perm, Files.readAllBytes(Path.of("src/test/xlets/prefs", perm)));
		keys.sign(file, "root");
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
		// a listener that removes itself on the change does not keep the others from hearing it
		assertNotNull(Probe.await("changed 74 Country Code", 10000), Probe.events().toString());
		assertNotNull(Probe.await("changed 4075 Country Code", 10000), Probe.events().toString());
		assertNotNull(Probe.await("once 74", 10000), Probe.events().toString());
		assertNotNull(Probe.await("once 4075", 10000), Probe.events().toString());
	}
}
