/*
 * Runs one audio session on two threads that share the running flag. The calling thread opens the
 * channel, starts keep-alive and the codec, and then loops sending captured frames and calling
 * checkAlive every two seconds. A receiver thread feeds arriving audio frames to the same codec
 * and ticks keep-alive on every frame. stop() or a channel IOException ends both loops, and run's
 * finally block tears everything down.
 */
package mobi.normerio.lib.session;

import java.io.IOException;

import mobi.normerio.lib.audio.AudioCodec;
import mobi.normerio.lib.audio.IlbcAudioCodec;
import mobi.normerio.lib.audio.NativeAudioCodec;
import mobi.normerio.lib.net.NetChannel;
import mobi.normerio.lib.wire.data.DataFrame;
import mobi.tikl.wire.control.proto.MediaPacket;

/**
 * Runs a session's audio: sends each captured frame to the media server, plays the frames that arrive, and
 * keeps the link with SessionKeepAlive. The session's modes pick the codec: native or Opus audio runs
 * NativeAudioCodec, otherwise IlbcAudioCodec.
 */
public final class CallWorker implements Runnable {
	/**
	 * Only read through ClientUtils.isSpeakerLocked; the session itself never reads it.
	 */
	public static volatile boolean speakerLocked = false;
	public static volatile boolean microphoneMuted = false;
	/** While set, the frames that arrive are not played. */
	public static volatile boolean othersMuted = false;
	/**
	 * nativeAudio and opus are read once at the start of run, so a change only affects sessions
	 * started later.
	 */
	public static volatile boolean nativeAudio = false;
	public static volatile boolean opus = false;

	/**
	 * The minimum gap between two keepAlive.checkAlive calls in the send loop.
	 */
	private static final int CHECK_ALIVE_MS = 2000;

	private final int sessionId;
	private final String server;
	private final int rtpPort;
	private final boolean speakerMode;
	private final boolean talkingEnabled;
	private final NetChannel channel = new NetChannel();
	/**
	 * Read by both the send loop and the receiver, so clearing it ends both loops.
	 */
	private volatile boolean running = true;
	/**
	 * Stays null until the codec has started, so setSpeakerMode called earlier does nothing.
	 */
	private volatile AudioCodec codec;

	public CallWorker(int sessionId, String server, int rtpPort, boolean speakerMode, boolean talkingEnabled) {
		this.sessionId = sessionId;
		this.server = server;
		this.rtpPort = rtpPort;
		this.speakerMode = speakerMode;
		this.talkingEnabled = talkingEnabled;
	}

	@Override
	public void run() {
		// Captured once so the codec choice, the frame reads and the sendAudio flag all agree for
		// the whole session.
		boolean useOpus = opus;
		AudioCodec codec = nativeAudio || useOpus ? new NativeAudioCodec() : new IlbcAudioCodec();
		SessionKeepAlive keepAlive = new SessionKeepAlive(sessionId);
		try {
			NetChannel.open(server, rtpPort);
			keepAlive.start();
			codec.start();
			if (speakerMode)
				codec.setSpeakerMode(true);
			// Published only after start and the initial speaker mode, so other threads never
			// reach a codec that has not started.
			this.codec = codec;
			Thread receiver = new Thread(() -> receive(codec, keepAlive), "CallWorker-" + sessionId);
			receiver.start();
			byte[] buffer = new byte[256];
			// Increases only when a frame is actually sent, so muted or empty reads leave no gaps
			// in the numbers.
			int sequence = 0;
			long lastCheck = System.currentTimeMillis();
			while (running) {
				int len = useOpus ? codec.readOpusFrame(buffer) : codec.readIlbcFrame(buffer);
				// A read of 0 or less sends nothing; talkingEnabled is fixed per session, while
				// microphoneMuted can change at any moment.
				if (len > 0 && talkingEnabled && !microphoneMuted)
					channel.sendAudio(sessionId, sequence++, useOpus, buffer, len);
				if (System.currentTimeMillis() - lastCheck >= CHECK_ALIVE_MS) {
					keepAlive.checkAlive();
					lastCheck = System.currentTimeMillis();
				}
			}
		} catch (IOException ex) {
			// the media channel failed: the session's audio ends
		} finally {
			// Clearing the flag here also stops the receiver after its current receive, even when
			// the loop ended through an IOException.
			running = false;
			keepAlive.stop();
			if (this.codec != null)
				codec.stop();
			NetChannel.close();
		}
	}

	private void receive(AudioCodec codec, SessionKeepAlive keepAlive) {
		try {
			while (running) {
				DataFrame frame = channel.receive();
				// Ticks on every frame, muted or non-audio included, so any incoming traffic
				// counts as a live link.
				keepAlive.tick();
				if (othersMuted || (frame.getType() != NetChannel.ILBC_AUDIO && frame.getType() != NetChannel.OPUS_AUDIO))
					continue;
				// A payload that does not parse throws an IOException subtype, which also ends the
				// receiver.
				MediaPacket packet = MediaPacket.parseFrom(frame.getPayload());
				byte[] audio = packet.getAudio().toByteArray();
				// Opus frames pass their length explicitly, while iLBC frames pass only the bytes
				// and the sequence.
				if (frame.getType() == NetChannel.OPUS_AUDIO)
					codec.writeOpusFrame(audio, audio.length, packet.getSequence());
				else
					codec.writeIlbcFrame(audio, packet.getSequence());
			}
		} catch (IOException ex) {
			// the channel closed at the session's end
		}
	}

	public void stop() {
		// Only clears the flag; run leaves its loop after the current frame read and cleans up in
		// its finally block.
		running = false;
	}

	public boolean isRunning() {
		// Already true before run starts, and false after stop or after any end of run.
		return running;
	}

	public void setSpeakerMode(boolean speakerMode) {
		AudioCodec c = codec;
		if (c != null)
			c.setSpeakerMode(speakerMode);
	}
}
