/*
 * Builds a binding unit data area with two files and a signed manifest that maps both into the
 * virtual package. It signs the Xlet jar together with a permission file that grants file, VFS and
 * binding-unit rights. The disc config marks bad.txt as failing the integrity check. The Xlet
 * requests the update and logs each step: good.txt must read, bad.txt must be denied, the title
 * must restart, and the requested update must end up not current.
 */
package com.cl.bdj.jar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Signature;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.cl.bdj.helper.BDJVFSHelper;

import testsupport.Probe;
import testsupport.Signing;
import testsupport.TestDisc;

/** A file of a VFS update that fails the player's integrity check is refused, and the title goes back to the disc. */
public class IntegrityCheckTest {
	/**
	 * This path must agree with the orgID and discID in the manifest and with the budafile names
	 * inside it.
	 */
	private static final String BU = "STORAGE/BUDA/1/00000000000000000000000000000000/";

	@Test
	public void fileFailingItsIntegrityCheckIsRefusedAndTheDiscPackageComesBack() throws Exception {
		TestDisc disc = new TestDisc().jar("60007", "integrity");
		// the storage lies on the disc folder, where the stand-in's integrity-fail lines point
		System.setProperty("bdj.storage", disc.root().resolve("STORAGE").toString());
		Path bu = disc.root().resolve(BU);
		Files.createDirectories(bu);
		Files.writeString(bu.resolve("good.txt"), "good");
		Files.writeString(bu.resolve("bad.txt"), "bad");
		// Each asset maps a file in the area to a virtual path under BDMV/AUXDATA.
		byte[] bumf = ("<manifest xmlns=\"urn:BDA:bdmv;manifest\" orgID=\"0x00000001\""
				+ " discID=\"0x00000000000000000000000000000000\">\n"
				+ "<asset VPFilename=\"BDMV/AUXDATA/good.txt\"><budafile name=\"1/00000000000000000000000000000000/good.txt\"/></asset>\n"
				+ "<asset VPFilename=\"BDMV/AUXDATA/bad.txt\"><budafile name=\"1/00000000000000000000000000000000/bad.txt\"/></asset>\n"
				+ "</manifest>\n").getBytes("UTF-8");
		Files.write(bu.resolve("bumf.xml"), bumf);

		Signing keys = new Signing("root");
		// The manifest signature covers the exact bytes written to bumf.xml; Signing.der wraps it
		// with tag 0x03, the DER BIT STRING tag.
		Signature sig = Signature.getInstance("SHA256withRSA");
		sig.initSign(keys.key("root"));
		sig.update(bumf);
		Files.write(bu.resolve("bumf.sf"), Signing.der(0x03, new byte[1], sig.sign()));
		Path jar = disc.root().resolve("BDMV/JAR/60007.jar");
		// The app id in the permission file matches the 0x4007 app line in the disc config.
		Signing.put(jar, "vp/bluray.IntegrityXlet.perm", ("<permissionrequestfile orgid=\"0x00000001\" appid=\"0x4007\">"
				+ "<file value=\"true\"/><bd-vfs value=\"true\"/><bd-bindingunitarea value=\"true\"/>"
				+ "</permissionrequestfile>").getBytes("UTF-8"));
		// The jar and both disc root certificates use the same root key, so the jar and the
		// manifest signature verify against them.
		keys.sign(jar, "root");
		keys.install(disc.root(), "root", "app.discroot.crt");
		keys.install(disc.root(), "root", "bu.discroot.crt");
		disc.conf("title 1 bdj").conf("app 1 0x1 0x4007 1 0 60007 vp.IntegrityXlet").conf("integrity-fail " + BU + "bad.txt")
				.start();

		assertNotNull(Probe.await("integrity restarted", 10000), Probe.events().toString());
		List<String> seen = Probe.events().stream().filter(e -> e.startsWith("integrity ")).collect(Collectors.toList());
		// Checks the exact order of the Xlet's log lines, so a missing, extra or reordered step
		// fails the test.
		assertEquals(List.of("integrity updating", "integrity good ok", "integrity bad denied", "integrity restarted"), seen);
		// the update the Xlet requested was dropped
		String root = System.getProperty("bluray.bindingunit.root") + "/1/00000000000000000000000000000000/";
		assertFalse(BDJVFSHelper.getInstance().isMatchCurrentBUMSF(root + "bumf.xml", root + "bumf.sf"));
	}
}
