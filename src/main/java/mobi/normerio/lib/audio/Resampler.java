/*
 * Doubles 8000 Hz 16-bit samples to 16000 Hz by linear interpolation and writes them to a stream
 * as little-endian bytes.
 */
package mobi.normerio.lib.audio;

import java.io.BufferedOutputStream;
import java.io.IOException;

public final class Resampler {


	private byte[] value = new byte[2];
	private short[] outputSamples = new short[320];

	private void resample(short[] samples) {
		int inputRate = 8000;
		int outputRate = 16000;

		int maxRead = samples.length;
		int maxWrite = Math.round((maxRead / (float) inputRate)
				* outputRate);
		float ratio = maxWrite / (float) maxRead;

		short[] outputSamples = this.outputSamples;
		for (int i = 0; i < maxWrite; i++) {

			/**
			 * y = y1(x-x0)/(x1-x0) + y0(x1-x)/(x1-x0)
			 */

			float position = i / ratio;
			// Example: i = 3 gives position 1.5, x = 1, and an output of s1 + (s2 - s1) * 0.5.
			int x = (int) position;

			int aIndex = x + 1;
			// The last input sample has no right neighbour, so it is interpolated with itself.
			if (aIndex >= maxRead)
				aIndex = maxRead - 1;

			outputSamples[i] = (short) ((samples[aIndex] - samples[x])
					* (position - x) + samples[x]);
		}
	}

	public void writeResampled(short[] samples, BufferedOutputStream o)
			throws IOException {

		resample(samples);

		// Always writes 320 samples, which is a full output only for a 160-sample input.
		for (int i = 0; i < 320; i++) {
			short sample = outputSamples[i];

			// Low byte first.
			value[0] = (byte) sample;
			value[1] = (byte) (sample >> 8);
			o.write(value);

		}

	}
}
