package org.bluray.vfs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import testsupport.Probe;
import testsupport.TestDisc;

/** VFS updates and clips requested by an Xlet. */
public class VFSManagerTest {
	@Test
	public void unsignedXletHasNoVFS() throws Exception {
		new TestDisc().jar("70004", "vfs").conf("title 1 bdj").conf("app 1 0x1 0x75 1 0 70004 vfs.VfsXlet").start();
		assertEquals("vfs refused", Probe.await("vfs", 10000), Probe.events().toString());
	}
}
