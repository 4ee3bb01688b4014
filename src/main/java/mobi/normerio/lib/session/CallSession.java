/*
 * Keeps the state of one voice call as an enum singleton. It saves the device's audio settings,
 * switches to communication mode, and runs a CallWorker on its own single-thread executor until
 * the call ends. startSession refuses to start while a worker is running, and endSession acts only
 * on the matching session id: it stops the worker, waits briefly for it, and restores the saved
 * audio settings. Every other exit path only tells ArcVoiceClient that the session ended.
 * setAudioManager must be called before startSession, which uses the manager without a null check.
 */
package mobi.normerio.lib.session;

import android.media.AudioManager;
import android.os.Build;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import mobi.normerio.lib.audio.AudioModeHelper;
import mobi.normerio.lib.audio.AudioUtils;
import mobi.normerio.lib.audio.HeadsetControlReceiver;
import mobi.normerio.lib.audio.SoundManager;
import mobi.tikl.wire.control.proto.ControlHeader;
import com.talkray.arcvoice.client.ArcVoiceClient;
import com.talkray.arcvoice.utils.ArcVoiceUtils;

public enum CallSession {
	INSTANCE;
	
	/**
	 * endSession sets this to -1 when a session ends, and later endSession calls then take the
	 * no-session path.
	 */
	private int sessionId;
	
	private CallWorker worker;
	private volatile AudioManager audioManager = null;	
	private ExecutorService executor; 
	private volatile int savedVolume;
	private int savedMode;
	private int savedRingerMode;
	private boolean savedSpeakerphone;
	private boolean inCall = false;
	private volatile boolean speakerMode = false;

	public static int getStreamType() {
		// Honeycomb and later use the music stream; older releases use the ring stream.
		if ( android.os.Build.VERSION_CODES.HONEYCOMB <=  android.os.Build.VERSION.SDK_INT )
			return AudioManager.STREAM_MUSIC;
		else
			return AudioManager.STREAM_RING;
	}
	
