package mobi.normerio.lib.audio;

/** libtalkraytwo's audio engine: capture, iLBC and Opus coding and playback. */
public final class NativeAudio {
	static {
		System.loadLibrary("talkraytwo");
	}

	public static native int open(int record, int play, int echoCancel, int sampleRate);

	public static native void setLatencyOffset(short offsetMs);

	public static native void setOpusBitrate(int bitrate);

	public static native void setSpeakerMode(boolean speaker);

	/** Answers the length of the next captured frame put in buffer, 0 when none. */
	public static native int readIlbcFrame(byte[] buffer);

	public static native int readOpusFrame(byte[] buffer);

	/** Queues a received frame for playing; answers -1 when it can't. */
	public static native int writeIlbcFrameWithSeq(byte[] data, short length, int timeStamp);

	public static native int writeOpusFrameWithSeq(byte[] data, short length, int timeStamp);

	public static native void close(int flags);
}
