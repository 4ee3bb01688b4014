package mobi.normerio.lib.wire.data;

/** A frame as it goes on the media channel. */
public abstract class WireFrame {
	public abstract byte[] getBytes();

	public abstract int getTotalSize();
}
