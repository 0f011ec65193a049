package org.dvb.user;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.cl.bdj.helper.BDJTitleInfoHelper;

import testsupport.Probe;
import testsupport.TestDisc;

/** The player's user preferences, read and written by an Xlet. */
public class UserPreferenceManagerTest {
	@Test
	public void unsignedXletReadsTheOpenPreferencesOnly() throws Exception {
		new TestDisc().jar("70003", "prefs").conf("title 1 bdj").conf("app 1 0x1 0x74 1 0 70003 prefs.PrefsXlet").start();
		assertEquals("prefs eng 255 US 26 refused", Probe.await("prefs", 10000), Probe.events().toString());
		assertEquals("US", BDJTitleInfoHelper.getCountryFromC());
	}
}
