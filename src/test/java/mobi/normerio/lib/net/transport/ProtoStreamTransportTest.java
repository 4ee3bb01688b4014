/*
 * Tests ProtoStreamTransport reading length-delimited ControlEnvelope messages from a stream that
 * delivers only a few bytes per read, its refusal of a bad frame, and UdpPacketEncoder's table
 * scramble and packet framing, reaching private fields through reflection.
 */
package mobi.normerio.lib.net.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.util.Arrays;

import org.junit.Test;

import com.google.protobuf.ByteString;
import mobi.normerio.lib.log.AppLog;
import mobi.normerio.lib.wire.data.DataFrame;
import mobi.tikl.wire.control.proto.ControlEnvelope;
import mobi.tikl.wire.control.proto.MediaPacket;

public class ProtoStreamTransportTest {

	/** A transport reading bytes that arrive at most chunk at a time. */
	private static ProtoStreamTransport reading(byte[] bytes, int chunk) {
		// The input stream is swapped in directly, so nothing connects; each read is cut to at
		// most chunk bytes, which forces messages to span several reads.
		ProtoStreamTransport transport = new ProtoStreamTransport(null, new AppLog("test"), 0);
		transport.in = new FilterInputStream(new ByteArrayInputStream(bytes)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, chunk));
			}
		};
		return transport;
	}

	@Test
	public void readsFramesWithOneAndTwoByteHeadersOverSeveralReads() throws IOException {
		ControlEnvelope small = ControlEnvelope.newBuilder().setSessionId("s").setSequence(1).build();
		// writeDelimitedTo prefixes a varint length. The small message fits in one byte, while a
		// 300-character session id pushes the length past 127 and needs two bytes, so both header
		// sizes are read across 7-byte chunks.
		ControlEnvelope large = ControlEnvelope.newBuilder().setSessionId("x".repeat(300)).build();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		small.writeDelimitedTo(out);
		large.writeDelimitedTo(out);
		ProtoStreamTransport transport = reading(out.toByteArray(), 7);
		assertEquals(small, transport.readMessage());
		assertEquals(large, transport.readMessage());
	}

	@Test
	public void refusesAFrameTooShort() {
		// Two zero bytes must be refused with an IOException rather than read as a message.
		ProtoStreamTransport transport = reading(new byte[] { 0, 0 }, 7);
		assertThrows(IOException.class, transport::readMessage);
	}

	@Test
	public void udpScrambleIsUndoneByItsInverseTable() throws Exception {
		// The cipher is private to the encoder singleton, so reflection gets it in order to undo
		// the scramble.
		Field field = UdpPacketEncoder.class.getDeclaredField("cipher");
		field.setAccessible(true);
		TableCipher cipher = (TableCipher) field.get(UdpPacketEncoder.INSTANCE);
		byte[] all = new byte[256];
		// All 256 byte values are used, so every entry of the table is checked for inversion.
		for (int b = 0; b < 256; b++)
			all[b] = (byte) b;
		byte[] scrambled = UdpPacketEncoder.INSTANCE.encrypt(all);
		// Guards against a scramble that leaves the bytes unchanged, which would make the round
		// trip prove nothing.
		assertFalse(Arrays.equals(all, scrambled));
		assertArrayEquals(all, cipher.decrypt(scrambled));

		MediaPacket packet = MediaPacket.newBuilder().setSessionId(3).setAudio(ByteString.copyFrom(all)).build();
		// The datagram parses as a DataFrame of type 3 whose payload, once decrypted, is the
		// original MediaPacket.
		DatagramPacket datagram = UdpPacketEncoder.encodeToPacket(3, new OutgoingMessage(packet));
		DataFrame frame = DataFrame.parse(datagram.getData(), datagram.getLength());
		assertEquals(3, frame.getType());
		assertEquals(packet, MediaPacket.parseFrom(cipher.decrypt(frame.getPayload())));
	}
}
