package com.google.protobuf;

/** Varint sizes. */
public final class e {

	/** The number of bytes the varint of value takes. */
	public static int A(int value) {
		int size = 1;
		while ((value & ~0x7f) != 0) {
			value >>>= 7;
			size++;
		}
		return size;
	}
}
