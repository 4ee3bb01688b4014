// Stands in for the phone's package manager reading an APK's signature: the archive's v1 (JAR) signers.
package host;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Robolectric's getPackageArchiveInfo can't collect an archive's certificates: asked for
 * GET_SIGNATURES it answers null. Here the archive is parsed by Robolectric without that flag, and
 * its signatures are read as a phone reads them: every entry read through with verification on,
 * each answering its signers; the signers are the archive's signatures. An archive with no signed
 * entries, or with an entry that isn't signed, has none.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowPhonePackageManager extends ShadowApplicationPackageManager {
	@Implementation
	@Override
	protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
		PackageInfo info = super.getPackageArchiveInfo(archiveFilePath, flags & ~PackageManager.GET_SIGNATURES);
		if (info != null && (flags & PackageManager.GET_SIGNATURES) != 0) {
			info.signatures = signers(archiveFilePath);
		}
		return info;
	}

	/** The signer certificates of the archive's v1 signature, or null when it has none or an entry isn't signed. */
	private static Signature[] signers(String path) {
		Certificate[] signers = null;
		byte[] buffer = new byte[8192];
		try (JarFile jar = new JarFile(path, true)) {
			for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
				JarEntry entry = entries.nextElement();
				try (InputStream in = jar.getInputStream(entry)) {
					while (in.read(buffer) != -1) { // verification happens as the entry is read through
					}
				}
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
					continue; // the signature files themselves and directories carry no signature
				}
				signers = entry.getCertificates();
				if (signers == null) {
					return null;
				}
			}
			if (signers == null) {
				return null;
			}
			Signature[] signatures = new Signature[signers.length];
			for (int i = 0; i < signers.length; i++) {
				signatures[i] = new Signature(signers[i].getEncoded());
			}
			return signatures;
		} catch (IOException | SecurityException | CertificateEncodingException e) {
			return null; // a damaged archive or a signature that doesn't verify
		}
	}
}
