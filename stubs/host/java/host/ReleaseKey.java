// Stands in for the app's release signing key (and a second key beside it): keystores made once with the JDK's keytool, applied with jarsigner.
package host;

import android.content.pm.Signature;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

/** The key the installed app was signed with; the device knows its certificate, the build signs APKs with it. */
public final class ReleaseKey {
	private static final File STORE = new File("target/release-key.p12");
	private static final File OTHER = new File("target/other-key.p12");
	private static final String PASS = "release";
	private static final String ALIAS = "zt3d";

	private ReleaseKey() {
	}

	/** The installed app's signatures as the device reports them: the release certificate. */
	public static synchronized Signature[] signatures() throws Exception {
		make(STORE, "CN=zt3D");
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(STORE)) {
			store.load(in, PASS.toCharArray());
		}
		return new Signature[] { new Signature(store.getCertificate(ALIAS).getEncoded()) };
	}

	/** Signs the archive in place (JAR signing, as an APK's v1 scheme) with the release key, or with the second key. */
	public static synchronized void sign(File apk, boolean release) throws Exception {
		File store = release ? STORE : OTHER;
		make(store, release ? "CN=zt3D" : "CN=other");
		run("jarsigner", "-keystore", store.getPath(), "-storepass", PASS, apk.getPath(), ALIAS);
	}

	private static void make(File store, String name) throws IOException, InterruptedException {
		if (!store.isFile()) {
			store.getParentFile().mkdirs();
			run("keytool", "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", PASS,
					"-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "10000", "-dname", name);
		}
	}

	private static void run(String tool, String... args) throws IOException, InterruptedException {
		String[] command = new String[args.length + 1];
		command[0] = System.getProperty("java.home") + "/bin/" + tool;
		System.arraycopy(args, 0, command, 1, args.length);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (process.waitFor() != 0) {
			throw new IOException(tool + " failed: " + process.exitValue());
		}
	}
}
