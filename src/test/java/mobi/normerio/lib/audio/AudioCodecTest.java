/*
 * Tests the audio helpers against Robolectric's audio shadows: Resampler doubling the rate into
 * little-endian bytes, GsmAudioCodec's level meter fed from a ShadowAudioRecord source, its
 * frame-size check on playback heard through a ShadowAudioTrack listener, its gain clipping, and
 * an iLBC encode and decode round trip compared by correlation and energy.
 */
package mobi.normerio.lib.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class AudioCodecTest {

	@Test
	public void resamplerDoublesTheRateByInterpolationLowByteFirst() throws Exception {
		short[] in = new short[160];
		for (int i = 0; i < in.length; i++) {
			// A ramp from -20000 rising 300 per sample to 27700 at index 159, so every
			// interpolated value is easy to predict.
			in[i] = (short) (i * 300 - 20000);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BufferedOutputStream out = new BufferedOutputStream(bytes);
		new Resampler().writeResampled(in, out);
		out.flush();
		byte[] b = bytes.toByteArray();
		// 160 samples doubled to 320, two bytes each.
		assertEquals(640, b.length);
		short[] s = new short[320];
		for (int i = 0; i < s.length; i++) {
			// Rebuilds each sample low byte first: the low byte is masked to stay unsigned, and
			// the high byte's sign carries into the short.
			s[i] = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
		}
		assertEquals(in[0], s[0]);
		// Even outputs are the inputs and odd outputs are midpoints: s[1] is (-20000 + -19700) / 2
		// = -19850, and s[3] lies between in[1] and in[2].
		assertEquals((in[1] + in[2]) / 2, s[3]);
		// With no sample after the last one, both final outputs repeat in[159].
		assertEquals(in[159], s[318]);
		assertEquals(in[159], s[319]);
		// -19850 is 0xB276: its low byte comes first
		assertEquals(-19850, s[1]);
		assertArrayEquals(new byte[] {0x76, (byte) 0xB2}, Arrays.copyOfRange(b, 2, 4));
	}

	@Test
	public void levelAveragesFiveFramesBetweenLimitsAndSilenceIsZero() {
		// five frames of RMS 1000 (60 dB, midway between 50 and 70 dB), then silence
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int reads;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					// Alternating +1000 and -1000 gives an RMS of exactly 1000; from the sixth
					// read on, every sample is 0.
					data[offset + i] = (short) (reads < 5 ? (i % 2 == 0 ? 1000 : -1000) : 0);
				}
				reads++;
				return size;
			}
		});
		GsmAudioCodec codec = new GsmAudioCodec();
		codec.startRecorder();
		for (int i = 0; i < 5; i++) {
			codec.readFrame();
		}
		assertEquals(0.5, GsmAudioCodec.getRmsLevel(), 1e-9);
		codec.readFrame();
		// A single silent frame sets the level to exactly 0, rather than pulling a five-frame
		// average down to 0.4.
		assertEquals(0.0, GsmAudioCodec.getRmsLevel(), 0.0);
		codec.stopRecorder();
	}

	@Test
	public void playerDropsFramesThatAreNot38Bytes() {
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.write(data, 0, data.length);
		ShadowAudioTrack.addAudioDataListener(speaker);
		GsmAudioCodec codec = new GsmAudioCodec();
		codec.startPlayer();
		// Frames one byte short or one byte long are dropped without reaching the speaker. A
		// 38-byte frame decodes to 320 bytes, which is 160 16-bit samples.
		codec.writeFrame(new byte[37]);
		codec.writeFrame(new byte[39]);
		assertEquals(0, played.size());
		codec.writeFrame(new byte[38]);
		assertEquals(320, played.size());
		codec.stopPlayer();
		// ShadowAudioTrack's listeners are static, so this one is removed to keep it from hearing
		// other tests.
		ShadowAudioTrack.removeAudioDataListener(speaker);
	}

	@Test
	public void gainClipsLoudSamplesInsteadOfWrapping() {
		short[] samples = new short[160];
		samples[0] = 20000;
		samples[1] = -20000;
		samples[2] = 1000;
		new GsmAudioCodec().applyGain(samples, 2f);
		// A gain of 2 takes 20000 to 40000, past 32767, so the sample is held at the limit;
		// wrapping would have given -25536. 1000 simply doubles to 2000.
		assertEquals(Short.MAX_VALUE, samples[0]);
		assertEquals(Short.MIN_VALUE, samples[1]);
		assertEquals(2000, samples[2]);
	}

	@Test
	public void ilbcRoundTripGivesBackTheTone() {
		short[] in = new short[160];
		short[] out = new short[160];
		byte[] frame = new byte[38];
		// Five consecutive 160-sample frames, 20 ms each at 8000 Hz, go through the encoder and
		// decoder. in and out are overwritten each time, so only the last frame is compared.
		for (int f = 0; f < 5; f++) {
			for (int i = 0; i < 160; i++) {
				in[i] = (short) (3000 * Math.sin(2 * Math.PI * 500 * (f * 160 + i) / 8000));
			}
			IlbcCodec.encodeFrame(in, 0, frame, 160);
			IlbcCodec.decodeFrame(frame, out, 38);
		}
		// a 500 Hz tone repeats every 16 samples: the decoded one matches it at some delay within that
		double best = 0;
		// Normalized cross-correlation at each lag from 0 to 15 samples; a value above 0.95 at any
		// lag means the tone's shape survived despite codec delay.
		for (int lag = 0; lag < 16; lag++) {
			double ab = 0, aa = 0, bb = 0;
			for (int i = 0; i + lag < 160; i++) {
				ab += in[i] * (double) out[i + lag];
				aa += in[i] * (double) in[i];
				bb += out[i + lag] * (double) out[i + lag];
			}
			best = Math.max(best, ab / Math.sqrt(aa * bb));
		}
		assertTrue("correlation " + best, best > 0.95);
		// The RMS ratio of output to input must be within 0.1 of 1, so the tone also keeps its
		// loudness.
		assertEquals(1.0, Math.sqrt(energy(out) / energy(in)), 0.1);
	}

	private static double energy(short[] s) {
		double sum = 0;
		for (short v : s) {
			// Sums in double because 160 samples of 32767 squared come to about 1.7e11, past int's
			// range.
			sum += (double) v * v;
		}
		return sum;
	}
}
