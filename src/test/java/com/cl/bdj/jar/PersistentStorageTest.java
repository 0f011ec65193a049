/*
 * Signs two copies of a storage-test jar, each with its own permission file, and runs each in its
 * own title. Each Xlet logs whether each storage operation was allowed or denied. App 4005 carries
 * a credential from org 2 that grants read-only on one file and read-write on a new path and a
 * top-level file. App 4006 carries only a credential naming a certificate that is absent from the
 * jar's signature. The expected lists show which own, organisation, granted, other-org and
 * binding-unit accesses each app gets.
 */
package com.cl.bdj.jar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.Test;

import player.HostLauncher;
import testsupport.Probe;
import testsupport.Signing;
import testsupport.TestDisc;

/** Signed Xlets in the application data area (APDA) and the binding unit data area (BUDA). */
public class PersistentStorageTest {
	/**
	 * Keeps one app's lines and strips the prefix. "storage " plus a four-digit id plus a space is
	 * 13 characters, so "storage 4005 done" gives "done".
	 */
	private static List<String> events(String id) {
		return Probe.events().stream().filter(e -> e.startsWith("storage " + id + " "))
				.map(e -> e.substring(13)).collect(Collectors.toList());
	}

	/**
	 * Wraps the given rights in a permission request for org 1 and the given app id, always
	 * granting file access.
	 */
	private static String prf(String aid, String rights) {
		return "<?xml version=\"1.0\"?>\n<permissionrequestfile orgid=\"0x00000001\" appid=\"0x" + aid + "\">\n"
				+ "<file value=\"true\"/>" + rights + "</permissionrequestfile>\n";
	}

	@Test
	public void signedXletsUseStorageAsCredentialsAndFileAttributesAllow() throws Exception {
		Path storage = Files.createTempDirectory("storage");
		System.setProperty("bdj.storage", storage.toString());
		// given.txt under APDA/2/4010 is the file the credential names; the copy under
		// APDA/3/2/4010 has different content and is not named.
		Files.createDirectories(storage.resolve("APDA/2/4010"));
		Files.writeString(storage.resolve("APDA/2/4010/given.txt"), "given");
		Files.createDirectories(storage.resolve("APDA/3/2/4010"));
		Files.writeString(storage.resolve("APDA/3/2/4010/given.txt"), "not given");

		Signing keys = new Signing("root");
		X509Certificate root = keys.cert("root");
		// the credential names its grantor's certificate by issuer and serial number
		String certId = Base64.getEncoder().encodeToString(Signing.der(0x30, root.getIssuerX500Principal().getEncoded(),
				Signing.der(0x02, root.getSerialNumber().toByteArray())));
		// The credential grants read-only on given.txt, read-write on sub/new.txt (which does not
		// exist yet) and read-write on top.txt.
		String credential = "<bd-bindingunitarea value=\"true\"/>\n<persistentfilecredential>"
				+ "<grantoridentifier id=\"0x00000002\"/><expirationdate date=\"01/01/2099\"/>\n"
				+ "<filename read=\"true\" write=\"false\">2/4010/given.txt</filename>\n"
				+ "<filename read=\"true\" write=\"true\">2/4010/sub/new.txt</filename>\n"
				+ "<filename read=\"true\" write=\"true\">top.txt</filename>\n"
				+ "<signature>AA==</signature><certchainfileid>" + certId + "</certchainfileid>\n"
				+ "</persistentfilecredential>\n";
		// a credential whose grantor certificate is not in the jar's signature does not stop the app
		String unknownId = Base64.getEncoder().encodeToString(Signing.der(0x30, new X500Principal("CN=nobody").getEncoded(),
				Signing.der(0x02, new byte[] { 1 })));
		TestDisc disc = new TestDisc().jar("60005", "storage");
		Path jars = disc.root().resolve("BDMV/JAR");
		// 60006 starts as a byte copy of 60005, so the two jars differ only in the permission file
		// added next.
		Files.copy(jars.resolve("60005.jar"), jars.resolve("60006.jar"));
		Signing.put(jars.resolve("60005.jar"), "st/bluray.StorageXlet.perm", prf("4005", credential).getBytes());
		Signing.put(jars.resolve("60006.jar"), "st/bluray.StorageXlet.perm", prf("4006",
				"<persistentfilecredential><certchainfileid>" + unknownId + "</certchainfileid></persistentfilecredential>").getBytes());
		// Both jars are signed with the root key that is installed as the app disc root
		// certificate.
		keys.sign(jars.resolve("60005.jar"), "root");
		keys.sign(jars.resolve("60006.jar"), "root");
		keys.install(disc.root(), "root", "app.discroot.crt");
		// the player gives the disc id without its leading zero
		disc.conf("disc-id 0C0FFEE0000000000000000000000000")
				.conf("title 1 bdj").conf("title 2 bdj").conf("app 1 0x1 0x4005 1 0 60005 st.StorageXlet")
				.conf("app 2 0x1 0x4006 1 0 60006 st.StorageXlet").start();

		// the app's folders and those of its credential are made at load
		assertNotNull(Probe.await("storage 4005 done", 10000), Probe.events().toString());
		// grantedWrite is denied because the credential marks given.txt write="false", while
		// grantedNew succeeds under the read-write sub/new.txt entry.
		assertEquals(List.of("ownWrite ok", "ownRead ok", "orgWrite ok", "orgRead ok", "grantedRead ok",
				"grantedWrite denied", "grantedNew ok", "notGranted denied", "otherOrg denied", "budaWrite ok",
				"budaRead ok", "bumf denied", "budaOtherOrg denied", "done"), events("4005"));

		// another app of the organisation: the file attributes keep 4005's files to 4005
		HostLauncher.changeTitle(2);
		assertNotNull(Probe.await("storage 4006 done", 10000), Probe.events().toString());
		// budaWrite is denied here because 4006's permission file, unlike 4005's, grants no
		// bd-bindingunitarea.
		assertEquals(List.of("orgRead denied", "otherApp denied", "ownWrite ok", "budaWrite denied", "done"),
				events("4006"));
	}
}
