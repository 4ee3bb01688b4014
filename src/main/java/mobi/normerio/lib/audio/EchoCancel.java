package mobi.normerio.lib.audio;

/** libtalkraytwo's echo canceller. */
public final class EchoCancel {
	static {
		System.loadLibrary("talkraytwo");
	}

	public static native int open(int mode, int flags, int quality);

	/** The frame just played, the echo to take out of what the microphone hears. */
	public static native void setIncomingAudio(short[] samples);

	/** Cancels the echo in recorded into cancelled; answers 1 when cancelled holds a frame, 0 when not yet, -1 on failure. */
	public static native int echoCancelOutgoingAudio(short[] recorded, short[] cancelled, short delayMs, int flags);

	public static native void setSpeakerMode(boolean speaker);

	public static native void close();
}
