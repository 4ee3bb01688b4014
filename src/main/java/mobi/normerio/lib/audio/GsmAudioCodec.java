package mobi.normerio.lib.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

/**
 * Blocking record and play of 160-sample iLBC frames, plus a 0..1 input level. rmsLevel, gain and
 * the level history are static, so all instances share them.
 */
public final class GsmAudioCodec {
	private static final String TAG = new String("TiKLCodec");

	/* Audio Level */
	static private double rmsLevel = 0;
	static private double gain = 1.0;

	/* Dynamic rmsLeveling */
	static private double minLevel = 50.0;
	static private double maxLevel = 70.0;
	static private double levelHistory[] = new double[5];
	static private int levelIndex = 0;

	/* Record related */
	private AudioRecord audioRecord;
	private int recorderBufferSize;
	private int writeCount;
	private int recordCount;

	/* Playback related */
	private AudioTrack audioTrack;
	private int playerBufferSize;
	private int frequency = 8000;
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private short[] recordBuffer = new short[160];
	private short[] playBuffer = new short[160];
	private byte[] encodedBuffer = new byte[38];

	private AudioFrame frame = new AudioFrame();

	/**
	 * A linear map, for example scale(60, 50, 70, 0, 1) = 0.5. Callers never pass an empty range:
	 * minLevel stays at or below 50 and maxLevel at or above 70.
	 */
	private double scale(double value, double valueMin, double valueMax,
			double scaleMin, double scaleMax) {
		double newValue = (value - valueMin) / (valueMax - valueMin)
				* (scaleMax - scaleMin) + scaleMin;
		return newValue;
	}

	/**
	 * Frame level in dB, averaged over 5 frames and mapped to 0..1 between the adaptive limits. A
	 * silent frame gives log10(0) = -Infinity, and an empty one gives NaN; both return 0.0 without
	 * entering the history.
	 */
	private double computeLevel(short[] lin) {
		double rmsLevel = 0;

		double sqrValue = 0;
		int i;
		for (i = 0; i < lin.length; i++) {
			sqrValue += ((double) lin[i] * lin[i]);
		}

		rmsLevel = Math.sqrt(sqrValue / lin.length);
		if (Double.isNaN(rmsLevel) || Double.isInfinite(rmsLevel)) {
			return 0.0;

		}

		// Example: an RMS of 1000 gives 60 dB, and full scale (32767) gives about 90.3 dB.
		rmsLevel = 20.0 * Math.log10(rmsLevel);
		if (Double.isNaN(rmsLevel) || Double.isInfinite(rmsLevel)) {
			return 0.0;

		}

		double rmsLevelAvg = 0;
		// The index is pre-incremented, so the first frame lands in slot 1.
		int historyIndex = ++levelIndex % 5;
		levelHistory[historyIndex] = rmsLevel;

		for (i = 0; i < levelHistory.length; i++) {
			rmsLevelAvg += levelHistory[i];
		}

		// Always divides by 5, so the zero-filled history pulls down the first averages.
		rmsLevelAvg /= 5.0;

		// After 10 frames, minLevel follows quiet averages down and creeps up 0.15 dB per frame
		// within 20..50. maxLevel only grows.
		if (recordCount > 10) {
			if (rmsLevelAvg < minLevel) {
				minLevel = rmsLevelAvg;
			}

			if (rmsLevelAvg > maxLevel) {
				maxLevel = rmsLevelAvg;
			}

			minLevel += 0.15;

			minLevel = Math.max(20, Math.min(50, minLevel));

		}

		double scaledLevel = scale(rmsLevelAvg, minLevel, maxLevel, 0.0, 1.0);

		if (scaledLevel > 1.0) {
			scaledLevel = 1.0;
		}

		if (scaledLevel < 0.0) {
			scaledLevel = 0.0;
		}

		return scaledLevel;

	}

	/**
	 * Set the gain applied to played frames.
	 * 
	 * @param newGain
	 *            gain to apply
	 */
	public static void setGain(double newGain) {
		gain = newGain;
	}

