package mobi.normerio.lib.audio;

/** A recorded frame: its samples and their encoding. */
public final class AudioFrame {
	public short[] rawSamples;
	public byte[] encodedData;
}
