package mobi.normerio.lib.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;

import mobi.normerio.lib.util.ClientUtils;

/**
 * Hands capture, encoding, decoding and playback to NativeAudio. Every frame read, iLBC or Opus,
 * increments frameCount.
 */
public final class NativeAudioCodec extends AudioCodec {
	private static final String TAG = new String("STFDCodec");

	// Instantiated only for their side effects
	{
		// Creating an IlbcCodec runs its static initialiser, so the native library is loaded when
		// this codec is constructed.
		new IlbcCodec();
		new EchoCancel();
	}

	private int frameCount;

	private NativeAudio nativeAudio;

	private int frequency = 8000;
	private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	private volatile boolean playing = false;
	private volatile int pendingFrames = 0;

	private volatile boolean speakerOn = false;

	/**
	 * Must run after start() has created nativeAudio. On armv5 or armv6 the session opens with all
	 * flags 0 at a fixed 8000; otherwise it opens with flags 1 and the rate returned by nativeOutputSampleRate().
	 */
	private void configureNative() {
		String cpu = System.getProperty("os.arch");
		if (cpu != null) {
			cpu = cpu.toLowerCase();
			if (cpu.contains("armv6") || cpu.contains("armv5")) {
				// Low end ARM device
				nativeAudio.open(0, 0, 0, 8000);
				return;
			}
		}

		
		int samplerate = ClientUtils.nativeOutputSampleRate();
		nativeAudio.open(1, 1, 1, samplerate);
	}

	
	@Override
	public void writeIlbcFrame(byte[] data, int streamTimeStamp) {
		// iLBC frames are always pushed as 38 bytes, whatever data.length is.
		int len = 38;

		// A result of -1 means the push to the player failed; it is ignored
		nativeAudio.writeIlbcFrameWithSeq(data, (short) len,
				streamTimeStamp);
	}
	
	@Override
	public void writeOpusFrame(byte[] data,int len, int streamTimeStamp){
		// A result of -1 means the push to the player failed; it is ignored
		nativeAudio.writeOpusFrameWithSeq(data, (short) len,
				streamTimeStamp);
	}

	@Override
	public int readIlbcFrame(byte[] buffer) {
		int len = nativeAudio.readIlbcFrame(buffer);
		frameCount++;
		return len;
	}
	
	@Override
	public int readOpusFrame(byte[] buffer) {
		int len = nativeAudio.readOpusFrame(buffer);
		frameCount++;
		return len;
	}

	
	@Override
	public boolean usesNativeAudio() {
		return true;
	}

	/**
	 * Each call creates a new NativeAudio. The latency offset is set before configureNative opens
	 * the session.
	 */
	@Override
	public synchronized void start() {
		
		int minRecBuffer = AudioRecord.getMinBufferSize(frequency,
				channelConfig, audioFormat);
		int minPlayBuffer = AudioTrack.getMinBufferSize(frequency,
				channelConfig, audioFormat);

		nativeAudio = new NativeAudio();

		long stTime = System.currentTimeMillis();

		short offSet = latencyForModel();
		nativeAudio.setLatencyOffset(offSet);

		configureNative();
		nativeAudio.setOpusBitrate(12000);

		long endTime = System.currentTimeMillis();

		// Native session init time
		long latency1 = endTime - stTime;

		// When isSpeakerLocked() returns true, speaker mode is forced on. setSpeakerMode applies the same rule.
		if(ClientUtils.isSpeakerLocked()){
			nativeAudio.setSpeakerMode(true);

		}else{
			nativeAudio.setSpeakerMode(false);
		}
	}

	@Override
	public synchronized void stop() {
		// Requires an earlier start(); until then nativeAudio is null.
		nativeAudio.close(1);

	}

	/**
	 * Picks a latency from the model name and the nativeOutputSampleRate() rate. Examples: Nexus 7 at 16000 gives 340,
	 * at 48000 gives 50, and an unlisted model gives 230.
	 */
	public short latencyForModel() {
		String androidModel = Build.MODEL.toUpperCase();
		int offSet = 230; // Default latency

		int samplerate = ClientUtils.nativeOutputSampleRate();
		try {
			if (androidModel.contains("NEXUS 10")) {
				if (samplerate == 44100 || samplerate == 48000) {
					offSet = 50;
				} else {
					offSet = 350;
				}
			} else if (androidModel.contains("NEXUS 7")
					|| androidModel.contains("NEXUS 5")) {
				if (samplerate == 44100 || samplerate == 48000) {
					offSet = 50;
				} else {
					offSet = 340;
				}
			} else if (androidModel.contains("GALAXY NEXUS")) {
				if (samplerate == 44100 || samplerate == 48000) {
					offSet = 50;
				} else {
					offSet = 250;
				}
			}

		} catch (Exception e) {
			// Keep the latency chosen so far
		}

		return (short) offSet;
	}

	@Override
	public synchronized void setSpeakerMode(boolean useSpeaker) {
		if(ClientUtils.isSpeakerLocked()){
			// Speaker is forced on
			nativeAudio.setSpeakerMode(true);
		}else{
			nativeAudio.setSpeakerMode(useSpeaker);
		}
		
	}

}
