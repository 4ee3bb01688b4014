/*
 * Bridges the game's native layer (GameJNILib) and two voice libraries: ArcVoice records, uploads,
 * downloads and plays voice clips and runs live voice sessions, and SpeechRecognizer turns a
 * recorded clip into text. The static wrappers call getInstance() before touching ArcVoice, so the
 * constructor has resolved the storage folder, registered with ArcVoice and built the recognizer
 * first. Library callbacks hop to the UI thread and mostly queue a GameMessage on GameMessageMng,
 * whose handle() reports to GameJNILib and updates the static flags isUploading, isDownloading and
 * isPlaying that gate new transfers. A recording is written as name.tmf with a name.pcm beside it:
 * the .tmf path is uploaded, and the .pcm is read back, cut into 1280-byte chunks and fed to the
 * recognizer. Game sound is paused while a clip records or plays and resumed when it ends.
 */
package com.melmemex.sound;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.melmemex.icefire.GameApp;
import com.melmemex.icefire.GameJNILib;
import com.melmemex.message.GameMessage;
import com.melmemex.message.GameMessageMng;
import com.talkray.arcvoice.ArcError;
import com.talkray.arcvoice.ArcMessagingEventHandler;
import com.talkray.arcvoice.ArcRegion;
import com.talkray.arcvoice.ArcSessionState;
import com.talkray.arcvoice.ArcVoice;
import com.talkray.arcvoice.ArcVoiceEventHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Most state is static, so the wrappers and callbacks share it without holding the instance, but
 * the storage paths are filled only once the constructor has run.
 */
public class AndroidSoundManager {
	public static final String ARC_APP_ID = "YOUR_ARC_APP_ID";
	public static final String ARC_APP_CREDENTIALS = "YOUR_ARC_APP_CREDENTIALS";
	public static final String TAG = "AndroidSoundManager";
	/**
	 * Region, app ID and credentials are handed to ArcVoice.register together in the constructor.
	 */
	public static final ArcRegion ARC_REGION = ArcRegion.BEIJING;

	// 录音存储文件夹
	public static String audioFileDirectory;
	/**
	 * Set by the constructor to a TestUploadDownloadFile folder inside audioFileDirectory, which
	 * it also creates, so it names a directory rather than a file.
	 */
	public static String downloadRecordingFile;
	// 录音上传中标志位
	public static boolean isUploading = false;
	// 录音下载中标志位
	public static boolean isDownloading = false;
	// 播放录音中标志位
	public static boolean isPlaying = false;

	//本次下载的URL
	public static  String saveurl="";

	// 用户当前手机ID
	private String myUserId;
	/**
	 * Obtained in the constructor and bound to audioRecordingHandler; every record, stop and
	 * playback call goes through it.
	 */
	public ArcVoice.AudioRecorder audioRecorder;

	/**
	 * Created lazily by getInstance and set back to null by release.
	 */
	private static AndroidSoundManager instance;
	/**
	 * Static, but replaced each time the constructor runs; release cancels and destroys it.
	 */
	private static SpeechRecognizer mIat;
	// 上次录音文件（不包括正在录音中）
	public static String sLastRecordFileTmp = null;

