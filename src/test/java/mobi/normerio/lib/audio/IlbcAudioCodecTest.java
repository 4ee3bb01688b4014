/*
 * Checks IlbcAudioCodec's frame queue by reading its private pendingFrames count through
 * reflection.
 */
package mobi.normerio.lib.audio;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IlbcAudioCodecTest {

	private static int pending(IlbcAudioCodec codec) throws Exception {
		Field field = IlbcAudioCodec.class.getDeclaredField("pendingFrames");
		field.setAccessible(true);
		return field.getInt(codec);
	}

	@Test
	public void playsAfterSixteenFramesAndDropsPastSeventyFive() throws Exception {
		IlbcAudioCodec codec = new IlbcAudioCodec();
		codec.start();
		byte[] frame = new byte[38];
		for (int n = 0; n < 15; n++)
			codec.writeIlbcFrame(frame, n);
		// With 15 frames queued, a read still answers 38 bytes but takes nothing from the queue.
		assertEquals(38, codec.readIlbcFrame(new byte[38]));
		assertEquals(15, pending(codec));
		codec.writeIlbcFrame(frame, 15);
		codec.readIlbcFrame(new byte[38]);
		// The 16th frame lets the next read take one frame, leaving 15.
		assertEquals(15, pending(codec));
		for (int n = 0; n < 100; n++)
			codec.writeIlbcFrame(frame, 16 + n);
		// A hundred more writes leave the count at its limit of 75; the rest are dropped.
		assertEquals(75, pending(codec));
		codec.stop();
	}
}
