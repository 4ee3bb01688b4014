package mobi.normerio.lib.audio;

/** One 20 ms frame: its 160 recorded samples and their 38 iLBC bytes. */
public final class AudioFrame {
	public short[] rawSamples;
	public byte[] encodedData;
}
