/*
 * Runs an iLBC voice path in Java at 8000 Hz mono 16-bit. Each read call takes one 160-sample
 * microphone frame, plays one decoded incoming frame or silence, echo-cancels the microphone frame
 * against audio played earlier, and encodes the result into 38 bytes. writeIlbcFrame decodes
 * incoming frames into a 1000-slot ring that recordFrame drains through playIndex, and
 * pendingFrames counts the frames in between. A 500-slot ring of played frames, read 5 slots
 * behind its writes, feeds the echo canceller. start must run before any read or write.
 */
package mobi.normerio.lib.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import mobi.normerio.lib.phone.PhoneModelCheck;

public final class IlbcAudioCodec extends AudioCodec {
	private static final String TAG = new String("STFDCodec");

	/* Record related */
	private AudioRecord audioRecord;
	private short[] silenceFrame = new short[160];
	private short[] playbackFrame = new short[160];
	private int recorderBufferSize;
	private int writeCount;
	private int recordCount;
	private IlbcCodec ilbcCodec = new IlbcCodec();
	private int minRecordBuffer;
	
	
	/* for AEC */
	private EchoCancel echoCancel = new EchoCancel();

	/* Playback related */
	private AudioTrack audioTrack;
	private int playerBufferSize;

	private int frequency = 8000;
	private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * Ring of decoded frames, written at decodeIndex and played from playIndex; isNew marks a slot
	 * that has been decoded but not yet played.
	 */
	private DecodedSlot[] decodedSlots = new DecodedSlot[1000];
	/**
	 * Stores references to the arrays handed to playSamples, not copies, so they reach the echo
	 * canceller later as reference audio.
	 */
	private IncomingSlot[] incomingSlots = new IncomingSlot[500];

	private short[] recordBuffer = new short[160];

	private byte[] encodedBuffer = new byte[38];
	private short[] echoCancelledBuffer = new short[160];

	private volatile boolean playing = false;
	/**
	 * Changed only inside a lock on decodedSlots, because the decode side and the playback side
	 * both update it.
	 */
	private volatile int pendingFrames = 0;

	
	private int readIndex = 0;
	private int writeIndex = 0;
	private int decodeIndex = 0;
	private int playIndex = 0;
	/**
	 * Set once more than 15 frames are pending and cleared when the count drops to zero, so
	 * playback waits for a cushion to build again after an underrun.
	 */
	private volatile boolean bufferReady = false;
	private long startupLatency = 0;
	private short echoDelay = 0;

	final class DecodedSlot {
		boolean isNew;
		short[] samples = new short[160];

		private DecodedSlot() {
		}
	}

	final class IncomingSlot {

		short samples[];

		private IncomingSlot() {
		}
	}

	/**
	 * Both indexes wrap at 500. restartPlayback puts writeIndex 5 ahead of readIndex, so the echo
	 * canceller gets the frame played 5 calls earlier. At first this is silenceFrame from
	 * resetBuffers.
	 */
	private void queueIncoming(short[] samples) {
		if (writeIndex >= 500) {
			writeIndex = 0;
		}

		incomingSlots[writeIndex].samples = samples;
		writeIndex++;

		if (readIndex >= 500) {
			readIndex = 0;
		}

		short[] outSamples = incomingSlots[readIndex].samples;
		readIndex++;
		echoCancel.setIncomingAudio(outSamples);
	}

	private void playSamples(short[] samples) {
		writeCount++;

		int ret = audioTrack.write(samples, 0, samples.length);

		// Only samples that were written are fed to the echo canceller
		if (ret > 0) {
			queueIncoming(samples);
		}

	}

	/**
	 * Model checks take priority over CPU architecture. Only the armv5 and armv6 branch passes 0
	 * as the third argument.
	 */
	private void openEchoCancel() {
		String cpu = System.getProperty("os.arch");
		if (PhoneModelCheck.needsExtraEchoDelay()) {
			echoCancel.open(0, 0,1);
		} else if (PhoneModelCheck.needsAlternateAecMode()){
			echoCancel.open(1, 0, 1);		
		}
		else{
			if (cpu != null) {
				cpu = cpu.toLowerCase();
				if (cpu.contains("armv6") || cpu.contains("armv5")) {
					// Low end ARM device
					echoCancel.open(0, 0, 0);
					return;
				} else {
					echoCancel.open(0, 0, 1);
				}
			} else {
				echoCancel.open(0, 0, 1);
			}
		}
		
		
	}

