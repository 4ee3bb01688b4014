/*
 * Transform applied value by value to whole ints and to single bytes.
 */
package mobi.normerio.lib.net.transport;

public interface ByteScrambler {
	int scrambleInt(int value);

	byte scrambleByte(byte value);
}
