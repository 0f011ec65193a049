package com.cl.bdj.titleinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.spi.ToolProvider;

import org.junit.jupiter.api.Test;

import com.cl.bdj.helper.BDJTitleInfoHelper;

import testsupport.Probe;
import testsupport.TestDisc;

/** A signed Xlet changes title through the title context and hears the outcomes. */
public class TitleSelectionTest {
	private static void run(Object... cmd) throws Exception {
		String[] args = new String[cmd.length];
		for (int i = 0; i < cmd.length; i++) {
			args[i] = cmd[i].toString();
		}
		assertEquals(0, new ProcessBuilder(args).inheritIO().start().waitFor());
	}

	/** Signs the jar with a root certificate made here and adds the permission request file. */
	private static void sign(TestDisc disc, String jar) throws Exception {
		Path ks = disc.root().resolve("keys"), cert = disc.root().resolve("CERTIFICATE/app.discroot.crt");
		Path file = disc.root().resolve("BDMV/JAR/" + jar + ".jar");
		String bin = System.getProperty("java.home") + "/bin/";
		Files.createDirectories(cert.getParent());
		run(bin + "keytool", "-genkeypair", "-keystore", ks, "-storepass", "secret", "-alias", "root",
				"-keyalg", "RSA", "-dname", "CN=test", "-validity", "2");
		run(bin + "keytool", "-exportcert", "-keystore", ks, "-storepass", "secret", "-alias", "root", "-file", cert);
		ToolProvider.findFirst("jar").get().run(System.out, System.err, "--update", "--file", file.toString(),
				"-C", "src/test/xlets/titlesel", "sel/bluray.SelXlet.perm");
		run(bin + "jarsigner", "-keystore", ks, "-storepass", "secret", file, "root");
	}

	@Test
	public void xletChangesTitle() throws Exception {
		TestDisc disc = new TestDisc().jar("50020", "titlesel");
		sign(disc, "50020");
		disc.conf("title 1 bdj").conf("title 2 bdj")
				.conf("app 1 0x1 0x4001 1 1 50020 sel.SelXlet select")
				.conf("app 2 0x1 0x4001 1 1 50020 sel.SelXlet select")
				.conf("app 1 0x1 0x4003 1 0 50020 sel.SelXlet idle")
				.conf("app 2 0x1 0x4002 1 0 50020 sel.SelXlet stop").start();
		for (String e : new String[] { "context true true handler true", "SelectionFailedEvent 2",
				"destroy 4003", "start 4002", "NormalContentEvent", "PresentationTerminatedEvent 5", "destroy 4002" }) {
			assertNotNull(Probe.await(e, 10000), e + " in " + Probe.events());
		}
		assertEquals(2, BDJTitleInfoHelper.getCurrentTitleNumberFromC());
	}
}