	/**
	 * The user ID and the directories must be ready before ArcVoice.register, which receives both.
	 */
	private AndroidSoundManager() {
	    sLastRecordFileTmp = null;
		// 获取用户手机ID
		TelephonyManager tm = (TelephonyManager) GameApp.getApp().getSystemService(Context.TELEPHONY_SERVICE);
		// If the device ID parses to the integer 0 the subscriber ID replaces it; a null,
		// non-numeric or too-long ID throws inside the try and is kept as is.
		myUserId = tm.getDeviceId();
        //试图解析成数字，如果出错，会throw
        try {
            if (Integer.parseInt(myUserId) == 0)
                myUserId = tm.getSubscriberId();
        }
        catch(Exception e){
        }

		// 录音文件夹名称
		// 旧的录音文件存储位置：SD卡/music/TestAudio
		File MusicDirectory = new File(Environment.getExternalStorageDirectory(), "Music");
		String subPathToBestStorage = MusicDirectory.getAbsolutePath();

		try {
			// Any exception here, such as getAbsolutePath on a null from getExternalFilesDir when
			// external storage is unavailable, falls back to the Music/TestAudio path.
			audioFileDirectory = GameApp.getApp().getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath()
					+ "/TestAudio";
		} catch (Exception e) {
			// 原来默认文件夹为空时
			// 新的录音文件默认存储位置：SD卡/music/TestAudio
			audioFileDirectory = new File(subPathToBestStorage, "TestAudio").getAbsolutePath();
		}
		File fAudioFileDirectory = new File(audioFileDirectory);
		if (!fAudioFileDirectory.exists()) {
			fAudioFileDirectory.mkdir();
		}
		downloadRecordingFile = audioFileDirectory + "/TestUploadDownloadFile";
		File fDownLoad = new File(downloadRecordingFile);
		if (!fDownLoad.exists()) {
			fDownLoad.mkdir();
		}

		// 该方法同时支持播放声音和录制声音
		ArcVoice.getInstance().register(GameApp.getApp(), ARC_APP_ID, ARC_APP_CREDENTIALS, ARC_REGION, myUserId,
				eventHandler, audioFileDirectory, arcMessagingEventHandler);
		// The recorder handler and the two handlers passed to register above are instance field
		// initializers, which Java runs before this constructor body, so they are already non-null
		// here.
		audioRecorder = ArcVoice.getInstance().getAudioRecorder(audioRecordingHandler);

		// 语音转文字输入
		SpeechUtility.createUtility(GameApp.getApp(), "appid=YOUR_IFLYTEK_APP_ID");
		// 不显示对话框，使用自定义UI
		mIat = SpeechRecognizer.createRecognizer(GameApp.getApp(), mInitListener);
		// 设置听写参数
		mIat.setParameter("params", null);
		// Results arrive as JSON, which parseIatResult reads; language and accent select Mandarin
		// Chinese.
		mIat.setParameter("result_type", "json");
		mIat.setParameter("language", "zh_cn");
		mIat.setParameter("accent", "mandarin");
	}

	/**
	 * After release the next call builds a new instance, registering with ArcVoice again and
	 * creating a new recognizer.
	 */
	public static AndroidSoundManager getInstance() {
		if (instance == null) {
			instance = new AndroidSoundManager();
		}
		return instance;
	}

	/**
	 * 加入会话
	 * Enters a voice session for a given sessionId.
	 *
	 * @param sessionId Id of the session to enter.
	 */
	public static void joinSession(String sessionId) {
		// Called only for its side effect: it makes sure the constructor has registered with
		// ArcVoice before the session call.
		AndroidSoundManager.getInstance();
		ArcVoice.getInstance().joinSession(sessionId);
	}

	/**
	 * 离开或挂断当前会话
	 * Leaves the current voice session if it is connected or connecting.
	 */
	public static void leaveSession() {
		AndroidSoundManager.getInstance();
		// In any other state nothing happens, so calling this while idle or already disconnected
		// is harmless.
		if (ArcSessionState.CONNECTED.equals(ArcVoice.getInstance().getArcSessionState())
				|| ArcSessionState.CONNECTING.equals(ArcVoice.getInstance().getArcSessionState())) {
			ArcVoice.getInstance().leaveSession();
		}
	}

	/**
	 * 静音别人
	 * Mutes the volume of all other speakers.
	 */
	public static void muteOthers() {
		AndroidSoundManager.getInstance();
		ArcVoice.getInstance().muteOthers();
	}

	/**
	 * 静音自己
	 * Mutes the local microphone.
	 */
	public static void muteSelf() {
		AndroidSoundManager.getInstance();
		ArcVoice.getInstance().muteSelf();
	}

	/**
	 * 取消别人的静音
	 * Unmutes the volume of all other speakers.
	 */
	public static void unmuteOthers() {
		AndroidSoundManager.getInstance();
		ArcVoice.getInstance().unmuteOthers();
	}

	/**
	 * 解除自己的静音状态
	 * Unmutes the volume of the local microphone.
	 */
	public static void unmuteSelf() {
		AndroidSoundManager.getInstance();
		ArcVoice.getInstance().unmuteSelf();
	}