	private void startRecorder() {
		int bufferSize = AudioRecord.getMinBufferSize(frequency, channelConfig,
				audioFormat);

		// Adds 1600 bytes to the platform minimum, which is 800 samples, or five 160-sample
		// frames.
		recorderBufferSize = bufferSize + 1600;
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
				channelConfig, audioFormat, recorderBufferSize);

		minRecordBuffer= bufferSize;

		recordCount = 0;

	}

	private byte[] recordFrame() {
		int len = 0;
		// Recording starts on the first read, and startupLatency records how long that first
		// blocking read took.
		if (recordCount == 0) {
			startupLatency = System.currentTimeMillis();
			audioRecord.startRecording();
			len = audioRecord.read(recordBuffer, 0, 160);
			startupLatency = System.currentTimeMillis() - startupLatency;
		}
		else{
			len = audioRecord.read(recordBuffer, 0, 160);	
		}

		recordCount++;

		if (len < 160) {
			// Incomplete read: the previous encoded frame is returned
			return this.encodedBuffer;
		} else {

			if(pendingFrames==0){
				bufferReady = false;
			}
			
			// Returns null until the player is running, so readIlbcFrame reports 0 bytes.
			if (!playing) {
				return null;
			}

			// After each playback restart, ten silence frames (200 ms at 8000 Hz) are played
			// first, and each one is also queued for the echo canceller.
			if (writeCount == 0) {

				for (int i = 0; i < 10; i++) {
					playSamples(silenceFrame);

				}

			}

			short[] decArray = null;
			if (bufferReady) {
				if (playIndex >= 1000) {
					playIndex = 0;
				}
				DecodedSlot decodedSlot = decodedSlots[playIndex];
				// If the slot is not new, silence is played and playIndex stays put, so that frame
				// still plays once it has been decoded.
				if (decodedSlot.isNew) {
					decArray = decodedSlot.samples;
					playIndex++;
					decodedSlot.isNew = false;
					synchronized (decodedSlots) { pendingFrames--; }
				} else {
					// Missing playback frame
					decArray = silenceFrame;
				}
			} else {
				decArray = silenceFrame;
			}

			playSamples(decArray);

			// A result of 1 means an output frame is ready. On 0 or -1 nothing is encoded this
			// round.
			boolean frameEncoded = echoCancelFrame();

			if (frameEncoded) {

				IlbcCodec.encodeFrame(echoCancelledBuffer, 0, encodedBuffer, 160);

				return encodedBuffer;
			} else {
				return null;
			}

		}

	}

	private void stopRecorder() {
		if (audioRecord == null) {
			return;
		}

		try {
			audioRecord.stop();
		} catch (Exception e) {
			// Recorder could not be stopped; it is released anyway
		} finally {
			audioRecord.release();
			audioRecord = null;
		}
	}

	private void stopPlayer() {
		playing = false;
		if (audioTrack == null) {
			return;
		}

		try {
			audioTrack.stop();

		} catch (Exception e) {
			// Player could not be stopped; it is released anyway
		}finally{
			audioTrack.release();
			audioTrack = null;
		}
	}

	private void startPlayer() {

		writeCount = 0;
		playing = false;
		
		int minPlayerBuffer = AudioTrack.getMinBufferSize(frequency,
				channelConfig, audioFormat);
		// At least 3200 bytes, which is 1600 samples or 200 ms.
		int bufferSize = Math.max(3200, minPlayerBuffer);
		playerBufferSize = bufferSize;

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency,
				channelConfig, audioFormat, bufferSize, AudioTrack.MODE_STREAM);

		restartPlayback();

	}

	/**
	 * Blocks the caller for 750 ms and resets every ring index and counter. writeIlbcFrame ignores
	 * incoming frames until playing is set again at the end.
	 */
	private synchronized void restartPlayback() {
		
		if (audioTrack == null) {
			return;
		}
		
		if(playing){
			playing = false;
			try{
				audioTrack.pause();
				audioTrack.flush();
				audioTrack.stop();
			}catch(Exception e){
				// Track could not be paused
			}
		}

		try {
			Thread.sleep(750);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		
		readIndex = 0;
		int expectedReadBuffers = minRecordBuffer / (160 * 2);
		writeIndex = 5;
		
		
		int xtraDelay = PhoneModelCheck.needsExtraEchoDelay() ? 180 : 0;

		// Each slot of lag counts as 20 ms (160 samples at 8000 Hz). Example: 130 + 5*20 + 0 =
		// 230, or 410 with the extra 180.
		echoDelay = (short) (130 + (writeIndex * 20) + xtraDelay)	;

		// Clears isNew so that frames left over from before the restart are not played.
		resetBuffers();

		playIndex = 0;
		decodeIndex = 0;
		pendingFrames = 0;
		writeCount = 0;
		audioTrack.play();
		
		playing = true;

	}

	private boolean echoCancelFrame() {
		int ret = echoCancel.echoCancelOutgoingAudio(this.recordBuffer,
				this.echoCancelledBuffer, echoDelay, 0);

		switch (ret) {
		case 0:
			return false;

		case 1:
			return true;

		case -1:
			// Echo cancel failed
			return false;
		}

		return false;
	}

	@Override
	public boolean usesNativeAudio() {
		return false;
	}

	@Override
	public synchronized void start() {
		// The echo canceller must be open and the recorder created before startPlayer, since
		// playback runs recordFrame-side code against both.
		resetBuffers();
		openEchoCancel();
		
		echoCancel.setSpeakerMode(false);
		startRecorder();
		startPlayer();
	}

	@Override
	public synchronized void stop() {
		stopRecorder();
	
		stopPlayer();
	
		echoCancel.close();

	}

	@Override
	public int readIlbcFrame(byte[] buffer) {
		byte[] ilbcFrame = recordFrame();
		if (ilbcFrame != null) {
			// The caller's buffer must hold at least 38 bytes. After a short read the previous
			// encoded frame is copied again.
			System.arraycopy(ilbcFrame, 0, buffer, 0, 38);
			return 38;

		} else {
			return 0;
		}

	}

	@Override
	public void writeIlbcFrame(byte[] data, int timeStamp) {
		if(!playing){
			return;
		}
		
		// Caps the backlog at 75 frames, which is 1.5 s.
		if (pendingFrames >= 75) {
			// Too many pending frames: frame is ignored
			return;
		}

		if (decodeIndex >= 1000) {
			decodeIndex = 0;
		}

		try {
			DecodedSlot decodedSlot = decodedSlots[decodeIndex];
			short[] outArray = decodedSlot.samples;

			IlbcCodec.decodeFrame(data, outArray, 38);

			// isNew and decodeIndex change only after decoding returns. If it throws, the slot is
			// reused by the next frame.
			decodedSlot.isNew = true;
			decodeIndex++;

			synchronized (decodedSlots) { pendingFrames++; }

			// Playback begins after 16 frames, 320 ms, have been queued.
			if (pendingFrames > 15) {
				bufferReady = true;
			}

		} catch (Exception e) {
			// Frame could not be decoded
		}

	}

	@Override
	public void writeOpusFrame(byte[] data,int len, int streamTimeStamp) {
		
		
	}

	/**
	 * Creates the slots on the first call only. Later calls just clear isNew, and the incoming
	 * slots keep whatever arrays they already hold.
	 */
	void resetBuffers() {
		for (int i = 0; i < 1000; i++) {
			if (decodedSlots[i] == null) {
				decodedSlots[i] = new DecodedSlot();
			} else {
				decodedSlots[i].isNew = false;
			}
		}

		for (int i = 0; i < 500; i++) {
			if (incomingSlots[i] == null) {
				incomingSlots[i] = new IncomingSlot();
				incomingSlots[i].samples = silenceFrame;
			}
		}

		for (int i = 0; i < playbackFrame.length; i++) {
			playbackFrame[i] = Short.MAX_VALUE;
			
		}
	}

	@Override
	public synchronized void setSpeakerMode(boolean useSpeaker) {
		echoCancel.setSpeakerMode(useSpeaker);
		// Changing speaker mode while playing restarts playback, with its 750 ms pause and cleared
		// queues.
		if(playing){
			restartPlayback();
		}
	}
	@Override
	public int readOpusFrame(byte[] buffer) {
		return 0;
	}

}
