// Stands in for the phone's media decoder: reads a source's container (MP4's mvhd, MP3's frames) for the duration MediaPlayer plays.
package host;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A file descriptor source is read where it is opened, a path or URL when it is set; what can't be
 * read or decoded has no media info, and MediaPlayer's setDataSource then fails as on a device.
 */
final class MediaDecoder {
	private static final String DECODED = "decoded ms=";
	private static final int[] MP3_KBPS = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
	private static final int[] MP3_RATES = { 44100, 48000, 32000 };

	static void install() {
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			long ms = duration(read(fd, offset));
			return ms < 0 ? fd + "@" + offset : DECODED + ms;
		});
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			String name = ReflectionHelpers.getField(source, "dataSource");
			long ms = name.startsWith(DECODED) ? Long.parseLong(name.substring(DECODED.length())) : duration(read(name));
			return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) ms, 0);
		});
	}

	private static byte[] read(FileDescriptor fd, long offset) {
		try {
			FileChannel channel = new FileInputStream(fd).getChannel(); // not closed: the fd stays the app's
			ByteBuffer bytes = ByteBuffer.allocate((int) Math.min(1 << 20, Math.max(0, channel.size() - offset)));
			while (bytes.hasRemaining() && channel.read(bytes, offset + bytes.position()) > 0) {
			}
			return bytes.array();
		} catch (IOException e) {
			return new byte[0];
		}
	}

	private static byte[] read(String name) {
		try (InputStream in = name.contains("://") ? new URL(name).openStream() : new FileInputStream(name)) {
			return in.readNBytes(1 << 20);
		} catch (IOException e) {
			return new byte[0];
		}
	}

	/** The duration in ms, or -1 for what is neither MP4 nor MP3. */
	static long duration(byte[] b) {
		ByteBuffer in = ByteBuffer.wrap(b);
		if (b.length >= 8 && "ftyp".equals(new String(b, 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1))) {
			return mp4(in, 0, b.length);
		}
		long samples = 0;
		int rate = 0;
		for (int i = 0; i + 4 <= b.length;) { // MPEG-1 Layer III frames
			int h = in.getInt(i);
			int kbps = (h >>> 12) & 15, r = (h >>> 10) & 3;
			if ((h & 0xFFFE0000) != 0xFFFA0000 || kbps == 0 || kbps == 15 || r == 3) {
				break;
			}
			rate = MP3_RATES[r];
			samples += 1152;
			i += 144000 * MP3_KBPS[kbps] / rate + ((h >>> 9) & 1);
		}
		return samples == 0 ? -1 : samples * 1000 / rate;
	}

	/** Walks the boxes to moov/mvhd: its timescale and duration. */
	private static long mp4(ByteBuffer in, int start, int end) {
		for (int at = start; at + 8 <= end;) {
			long size = in.getInt(at) & 0xFFFFFFFFL;
			String type = new String(in.array(), at + 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
			if (type.equals("moov")) {
				return mp4(in, at + 8, (int) Math.min(at + size, end));
			}
			if (type.equals("mvhd") && at + 32 <= end) {
				boolean v1 = in.get(at + 8) == 1;
				long scale = in.getInt(at + (v1 ? 28 : 20)) & 0xFFFFFFFFL;
				long duration = v1 ? in.getLong(at + 32) : in.getInt(at + 24) & 0xFFFFFFFFL;
				return scale == 0 ? -1 : duration * 1000 / scale;
			}
			if (size < 8) {
				return -1;
			}
			at += size;
		}
		return -1;
	}
}
