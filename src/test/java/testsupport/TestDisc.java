package testsupport;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import player.HostLauncher;

/**
 * Builds a disc folder for the player's stand-in: disc.conf and the jars of the Xlets under
 * src/test/xlets/<name>, compiled against the runtime and the Probe. Then starts the player on it.
 */
public final class TestDisc {
	private final Path m_root;
	private final StringBuilder m_conf = new StringBuilder();

	public TestDisc() throws Exception {
		m_root = Files.createTempDirectory("disc");
		Files.createDirectories(m_root.resolve("BDMV/JAR"));
	}

	public Path root() {
		return m_root;
	}

	public TestDisc conf(String line) {
		m_conf.append(line).append('\n');
		return this;
	}

	/** Compiles src/test/xlets/<xlets> into BDMV/JAR/<jar>.jar. */
	public TestDisc jar(String jar, String xlets) throws Exception {
		Path classes = Files.createTempDirectory("xlet");
		List<String> args = new ArrayList<>(List.of("-nowarn", "-d", classes.toString(), "-cp",
				System.getProperty("java.class.path")));
		try (var files = Files.walk(Path.of("src/test/xlets", xlets))) {
			files.filter(p -> p.toString().endsWith(".java")).forEach(p -> args.add(p.toString()));
		}
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		if (javac.run(null, null, null, args.toArray(new String[0])) != 0) {
			throw new IllegalStateException("test Xlets did not compile: " + xlets);
		}
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(m_root.resolve("BDMV/JAR/" + jar + ".jar").toFile()));
				var files = Files.walk(classes)) {
			for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				out.putNextEntry(new JarEntry(classes.relativize(p).toString().replace(File.separatorChar, '/')));
				out.write(Files.readAllBytes(p));
				out.closeEntry();
			}
		}
		return this;
	}

	/** Writes disc.conf and starts the runtime on this disc as the player does (title 1). */
	public TestDisc start() throws Exception {
		Files.writeString(m_root.resolve("disc.conf"), m_conf);
		HostLauncher.start(m_root.toString(), "target/libbdjplayer.so");
		return this;
	}
}
