/*
 * Grants playlist 7 to a signed Xlet through a binding unit area credential. The credential is
 * signed with a root key made here, and the playlist file is placed in the BUDA folder of that
 * root, under a temporary storage directory named by the bdj.storage property. An unsigned Xlet
 * (0x30) and the signed one (0x4032) then run. After ControllerClosedEvent, the listed steps must
 * each appear, and the controller events must appear as an ordered subsequence of the log.
 */
package com.cl.bdj.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

import testsupport.Probe;
import testsupport.Signing;
import testsupport.TestDisc;

/** A playlist played through JMF by a disc application. */
public class PlayListPlayerTest {
	@Test
	public void playlistPlaysThroughItsStatesAndOthersAreRefused() throws Exception {
		// playlist 7, in the binding unit data of the disc's root, is granted to the signed Xlet by a
		// credential in its permission request file, signed by the root
		Signing keys = new Signing("root");
		X509Certificate cert = keys.cert("root");
		// The SHA-1 of the root certificate's DER encoding, 20 bytes, is used both as the Base64
		// folder name below and twice inside the signed credential.
		byte[] root = MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
		Path storage = Files.createTempDirectory("storage");
		// Set before the disc starts so that the run reads this storage. It is a JVM-wide property
		// and stays set for later tests.
		System.setProperty("bdj.storage", storage.toString());
		// Files.createFile fails if the file already exists, which is why a fresh temp directory
		// is used; the playlist file only needs to exist.
		Path buda = Files.createDirectories(storage.resolve("BUDA/" + Base64.getEncoder().encodeToString(root) + "/BDMV/PLAYLIST"));
		Files.createFile(buda.resolve("00007.mpls"));
		String file = "BDMV/PLAYLIST/00007.mpls";
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys.key("root"));
		// usage (binding unit data area), grantee organisation, app and root, grantor and its root, expiry, files
		signature.update(ByteBuffer.allocate(200).put((byte) 1).putInt(1).putShort((short) 0x4032).put(root).putInt(1)
				.put(root).put("01/01/2099truefalse".getBytes()).putShort((short) file.length()).put(file.getBytes()).flip());
		// The grantor id, date, read and write flags, file name and app id must equal the signed
		// bytes. certchainfileid is the Base64 of a DER SEQUENCE (tag 0x30) holding the root's
		// issuer name and an INTEGER (tag 0x02) serial number.
		String prf = "<?xml version=\"1.0\"?>\n<permissionrequestfile orgid=\"0x00000001\" appid=\"0x4032\">\n"
				+ "<bd-bindingunitareacredential><grantoridentifier id=\"0x00000001\"/><expirationdate date=\"01/01/2099\"/>\n"
				+ "<filename read=\"true\" write=\"false\">" + file + "</filename>\n<signature>"
				+ Base64.getEncoder().encodeToString(signature.sign()) + "</signature><certchainfileid>"
				+ Base64.getEncoder().encodeToString(Signing.der(0x30, cert.getIssuerX500Principal().getEncoded(),
						Signing.der(0x02, cert.getSerialNumber().toByteArray())))
				+ "</certchainfileid>\n</bd-bindingunitareacredential></permissionrequestfile>\n";
		TestDisc disc = new TestDisc().jar("30000", "playlist").jar("30002", "playlist");
		Path jar = disc.root().resolve("BDMV/JAR/30002.jar");
		// Added before signing so that the signature covers the permission file.
		Signing.put(jar, "playlist/bluray.BudaXlet.perm", prf.getBytes());
		keys.sign(jar, "root");
		keys.install(disc.root(), "root", "app.discroot.crt");
		disc.conf("title 1 bdj 1")
				.conf("app 1 0x1 0x30 1 0 30000 playlist.PlayXlet")
				.conf("app 1 0x1 0x4032 1 0 30002 playlist.BudaXlet")
				.conf("playlist 1 3000 0 1000")
				.conf("playlist 2 3000")
				.conf("playlist 7 3000")
				.start();
		// ControllerClosedEvent is the last entry of the expected order, so once it arrives every
		// earlier event has been logged.
		assertNotNull(Probe.await("event ControllerClosedEvent", 20000), Probe.events().toString());
		List<String> events = Probe.events();
		// Presence only; the order check follows below.
		for (String step : List.of("playlist 2 refused", "granted playlist 7 player", "player com.cl.bdj.media.BDJPlayListPlayer",
				"time advances true state 600", "time set true", "rate 2.0", "event RateChangeEvent 2.0",
				"stopped state 500", "late stop time started false state 500")) {
			assertTrue(events.contains(step), step + " in " + events);
		}
		List<String> order = List.of("event TransitionEvent", "event RealizeCompleteEvent", "event TransitionEvent",
				"event PrefetchCompleteEvent", "event StartEvent 1", "event RestartingEvent", "event MediaTimeSetEvent",
				"event StartEvent 2", "event MediaTimePositionChangedEvent", "event EndOfMediaEvent", "event StartEvent 3",
				"event StopByRequestEvent", "event DeallocateEvent", "event ControllerClosedEvent");
		// A single pass over the log that advances next on each match, so other events may fall in
		// between and the repeated TransitionEvent is matched in turn. If an expected event is
		// missing or comes too early, next stops below order.size().
		int next = 0;
		for (String e : events) {
			if (next < order.size() && e.equals(order.get(next))) {
				next++;
			}
		}
		assertEquals(order.size(), next, "events in order " + order + ": " + events);
	}
}
