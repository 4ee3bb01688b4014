/*
 * Encodes and decodes one media frame with a three-byte header. parse checks the declared length
 * against the bytes available and copies out the payload. getBytes writes the same layout back.
 */
package mobi.normerio.lib.wire.data;

import java.io.IOException;
import java.util.Arrays;

/** A media frame: its type (a byte), the payload's length (two bytes, big-endian), the payload. */
public final class DataFrame extends WireFrame {
	private static final int HEADER = 3;
	private final int type;
	private final byte[] payload;

	public DataFrame(int type, byte[] payload) {
		this.type = type;
		this.payload = payload;
	}

	public static DataFrame parse(byte[] bytes, int length) throws IOException {
		// Fewer than three bytes gives -1, so it is rejected. Header 05 00 04 with length 7 gives
		// size 4 and payload bytes 3 to 6.
		int size = length < HEADER ? -1 : ((bytes[1] & 0xff) << 8) | (bytes[2] & 0xff);
		// Bytes beyond the declared payload are ignored, not rejected.
		if (size < 0 || HEADER + size > length)
			throw new IOException("frame too short: " + length);
		return new DataFrame(bytes[0] & 0xff, Arrays.copyOfRange(bytes, HEADER, HEADER + size));
	}

	public int getType() {
		return type;
	}

	public byte[] getPayload() {
		return payload;
	}

	@Override
	public byte[] getBytes() {
		byte[] bytes = new byte[getTotalSize()];
		bytes[0] = (byte) type;
		// Writes the length big-endian, so a 300-byte payload gives 0x01 then 0x2C.
		bytes[1] = (byte) (payload.length >> 8);
		bytes[2] = (byte) payload.length;
		System.arraycopy(payload, 0, bytes, HEADER, payload.length);
		return bytes;
	}

	@Override
	public int getTotalSize() {
		return HEADER + payload.length;
	}
}