	public static double getRmsLevel() {
		return rmsLevel;
	}

	void applyGain(short[] samples, float gain) {

		// samples must hold at least 160 entries.
		for (int i = 0; i < 160; i++) {
			samples[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, samples[i] * gain));
		}

	}

	/**
	 * Start recorder
	 * 
	 * <pre>
	 * this method set :
	 * -thread priority
	 * -frequency 
	 * -audioFormat 
	 * </pre>
	 * 
	 * All the needed ressources are created here (AudioRecord)
	 */
	public void startRecorder() {

		// Set Thread Priority (Android API)
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

		// Set Buffer Size
		int bufferSize = AudioRecord.getMinBufferSize(frequency,
				AudioFormat.CHANNEL_IN_MONO, audioFormat);

		// A recorder buffer of 20 times the minimum.
		bufferSize *= 20;
		recorderBufferSize = bufferSize;

		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
				AudioFormat.CHANNEL_IN_MONO, audioFormat, bufferSize);

		audioRecord.startRecording();
		recordCount = 0;

	}

	/**
	 * Stop recorder
	 * 
	 * <pre>
	 * this method release :
	 * -audioRecord
	 * </pre>
	 */
	public void stopRecorder() {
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

	public void stopPlayer() {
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

	/**
	 * start Player
	 * 
	 * <pre>
	 * this method set :
	 * - thread priority
	 * - frequency 
	 * - audioFormat
	 * </pre>
	 * 
	 * All the needed ressources are created here (AudioTrack)
	 * 
	 */
	public void startPlayer() {

		// Set Thread Priority (Android API)
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

		// Set the playerBuffer
		int bufferSize = AudioTrack.getMinBufferSize(frequency,
				AudioFormat.CHANNEL_OUT_MONO, audioFormat);
		// Fixed at 8000 bytes (4000 samples, 500 ms), whatever the minimum is.
		bufferSize = 8000;

		playerBufferSize = bufferSize;

		// Set AudioTrack

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency,
				AudioFormat.CHANNEL_OUT_MONO, audioFormat, bufferSize,
				AudioTrack.MODE_STREAM);

		audioTrack.play();

	}

	/**
	 * Read a frame from the recorder and return it. <br />
	 * <br />
	 * A frame holds:
	 * <ul>
	 * <li>rawSamples, the recorded pcm samples</li>
	 * <li>encodedData, the iLBC encoded data</li>
	 * </ul>
	 * If the read is incomplete the previous frame is returned.
	 * 
	 * @return A frame
	 */
	public synchronized AudioFrame readFrame() {

		int len = audioRecord.read(recordBuffer, 0, 160);

		recordCount++;

		// On an incomplete read the frame is returned unchanged; before any full read its fields
		// are still unset.
		if (len < 160) {
			return frame;
		} else {
			// PEAK
			frame.rawSamples = recordBuffer;

			// LEVEL
			rmsLevel = computeLevel(recordBuffer);

			IlbcCodec.encodeFrame(recordBuffer, 0, encodedBuffer,
					160);
			frame.encodedData = encodedBuffer;

			return frame;
		}

	}

	/**
	 * Write a frame
	 * 
	 * <pre>
	 * Decodes the given frame, applies the gain and plays it.
	 * Frames that are not 38 bytes long are dropped.
	 * </pre>
	 * 
	 * @param audioOut
	 *            audio frame (encoded data)
	 */
	public synchronized void writeFrame(byte[] audioOut) {

		short[] lin = this.playBuffer;

		if (audioOut.length != 38) {
			// Frame has the wrong length and is dropped
		} else {

			try {
				IlbcCodec.decodeFrame(audioOut, playBuffer, 38);

				applyGain(playBuffer, (float) gain);

				writeCount++;

				audioTrack.write(lin, 0, lin.length);

			} catch (Exception e) {
				// Frame could not be decoded or played
			}

		}

	}

}
