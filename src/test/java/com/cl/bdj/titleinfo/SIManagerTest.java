package com.cl.bdj.titleinfo;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

import testsupport.Probe;
import testsupport.TestDisc;

/** An unsigned Xlet reads the disc's titles, playlists and components through SIManager, and its context's handlers. */
public class SIManagerTest {
	@Test
	public void xletReadsTitlesAndTheirDetails() throws Exception {
		TestDisc disc = new TestDisc().jar("50010", "siinfo")
				.conf("title 1 bdj 10 20").conf("title 2 hdmv 20").conf("title 3 bdj 10")
				.conf("playlist 10 1000").conf("playlist 20 1000")
				.conf("app 1 0x1 0x50 1 0 50010 si.SiXlet").start();
		String date = Files.getLastModifiedTime(disc.root().resolve("disc.conf")).toInstant()
				.atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
		for (String e : new String[] { "titles 3 bdj 2 3 service 2 HDMV_MOVIE",
				"details Title1 BDJ_INTERACTIVE " + date, "components 1 4",
				"components 2 failed DATA_UNAVAILABLE", "playlist 00010 items 1", "tags 2", "item 5 failed DATA_UNAVAILABLE",
				"title 9 failed DATA_UNAVAILABLE", "playlist 20 failed DATA_UNAVAILABLE", "handlers 1",
				// a cancelled request is dropped, a later one is answered, and an answered one is not cancelled
				"cancel true", "cancelled failed CANCELED", "cancel answered false" }) {
			assertNotNull(Probe.await(e, 10000), e + " in " + Probe.events());
		}
	}
}
