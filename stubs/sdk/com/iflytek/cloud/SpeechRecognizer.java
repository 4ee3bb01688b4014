// Stands in for iFlytek's cloud speech recognizer: it writes out each voiced stretch of the 16 kHz pcm it was given.
package com.iflytek.cloud;

import android.content.Context;

import java.io.ByteArrayOutputStream;

public class SpeechRecognizer {
	/** No audio was given (the service's "no data" code). */
	public static final int ERROR_NO_DATA = 10118;
	private static final int BLOCK_SAMPLES = 320; // 20 ms at 16 kHz
	private static final double VOICED_RMS = 300;

	private RecognizerListener listener;
	private ByteArrayOutputStream audio;

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (initListener != null) {
			initListener.onInit(0);
		}
		return recognizer;
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startListening(RecognizerListener listener) {
		this.listener = listener;
		audio = new ByteArrayOutputStream();
		listener.onBeginOfSpeech();
		return 0;
	}

	public int writeAudio(byte[] data, int offset, int length) {
		audio.write(data, offset, length);
		return 0;
	}

	/** Ends the audio: answers one final result, or an error when no audio came. */
	public void stopListening() {
		RecognizerListener l = listener;
		byte[] pcm = audio.toByteArray();
		cancel();
		l.onEndOfSpeech();
		if (pcm.length == 0) {
			l.onError(new SpeechError(ERROR_NO_DATA, "no audio"));
		} else {
			l.onResult(new RecognizerResult(transcribe(pcm)), true);
		}
	}

	public void cancel() {
		listener = null;
		audio = null;
	}

	public boolean destroy() {
		cancel();
		return true;
	}

	/** One word per stretch of 20 ms blocks above the voice level: its length, e.g. "(120ms)". */
	private static String transcribe(byte[] pcm) {
		StringBuilder ws = new StringBuilder();
		int voicedBlocks = 0;
		int blocks = pcm.length / (BLOCK_SAMPLES * 2);
		for (int b = 0; b <= blocks; b++) {
			if (b < blocks && rms(pcm, b * BLOCK_SAMPLES * 2) > VOICED_RMS) {
				voicedBlocks++;
			} else if (voicedBlocks > 0) {
				ws.append(ws.length() == 0 ? "" : ",")
						.append("{\"cw\":[{\"w\":\"(").append(voicedBlocks * 20).append("ms)\"}]}");
				voicedBlocks = 0;
			}
		}
		return "{\"ls\":true,\"ws\":[" + ws + "]}";
	}

	private static double rms(byte[] pcm, int start) {
		double sum = 0;
		for (int i = 0; i < BLOCK_SAMPLES; i++) {
			short sample = (short) ((pcm[start + 2 * i] & 0xff) | (pcm[start + 2 * i + 1] << 8));
			sum += (double) sample * sample;
		}
		return Math.sqrt(sum / BLOCK_SAMPLES);
	}
}
