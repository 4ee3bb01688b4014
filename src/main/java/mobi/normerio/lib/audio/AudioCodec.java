package mobi.normerio.lib.audio;

/** Capture, encoding, decoding and playback of a call's audio, a 20 ms frame at a time. */
public abstract class AudioCodec {
	public abstract void start();

	public abstract void stop();

	public abstract boolean usesNativeAudio();

	/** Fills buffer with the next captured iLBC frame; answers its length, 0 when none is ready. */
	public abstract int readIlbcFrame(byte[] buffer);

	public abstract int readOpusFrame(byte[] buffer);

	public abstract void writeIlbcFrame(byte[] data, int timeStamp);

	public abstract void writeOpusFrame(byte[] data, int len, int timeStamp);

	public abstract void setSpeakerMode(boolean useSpeaker);
}