	/**
	 * 处理语音会话事件
	 */
	public ArcVoiceEventHandler eventHandler = new ArcVoiceEventHandler() {

		public void onCallConnected() {
			Log.d(TAG, "onCallConnected");
		};

		public void onCallStatusUpdate(Map users) {
			Log.d(TAG, "onCallStatusUpdate");
		};

		public void onCallDisconnected() {
			Log.d(TAG, "onCallDisconnected");
		};

		// The toast is posted to the UI thread because Toast must be shown from a looper thread;
		// only the error name is displayed.
		public void onError(final ArcError arcError) {
			Log.d(TAG, "onError");
			GameApp.getApp().runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(GameApp.getApp(), "Error " + arcError.name(), Toast.LENGTH_SHORT).show();
				}
			});
		};

		public void onRegister() {
			Log.d(TAG, "onRegister");
		};
	};

	/**
	 * Each callback hops to the UI thread; success callbacks then queue a GameMessage, while the
	 * two failure callbacks update state directly in the runnable.
	 */
	public ArcMessagingEventHandler arcMessagingEventHandler = new ArcMessagingEventHandler() {
		@Override
		public void onAudioFileDownloadSuccess(String fromUrl, final String filePath) {
			Log.d(TAG, "onAudioFileDownloadSuccess fromUrl: " + fromUrl + " toFile: " + filePath);

			// Remembered so the playback callbacks can report which clip ended; each later
			// download overwrites it.
			saveurl=fromUrl;

			GameApp.getApp().runOnUiThread(new Runnable() {
				public void run() {
					GameMessageMng.getInstance().push(new GameMessage() {
						@Override
						public void handle() {
							// Paused game sound is resumed by the playback finish or failure
							// callback or by stopPlayingAudio; isDownloading stays true until
							// playback ends.
							GameJNILib.SoundOnPause();
							isPlaying = true;
							AndroidSoundManager.this.audioRecorder.startPlayingAudioRecording(filePath);
						}
					});

				}
			});
		}

		@Override
		public void onAudioFileDownloadFailure(final String fromUrl, final String toFile, ArcError error,
				Exception ex) {
			Log.d(TAG, "onAudioMessageReceiveFailure fromUrl : " + fromUrl + " toFile: " + toFile + " with error: "
					+ error.name());
			if (ex != null) {
				ex.printStackTrace();
			}
			GameApp.getApp().runOnUiThread(new Runnable() {
				public void run() {
					// Only the flag is reset: nothing plays and native code gets no
					// VoicePlayFinishCallback.
					isDownloading = false;
				}
			});
		}

		@Override
		public void onAudioFileUploadSuccess(final String url, final String filePath) {
			Log.d(TAG, "onAudioFileUploadSuccess toUrl: " + url + " fromFile: " + filePath);
			GameApp.getApp().runOnUiThread(new Runnable() {
				public void run() {
					GameMessageMng.getInstance().push(new GameMessage() {
						@Override
						public void handle() {
							GameJNILib.sendVoiceToServer3(url);
							Log.d(TAG, "sendVoiceToServer3 ##############################################");
							// The contact role ID must be read before it is reset to 0 below; it
							// tags this clip for pushRecognizeSoundInfo.
							long contactRoleId = GameJNILib.getcontactroleid(); 
							GameJNILib.pushRecognizeSoundInfo(url,filePath,contactRoleId);
							GameJNILib.setcontactroleid(0);
							// Cleared last, so downloads can start again only after native code
							// has the URL.
							isUploading = false;
						}
					});
				}
			});

		}

		@Override
		public void onAudioFileUploadFailure(String fromFile, ArcError error) {
			Log.d(TAG, "onAudioFileUploadFailure fromFile: " + fromFile + " with error: " + error.name());
			GameApp.getApp().runOnUiThread(new Runnable() {
				public void run() {
					// Resets the contact role ID and the flag as success does, but sends nothing
					// to native code.
					GameJNILib.setcontactroleid(0);
					isUploading = false;
				}
			});
		}
	};

	/**
	 * 上传语音文件
	 * 
	 * @param filepath
	 */
	public static void uploadArcAudioFile(String filepath) {
		AndroidSoundManager.getInstance();
		// The outcome arrives through arcMessagingEventHandler, whose upload callbacks clear
		// isUploading.
		ArcVoice.getInstance().uploadArcAudioFile(filepath);
	}

	/**
	 * 下载语音文件
	 * 
	 * @param filePath
	 *            ：服务器接口服务路径
	 * @param filename
	 *            : 本地自己定义的文件名
	 * @return 是否已开始下载
	 */
	public static boolean downloadArcAudioFile(final String filePath, final String filename) {
		// 正在下载或正在上传时，无法下载录音
		if (isDownloading || isUploading) {
			// Refused while a clip is downloading or playing, since isDownloading stays true
			// through playback, or while an upload is in flight.
			return false;
		} else {
			// Set before the download is queued, so a second request meets it. Stays true through
			// playback. Only download failure or playback finish or failure clears it.
			isDownloading = true;
			GameMessageMng.getInstance().push(new GameMessage() {
				@Override
				public void handle() {
					// Makes sure the constructor has set audioFileDirectory before it is read
					// below.
					AndroidSoundManager.getInstance();
					String path = audioFileDirectory + "/" + filename + ".tmf";
					// The clip is saved as .pcm, not .tmf: filename "42" downloads to
					// audioFileDirectory/42.pcm.
					String toPath = path.replace(".tmf", ".pcm");
					Log.d(TAG, "downloading audio to : " + path);
					ArcVoice.getInstance().downloadArcAudioFile(filePath, toPath);
				}
			});
			// True means the download was queued, not that it has begun or succeeded.
			return true;
		}
	}

	/**
	 * 开始录音
	 * 
	 * @param name
	 *            ：新录制的音频定义的名字
	 */
	public static void startRecordingAudio(final String name) {
		Log.i(TAG, "jni startRecordingAudio" + name);
		GameApp.getApp().runOnUiThread(new Runnable() {
			public void run() {
				GameMessageMng.getInstance().push(new GameMessage() {
					@Override
					public void handle() {
						// Game sound is paused before the recorder starts; the stop, cancel and
						// failure paths call SoundOnResume.
						GameJNILib.SoundOnPause();
						AndroidSoundManager instance = AndroidSoundManager.getInstance();
						String path = audioFileDirectory + "/" + name + ".tmf";
						String toPath = path.replace(".tmf", ".pcm");
						Log.d(TAG, "recording audio to : " + path);
						Log.d(TAG, "recording pcm audio to : " + toPath);
						// Two files are written: path (.tmf) is what gets uploaded and toPath
						// (.pcm) is what speechTranslation reads, so name "7" gives 7.tmf and
						// 7.pcm.
						instance.audioRecorder.startRecordingAudio(path, toPath);
						// Marks the recording as pending so stopAnduploadRecordingAudio uploads
						// it; onAudioRecordingStartSuccess also sets it from the path the recorder
						// reports.
						sLastRecordFileTmp = path;
					}
				});
			}
		});
	}

	/**
	 * 处理录音与播放事件
	 */
	ArcVoice.AudioRecorderHandler audioRecordingHandler = new ArcVoice.AudioRecorderHandler() {
		@Override
		public void onAudioPlaybackFinished(final String file, boolean didFinish) {
			Log.d(TAG, "audioPlaybackFinished: " + file + " didFinish: " + didFinish);

			GameApp.getApp().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
				    GameMessageMng.getInstance().push(new GameMessage()
                    {
						@Override
						public void handle()
						{
		                    GameJNILib.SoundOnResume();
		                    Log.d(TAG, "audioPlaybackFinished: 222222222222222222222222222222222");
		                    // Status 1 reports a finished playback of the last downloaded URL,
		                    // while the failure callback sends 0; both clear the flags so
		                    // downloads can start again.
		                    GameJNILib.VoicePlayFinishCallback(saveurl,1);
                            isDownloading=false;
                            isPlaying=false;
						}
					});
				}
			});
		}

		@Override
		public void onAudioRecordingFailed(final String file, ArcError error) {
			Log.d(TAG, "onAudioRecordingFailed recording to: " + file + " with error: " + error.name());

			GameApp.getApp().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					GameMessageMng.getInstance().push(new GameMessage()
					{
						@Override
						public void handle()
						{
							GameJNILib.SoundOnResume();
						}
					});
				}
			});
		}

		@Override
		public void onAudioRecordingStartSuccess(final String file) {
			Log.d(TAG, "onAudioRecordingStartSuccess recording: " + file);
			// Set directly on the callback thread rather than through the message queue like the
			// other updates.
			sLastRecordFileTmp = file;
			GameApp.getApp().runOnUiThread(new Runnable() {
				public void run() {
				}
			});
		}

		@Override
		public void onAudioPlaybackFailed(String file, ArcError error)
		{
			Log.d(TAG, "onAudioPlaybackFailed playing: " + file + " with error: " + error.name());
			GameApp.getApp().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					GameMessageMng.getInstance().push(new GameMessage()
					{
						@Override
						public void handle()
						{
							GameJNILib.SoundOnResume();
							 GameJNILib.VoicePlayFinishCallback(saveurl,0);
						     isDownloading=false;
						     isPlaying=false;
						}
					});

				}
			});
		}
	};

	/**
	 * 停止并上传录音
	 */
	public static void stopAnduploadRecordingAudio() {
		Log.i("fu", "jni stopAnduploadRecordingAudio");
		GameApp.getApp().runOnUiThread(new Runnable() {
			public void run() {
				GameMessageMng.getInstance().push(new GameMessage() {
					@Override
					public void handle() {
						// Null or an empty string means no recording is pending. Resetting it after
						// upload stops a second stop call from uploading the same file again.
						if (sLastRecordFileTmp != null && !sLastRecordFileTmp.equals("")) {
							// Set before the upload call so downloadArcAudioFile refuses while it
							// runs; the upload callbacks clear it.
							isUploading = true;
							// The recorder is stopped before the upload call, so the file handed
							// over is no longer being written.
							getInstance().audioRecorder.stopRecordingAudio();
							uploadArcAudioFile(sLastRecordFileTmp);
							sLastRecordFileTmp = "";
						}
						// Game sound resumes even when no recording was pending.
						GameJNILib.SoundOnResume();
					}
				});
			}
		});
	}

	/**
	 * 取消录音
	 */
	public static void stopRecordingAudio() {
		Log.i("fu", "jni stopRecordingAudio");
		GameApp.getApp().runOnUiThread(new Runnable() {
			public void run() {
				GameMessageMng.getInstance().push(new GameMessage() {
					@Override
					public void handle() {
						getInstance().audioRecorder.stopRecordingAudio();
						// Clearing the pending path keeps a later stopAnduploadRecordingAudio from
						// uploading this cancelled recording.
						sLastRecordFileTmp = "";
						GameJNILib.SoundOnResume();

					}
				});

			}
		});
	}

	/**
	 * 点击停止播放语音按钮后停止播放语音
	 */
	public static void stopPlayingAudio() {
		Log.i("tortatix", "stopPlayingAudio #####################");
		GameApp.getApp().runOnUiThread(new Runnable() {
			public void run() {
				GameMessageMng.getInstance().push(new GameMessage() {
					@Override
					public void handle() {
						AndroidSoundManager instance = getInstance();
						// Acts only while isPlaying is set, so repeated presses after the first do
						// nothing.
						if (isPlaying) {
							isPlaying = false;
							instance.audioRecorder.stopPlayingAudioRecording();
							GameJNILib.SoundOnResume();
						}
					}
				});

			}
		});
	}

	/**
	 * JNI 本地方法
	 * 
	 * @param txt
	 * @param url
	 */
	public static native void onAudioFileUpload(String txt, String url);

	/**
	 * 日志输出（供JNI调用）
	 */
	public static void log(String tag) {
		Log.i("fu", "from jni log " + tag);
	}

	/**
	 * 语音转文字
	 * 
	 * @param filePathTmf
	 */
	public static void speechTranslation(final String filePathTmf) {
		// The flag is claimed before anything is queued, so a second call made while a recognition
		// is still marked unfinished is dropped.
		if (isRecognizeFinished) {
			setRecognizeFinished(false);
			GameApp.getApp().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GameMessageMng.getInstance().push(new GameMessage() {
						@Override
						public void handle() {
							mIat.setParameter("audio_source", "-1");
							int ret = mIat.startListening(mRecognizerListener);
							// 讯飞启动失败时不进行识别
							if (ret == 0) {
								// The recognizer is fed the .pcm file written beside the .tmf, so
								// a/7.tmf becomes a/7.pcm.
								String filePath = filePathTmf.replace(".tmf", ".pcm");
								byte[] audioFrame = readAudioFile(filePath);
								if (audioFrame != null) {
									// Audio goes in 1280-byte chunks; stopListening then ends the
									// input, and results arrive through mRecognizerListener.
									ArrayList<byte[]> lbs = splitBuffer(audioFrame);
									for (int i = 0; i < lbs.size(); i++) {
										mIat.writeAudio(lbs.get(i), 0, lbs.get(i).length);
									}
									mIat.stopListening();
								} else {
									// 未识别出的文字
									mIat.cancel();
									// "." with status 1 reports a final, empty result, the same
									// report onError sends.
									GameJNILib.sendrecognizeinfo2server(".",1);
								}
							} else {
								// A recognizer that fails to start is reported as an error too: "."
								// with the final flag 1.
								GameJNILib.sendrecognizeinfo2server(".",1);
							}
						}
					});
				}
			});
		}
	}

	// 解析识别结果
	private static String parseIatResult(String json) {
		// Expects {"ws":[{"cw":[{"w":...}]}]} and joins the first candidate w of each ws entry in
		// order; on a parse error it returns whatever was joined before the failure, possibly an
		// empty string.
		StringBuffer ret = new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject joResult = new JSONObject(tokener);
			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				// 转写结果词，默认使用第一个结果
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				JSONObject obj = items.getJSONObject(0);
				ret.append(obj.getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}

	// 把一次识别的音频切割成小快来识别，避免发生用时过长插件就自动断开的情况
	private static ArrayList<byte[]> splitBuffer(byte[] buffer) {
		ArrayList<byte[]> lbs = new ArrayList<byte[]>();
		// Null or empty input yields an empty list, so no audio is written.
		if (buffer == null || buffer.length <= 0)
			return lbs;

		// For example, 3000 bytes give chunks of 1280, 1280 and 440; exactly 1280 bytes give one
		// chunk, because the strict < sends it to the else branch.
		int tmpLength = 1280;
		byte[] byteArray = null;
		int curStart = 0;
		int curLength = buffer.length;
		while (curStart < curLength) {
			if (tmpLength < (curLength - curStart)) {
				byteArray = new byte[tmpLength];
				System.arraycopy(buffer, curStart, byteArray, 0, tmpLength);
				lbs.add(byteArray);
				curStart += tmpLength;
			} else {
				byteArray = new byte[curLength - curStart];
				System.arraycopy(buffer, curStart, byteArray, 0, curLength - curStart);
				lbs.add(byteArray);
				curStart += (curLength - curStart);
			}
		}

		return lbs;
	}

	private static void setRecognizeFinished(boolean recognizeFinished) {
		AndroidSoundManager.isRecognizeFinished = recognizeFinished;
	}

	/**
	 * Public way to re-arm speechTranslation; none of the recognizer callbacks do so.
	 */
	public static void setRecognizeIsFinished() {
		AndroidSoundManager.isRecognizeFinished = true;
	}

	/**
	 * Allows one recognition at a time. It stays false on every path through speechTranslation,
	 * including start and read failures, until setRecognizeIsFinished or release sets it true.
	 */
	private static boolean isRecognizeFinished = true;

	/**
	 * One static listener serves every recognition; results and errors both reach native code
	 * through sendrecognizeinfo2server via the message queue.
	 */
	private static RecognizerListener mRecognizerListener = new RecognizerListener() {

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
		}

		@Override
		public void onResult(final RecognizerResult results, final boolean isLast) {
			GameApp.getApp().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GameMessageMng.getInstance().push(new GameMessage() {
						@Override
						public void handle() {
							String text = parseIatResult(results.getResultString());
							// Each piece is parsed and sent as it arrives, not accumulated: the
							// final piece gets status 1 and partial ones get 0.
							if (isLast) {
								GameJNILib.sendrecognizeinfo2server(text,1);
							}else{
							    GameJNILib.sendrecognizeinfo2server(text,0);
							}
						}
					});
				}
			});
		}

		@Override
		public void onError(SpeechError error) {
			GameApp.getApp().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GameMessageMng.getInstance().push(new GameMessage() {
						@Override
						public void handle() {
							GameJNILib.sendrecognizeinfo2server(".",1);
						}
					});
				}
			});
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onEndOfSpeech() {
		}
	};

	/**
	 * 读取音频文件
	 */
	private static byte[] readAudioFile(String filePath) {
		byte[] audioFrame = null;
		try {
			InputStream fp = new FileInputStream(new File(filePath));
			// The buffer is sized from available() and filled by one read; a missing or unreadable
			// file returns null, which speechTranslation reports as an empty result.
			audioFrame = new byte[fp.available()];
			fp.read(audioFrame);
			fp.close();
		} catch (IOException e) {
			e.printStackTrace();
			audioFrame = null;
		}
		return audioFrame;
	}

	// 释放资源
	public static void release() {
		// The next getInstance then rebuilds everything; resetting the flag below also stops an
		// interrupted recognition from blocking the next one.
		instance = null;
		if (mIat != null) {
			mIat.cancel();
			mIat.destroy();
		}
		setRecognizeFinished(true);
	}

	/**
	 * 语音识别初始化回调
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			// Only the init code is logged; speechTranslation checks the return value of
			// startListening on each call instead.
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
		}
	};
}
