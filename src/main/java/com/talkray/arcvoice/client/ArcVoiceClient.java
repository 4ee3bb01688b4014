/*
 * Runs the voice session behind ArcVoice as a single enum instance shared with the network and
 * call layers. register wires up the audio, sound and connection managers and starts the
 * connection thread once. joinSession asks the connection manager for a call and, on a good
 * response, hands it to CallSession. The call layers report back through the public on... methods,
 * which update state and chatroomId and forward to the registered handler. The fields are volatile
 * so that values set on one thread are seen by callbacks on another.
 */
package com.talkray.arcvoice.client;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.Map;

import com.talkray.arcvoice.ArcError;
import com.talkray.arcvoice.ArcRegion;
import com.talkray.arcvoice.ArcSessionState;
import com.talkray.arcvoice.ArcVoiceEventHandler;
import mobi.normerio.lib.audio.SoundManager;
import mobi.normerio.lib.net.ConnectionManager;
import mobi.normerio.lib.net.ConnectivityReceiver;
import mobi.normerio.lib.phone.PhoneInfo;
import mobi.normerio.lib.session.CallSession;
import mobi.normerio.lib.session.CallWorker;
import mobi.normerio.lib.wire.control.CallRequest;
import mobi.tikl.wire.control.proto.ControlEnvelope;
import mobi.tikl.wire.control.proto.ControlHeader;
import mobi.tikl.wire.control.proto.SessionResponse;

/** The voice session of ArcVoice: registration, the control connection and the call. */
public enum ArcVoiceClient {
	INSTANCE;

	private volatile ArcRegion region = ArcRegion.VIRGINIA;
	private volatile String appKey = "";
	private volatile ArcVoiceEventHandler handler;
	private volatile ArcSessionState state = ArcSessionState.DISCONNECTED;
	private volatile String chatroomId;
	/**
	 * Guarded by register's lock; it is non-null once the connection thread has started.
	 */
	private Thread connectionThread;

	public synchronized void register(Context context, String appId, String credentials, ArcRegion region,
			String userId, ArcVoiceEventHandler handler) {
		this.region = region;
		this.appKey = appId;
		this.handler = handler;
		CallSession.INSTANCE.setAudioManager((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
		SoundManager.getInstance().init(context);
		ConnectionManager.getInstance().setPhoneInfo(new PhoneInfo(userId, appId));
		// Only the first register starts the thread and registers the receiver; later calls just
		// update the region, app key, handler and phone info.
		if (connectionThread == null) {
			context.registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			connectionThread = new Thread(ConnectionManager.getInstance(), "ConnectionManager");
			connectionThread.start();
		}
	}

	public void joinSession(String sessionId) {
		// CONNECTING lasts until onSessionStarted sets CONNECTED or a failed response resets the
		// state.
		state = ArcSessionState.CONNECTING;
		ConnectionManager.getInstance().startCall(new CallRequest(sessionId), this::onSessionResponse);
	}

	private void onSessionResponse(SessionResponse response) {
		// Any nonzero result counts as a failed join.
		if (response.getResult() != 0) {
			state = ArcSessionState.DISCONNECTED;
			onError(ArcError.JOIN_FAILED);
			return;
		}
		// The codec flags are set before startSession, so the session starts with this response's
		// settings.
		CallWorker.nativeAudio = response.getNativeAudio();
		CallWorker.opus = response.getOpus();
		CallSession.INSTANCE.startSession(response.getSessionId(), response.getServer(), response.getPort(),
				response.getStreamMode(), response.getTalkingEnabled());
	}

	public void leaveSession() {
		CallSession.INSTANCE.endCurrentSession();
	}

	public ArcSessionState getArcSessionState() {
		return state;
	}

	public void muteSelf() {
		CallSession.INSTANCE.muteMicrophone();
	}

	public void unmuteSelf() {
		CallSession.INSTANCE.unmuteMicrophone();
	}

	public void muteOthers() {
		CallWorker.othersMuted = true;
	}

	public void unmuteOthers() {
		CallWorker.othersMuted = false;
	}

	public ArcRegion getRegion() {
		return region;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setCredited() {
		if (handler != null)
			handler.onRegister();
	}

	public void onChatroomJoined(String chatId) {
		chatroomId = chatId;
	}

	public void onChatroomJoinFailed() {
		onError(ArcError.JOIN_FAILED);
	}

	public void onChatroomLeft(String chatId) {
		// Only a leave of the current chatroom clears it, so a late leave of an earlier room keeps
		// the current id.
		if (chatId.equals(chatroomId))
			chatroomId = null;
	}

	public void onSessionStarted() {
		state = ArcSessionState.CONNECTED;
		if (handler != null)
			handler.onCallConnected();
	}

	/** CallSession also calls this when it ignores another session's end: only a session that is over counts. */
	public void onSessionEnded() {
		if (CallSession.INSTANCE.isSessionActive())
			return;
		state = ArcSessionState.DISCONNECTED;
		if (handler != null)
			handler.onCallDisconnected();
	}

	public void onCallStatusUpdate(Map<String, String> users) {
		if (handler != null)
			handler.onCallStatusUpdate(users);
	}

	/**
	 * Errors reach the app only through the handler; with no handler set they are dropped.
	 */
	private void onError(ArcError error) {
		if (handler != null)
			handler.onError(error);
	}

	/** Sends each control packet (a ControlEnvelope) on the control connection under the given header. */
	public void relayControl(List packets, ControlHeader header) {
		// Each element must be a ControlEnvelope or the cast throws; packets are rebuilt with the
		// header's session id, timestamp and sequence, so they all share one sequence number, and
		// they are enqueued in list order.
		for (Object packet : packets) {
			ConnectionManager.getInstance().enqueueEnvelope(((ControlEnvelope) packet).toBuilder()
					.setSessionId(header.getSessionId()).setTimeStamp(header.getTimeStamp())
					.setSequence(header.getSequence()).build());
		}
	}
}
