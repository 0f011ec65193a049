package org.bluray.vfs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import com.cl.bdj.main.BDJCFacade;

import testsupport.Probe;
import testsupport.Signing;
import testsupport.TestDisc;

/** VFS updates and clips requested by Xlets. */
public class VFSManagerTest {
	private static final String MANIFEST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<manifest xmlns=\"urn:BDA:bdmv;manifest\" orgID=\"0x00000001\" discID=\"0x00000000000000000000000000000001\">"
			+ "<asset VPFilename=\"BDMV/STREAM/00001.m2ts\"><BUDAFile name=\"1/00001.m2ts\"/></asset></manifest>\n";

	/**
	 * Signs the jar with a root certificate made here, which is also the binding unit root, adds the
	 * permission request file, and writes into update a manifest signed with the same key. Returns the
	 * root.
	 */
	private static byte[] sign(TestDisc disc, String jar, String perm, Path update) throws Exception {
		Signing keys = new Signing("root");
		keys.install(disc.root(), "root", "app.discroot.crt");
		keys.install(disc.root(), "root", "bu.discroot.crt");
		Path file = disc.root().resolve("BDMV/JAR/" + jar + ".jar");
		Signing.put(file, perm, Files.readAllBytes(Path.of("src/test/xlets/vfs", perm)));
		keys.sign(file, "root");

		// the signature file: a DER BIT STRING of the manifest's signature
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(keys.key("root"));
		signature.update(MANIFEST.getBytes("UTF-8"));
		Files.write(update.resolve("bumf.sf"), Signing.der(0x03, new byte[1], signature.sign()));
		Files.writeString(update.resolve("bumf.xml"), MANIFEST);
		Files.writeString(update.resolve("broken.xml"), MANIFEST.replace("00001.m2ts", "00002.m2ts"));
		return keys.cert("root").getEncoded();
	}

	@Test
	public void signedManifestPreparesTheUpdate() throws Exception {
		TestDisc disc = new TestDisc().jar("70004", "vfs").jar("70006", "vfs");
		// the binding unit the Xlet has downloaded, in its organisation's folder of the binding unit data area
		Path storage = Files.createTempDirectory("storage"), update = Files.createDirectories(storage.resolve("BUDA/1"));
		byte[] root = sign(disc, "70006", "vfs/bluray.VfsXlet.perm", update);
		// clip 1 in the binding unit data of the disc's root
		String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(root));
		Path clips = Files.createDirectories(storage.resolve("BUDA").resolve(digest).resolve("BDMV/CLIPINF"));
		Files.createFile(clips.resolve("00001.clpi"));
		System.setProperty("bdj.storage", storage.toString());
		disc.conf("title 1 bdj").conf("app 1 0x1 0x75 1 0 70004 vfs.VfsXlet")
				.conf("app 1 0x1 0x4076 1 0 70006 vfs.VfsXlet " + update.resolve("bumf.xml") + " "
						+ update.resolve("bumf.sf") + " " + update.resolve("broken.xml")).start();
		assertNotNull(Probe.await("vfs refused", 10000), Probe.events().toString());
		// missing, unnamed, broken and unsigned manifests fail; the signed one prepares; asked again, it is cancelled
		assertEquals("vfs failed failed failed failed prepared 3 prepared 1", Probe.await("vfs f", 10000), Probe.events().toString());
		assertEquals("clips true false 00001 true true 0", Probe.await("clips", 10000), Probe.events().toString());
		BDJCFacade.updateVFSInTitleChange(VFSManager.STABLE);
		assertNotNull(Probe.await("vfs changed 1", 10000), Probe.events().toString());
	}
}
