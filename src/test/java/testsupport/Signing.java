package testsupport;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

/** Keys (the JDK's keytool) and JAR signatures (its jarsigner) that the tests make: RSA, SHA-256 unless named. */
public final class Signing {
	private static final String PASS = "testpass";
	private final Path m_store;

	/** A key store with a self-signed CA key under each alias. */
	public Signing(String... aliases) throws Exception {
		m_store = Files.createTempDirectory("keys").resolve("keys.p12");
		for (String alias : aliases) {
			tool("keytool", "-genkeypair", "-keystore", m_store.toString(), "-storepass", PASS, "-storetype", "PKCS12",
					"-alias", alias, "-dname", "CN=" + alias, "-keyalg", "RSA", "-keysize", "2048",
					"-sigalg", "SHA256withRSA", "-validity", "30", "-ext", "bc:c");
		}
	}

	public X509Certificate cert(String alias) throws Exception {
		return (X509Certificate) store().getCertificate(alias);
	}

	public PrivateKey key(String alias) throws Exception {
		return (PrivateKey) store().getKey(alias, PASS.toCharArray());
	}

	/** Writes the certificate as the disc's root certificate, CERTIFICATE/<file>. */
	public void install(Path disc, String alias, String file) throws Exception {
		Files.createDirectories(disc.resolve("CERTIFICATE"));
		Files.write(disc.resolve("CERTIFICATE/" + file), cert(alias).getEncoded());
	}

	/** Signs the jar as a BD-J jar (META-INF/SIG-BD00.SF and .RSA). */
	public void sign(Path jar, String alias) throws Exception {
		sign(jar, alias, "SHA-256", "SHA256withRSA");
	}

	/**
	 * Signs with jarsigner's -digestalg and -sigalg, in its own process: signing in this JVM would
	 * fix its jar algorithm rules before the runtime sets them.
	 */
	public void sign(Path jar, String alias, String digest, String sigalg) throws Exception {
		tool("jarsigner", "-keystore", m_store.toString(), "-storepass", PASS, "-storetype", "PKCS12", "-sigfile",
				"SIG-BD00", "-digestalg", digest, "-sigalg", sigalg, jar.toString(), alias);
	}

	/** Rewrites the jar with the entry added, or its content replaced. */
	public static void put(Path jar, String name, byte[] data) throws Exception {
		Map<String, byte[]> entries = new LinkedHashMap<>();
		try (JarFile in = new JarFile(jar.toFile(), false)) {
			for (JarEntry e : (Iterable<JarEntry>) in.stream()::iterator) {
				entries.put(e.getName(), in.getInputStream(e).readAllBytes());
			}
		}
		entries.put(name, data);
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				out.putNextEntry(new JarEntry(e.getKey()));
				out.write(e.getValue());
				out.closeEntry();
			}
		}
	}

	/** A DER element: tag, length, the parts. */
	public static byte[] der(int tag, byte[]... parts) throws Exception {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			content.write(part);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		if (content.size() > 127) {
			out.write(0x82);
			out.write(content.size() >> 8);
		}
		out.write(content.size() & 0xff);
		content.writeTo(out);
		return out.toByteArray();
	}

	private KeyStore store() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(m_store.toFile())) {
			ks.load(in, PASS.toCharArray());
		}
		return ks;
	}

	private static void tool(String name, String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = Path.of(System.getProperty("java.home"), "bin", name).toString();
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) {
			throw new IllegalStateException(name + " failed: " + out);
		}
	}
}
