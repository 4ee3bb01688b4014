package mobi.normerio.lib.net.transport;

/** Varint sizes. */
public final class Varint {

	/** The number of bytes the varint of value takes. */
	public static int sizeOf(int value) {
		int size = 1;
		while ((value & ~0x7f) != 0) {
			value >>>= 7;
			size++;
		}
		return size;
	}
}