	/**
	 * Captures mode, ringer mode and speakerphone state for restoreAudioState, and records the
	 * music volume as well.
	 */
	private void saveAudioState() {
		savedMode = audioManager.getMode();
		savedRingerMode = audioManager.getRingerMode();
		savedSpeakerphone  = audioManager.isSpeakerphoneOn();		
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	
	private void restoreAudioState() {
		audioManager.setSpeakerphoneOn(savedSpeakerphone);
		audioManager.setMode(savedMode);
		audioManager.setRingerMode(savedRingerMode);
	}

	/**
	 * Leaves the mode at MODE_IN_COMMUNICATION whatever it was before; without an AudioManager it
	 * does nothing.
	 */
	private void resetAudioMode() {
		if (audioManager != null) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
	}
	
	// Turns the speakerphone off and passes the resulting state to the worker
	private void updateSpeakerMode()  {
		if (audioManager != null) {
			audioManager.setSpeakerphoneOn(false);
			reapplyVolume();
			boolean speakerMode = audioManager.isSpeakerphoneOn();
			if (worker != null)
				worker.setSpeakerMode(speakerMode);
		}
	}
	
	public void startSession(int sessionId, String server, int rtpPort, boolean streamMode, boolean talkingEnabled) {	
		
		// A running worker means a call is live, so a second start is ignored rather than
		// replacing it.
		if (isSessionActive()) {
			new StringBuilder("in session ").append(this.sessionId).append(", rejecting session ").append(sessionId) ;
			return;
		}
		// Saving comes first so endSession restores the state from before any change made here.
		saveAudioState();
		speakerMode = streamMode;	
		if (!speakerMode) 
			SoundManager.getInstance().checkVolume();
        this.sessionId = sessionId;
		resetAudioMode();
        updateSpeakerMode();
		AudioUtils.configureStream(audioManager, CallSession.getStreamType());
		audioManager.setMicrophoneMute(false);
        worker = new CallWorker(sessionId, server, rtpPort, speakerMode, talkingEnabled);
        // Each session gets a fresh executor, which endSession shuts down.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(worker);
		ArcVoiceClient.INSTANCE.onSessionStarted();
        
        new StringBuilder("started session ").append(this.sessionId).append(" at ").append(server).append(":").append(rtpPort) ;
		AudioModeHelper.onSessionStart(audioManager);
	}
	
	public void endSession(int endSessionId) {
		// Neither early case touches audio or the worker, but both still call onSessionEnded.
		if (sessionId == -1) {
			ArcVoiceClient.INSTANCE.onSessionEnded();
			return;
		} else if (sessionId != endSessionId) {
			new StringBuilder("Ignored EndSession for sessionId ").append(endSessionId).append(" while in session ").append(sessionId);
			ArcVoiceClient.INSTANCE.onSessionEnded();
			return;
		}
        AudioModeHelper.onSessionEnd(audioManager);
		AudioUtils.resetStream();
		HeadsetControlReceiver.unregister(audioManager);
        // Cleared before the worker stops, so a repeated endSession for the same id takes the
        // early return.
        sessionId = -1;
        if (worker != null) {
        	worker.stop();        
        	executor.shutdown();
        	try  {
        		// Waits at most two seconds; if the worker is still running then, teardown goes on
        		// anyway, and an interrupt is ignored.
        		executor.awaitTermination(2, TimeUnit.SECONDS);
        	} catch (InterruptedException ex) {        		
        	}	
        }
        worker = null;      
		ArcVoiceClient.INSTANCE.onSessionEnded();
		updateSpeakerMode();
        // Returns to MODE_NORMAL with the mic unmuted before restoreAudioState reapplies the saved
        // speakerphone, mode and ringer mode.
        audioManager.setMode(AudioManager.MODE_NORMAL);		
		audioManager.setMicrophoneMute(false);
		restoreAudioState();
	}	
	
	
	public synchronized void relayControl(List packets, ControlHeader controlHeader) {	
        ArcVoiceClient.INSTANCE.relayControl(packets, controlHeader);
    }
	
    public void setAudioManager(AudioManager audioManager) {
    	this.audioManager = audioManager;
    }

	public void endCurrentSession() {
		if (isSessionActive()) {
			endSession(sessionId);
		} else {
			ArcVoiceClient.INSTANCE.onSessionEnded();
		}		
	}

	public boolean isInCall() {
		return inCall;
	}
	
	public boolean isSessionActive() {
		// Active only while a worker exists and reports running; sessionId alone doesn't decide
		// it.
		return worker != null && worker.isRunning();
	}

	/**
	 * @return the speakerMode
	 */
	public boolean isSpeakerMode() {
		return this.speakerMode;
	}

	public void enableSpeakerLock() {
		if (audioManager != null) {
			// Static flags on CallWorker apply to whichever worker runs; both lock methods do
			// nothing until an AudioManager is set.
			CallWorker.speakerLocked = true;
		}
	}

	public void disableSpeakerLock() {
		if (audioManager != null) {
			CallWorker.speakerLocked = false;
		}
	}
	
	public void reapplyVolume() {		
		if (audioManager != null) {
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Writes back the current music volume with no flags, so no volume UI shows.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,0);
		}
	}

	public void muteMicrophone() {
		if (audioManager != null) {
			audioManager.setMicrophoneMute(true);
			// The platform mute and the worker's static flag are set together so they stay in
			// step.
			CallWorker.microphoneMuted = true;
		}
	}

	public void unmuteMicrophone() {
		if (audioManager != null) {
			audioManager.setMicrophoneMute(false);
			CallWorker.microphoneMuted = false;
		}
	}

	public synchronized void resetSession() {
	    // Notifies and releases sounds before ending the session, whether or not one is active.
	    ArcVoiceUtils.INSTANCE.onSessionReset(speakerMode);
		SoundManager.getInstance().release();
		endCurrentSession();
	}

	public void setInCall(boolean inCall) {		
		this.inCall = inCall;		
	}


}
