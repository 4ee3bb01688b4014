/*
 * Input stream whose every read goes through StreamCodec.decode over a buffered source.
 */
package mobi.normerio.lib.net.transport;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A buffered stream read through a StreamCodec. */
public final class CodecInputStream extends FilterInputStream {
	private final StreamCodec codec;

	public CodecInputStream(StreamCodec codec, InputStream in) {
		super(new BufferedInputStream(in));
		this.codec = codec;
	}

	@Override
	public int read() throws IOException {
		// Goes through the array read so decoding stays in one place; the mask maps the byte to
		// 0–255, apart from -1 for end.
		byte[] one = new byte[1];
		return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		return codec.decode(in, buffer, offset, length);
	}
}
