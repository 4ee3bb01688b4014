/*
 * Maps every byte through a 256-entry table. scrambleInt, scrambleByte and encrypt look up
 * forward, and decrypt looks up inverse. So decrypt(encrypt(x)) returns x only when
 * inverse[forward[i]] == i for each i.
 */
package mobi.normerio.lib.net.transport;

/** A byte substitution: forward scrambles each byte, inverse (its inverse permutation) restores it. */
public final class TableCipher implements ByteScrambler {
	private final int[] forward;
	private final int[] inverse;

	public TableCipher(int[] forward, int[] inverse) {
		this.forward = forward;
		this.inverse = inverse;
	}

	@Override
	public int scrambleInt(int value) {
		// Only the low 8 bits pick the entry, so 0x1FF and 0xFF both read forward[255].
		return forward[value & 0xff];
	}

	@Override
	public byte scrambleByte(byte value) {
		return (byte) forward[value & 0xff];
	}

	public byte[] encrypt(byte[] in) {
		byte[] out = new byte[in.length];
		for (int n = 0; n < in.length; n++)
			out[n] = (byte) forward[in[n] & 0xff];
		return out;
	}

	public byte[] decrypt(byte[] in) {
		byte[] out = new byte[in.length];
		for (int n = 0; n < in.length; n++)
			out[n] = (byte) inverse[in[n] & 0xff];
		return out;
	}
}
