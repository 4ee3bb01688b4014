// Stands in for libtalkraytwo's iLBC codec (IlbcCodec's natives): libjitsi's pure-Java iLBC in 20 ms mode.
package host;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import mobi.normerio.lib.audio.IlbcCodec;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IlbcCodec.class)
public class ShadowIlbcCodec {
	private static final String ILBC = "org.jitsi.impl.neomedia.codec.audio.ilbc.";
	private static Object encoder;
	private static Object decoder;
	private static Method encode;
	private static Method decode;

	@Implementation
	protected static int open(int frameSize) throws ReflectiveOperationException {
		Class<?> enc = Class.forName(ILBC + "ilbc_encoder");
		Class<?> dec = Class.forName(ILBC + "ilbc_decoder");
		encoder = accessible(enc.getDeclaredConstructor(int.class)).newInstance(frameSize);
		decoder = accessible(dec.getDeclaredConstructor(int.class, int.class)).newInstance(frameSize, 1);
		encode = accessible(enc.getMethod("encode", byte[].class, int.class, byte[].class, int.class));
		decode = accessible(dec.getMethod("decode", byte[].class, int.class, byte[].class, int.class, short.class));
		return 0;
	}

	/** Encodes size samples from buffer[offset] into one frame; answers its byte count (38). */
	@Implementation
	protected static int encode(short[] buffer, int offset, byte[] encoded, int size)
			throws ReflectiveOperationException {
		byte[] pcm = new byte[size * 2];
		ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(buffer, offset, size);
		return (Integer) encode.invoke(encoder, encoded, 0, pcm, 0);
	}

	/** Decodes one frame into lin; answers the sample count (160). */
	@Implementation
	protected static int decode(byte[] encoded, short[] lin, int size) throws ReflectiveOperationException {
		byte[] pcm = new byte[lin.length * 2];
		int samples = (Short) decode.invoke(decoder, pcm, 0, encoded, 0, (short) 1);
		ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(lin, 0, samples);
		return samples;
	}

	private static <T extends java.lang.reflect.AccessibleObject> T accessible(T member) {
		member.setAccessible(true);
		return member;
	}
}
