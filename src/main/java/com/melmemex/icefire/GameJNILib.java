/*
 * Connects Java to the native game library. Static native methods carry lifecycle, frame, input,
 * text, voice and account calls into native code, and the static initializer loads every native
 * library the first time the class is touched. The sound wrappers queue their native call onto the
 * GL thread of GameApp.mView. captureScreen clamps a rectangle to the view and sets the renderer's
 * captureNextFrameCallback, which reads GL pixels. A worker thread then converts and saves the
 * image, and the result goes back on the GL thread through nativeOnScreenCaptured.
 */
package com.melmemex.icefire;

import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES10;
import android.opengl.GLException;
import android.provider.MediaStore;

import com.zenvono.pay.R;
import com.tortatix.mini.updateengine.UpdateEngineActivity;

import java.io.File;
import java.nio.IntBuffer;

public class GameJNILib {
	/**
	 * Set by loadLib after all loads succeed, so later calls load nothing again.
	 */
	private static boolean libLoaded = false;

	public static native void SetMemory(long size);

	public static native void SetPhoneinformation(int id,int no,String devideID);

	public static native void SoundOnPauseImpl();

	/**
	 * Runs the native pause on the GL thread; with no view the call is dropped without notice.
	 */
	public static void SoundOnPause() {
		if(GameApp.mView != null)
            GameApp.mView.queueEvent(new Runnable() {
				@Override
				public void run() {
					SoundOnPauseImpl();
				}
            });
	}

	public static native void SoundOnResumeImpl();

	public static void SoundOnResume() {
		if(GameApp.mView != null) {
            GameApp.mView.queueEvent(new Runnable() {
				@Override
				public void run() {
					SoundOnResumeImpl();
				}
            });
		}
	}

	public static native boolean getBShowVideo();

	public static native boolean getUseThrdPlatform();

	public static native void VoicePlayFinishCallback(String path, int id);
	public static native void pushRecognizeSoundInfo(String str, String type, long total_seconds);
	public static native void enableEnterButton();
	public static native void bindphoneupdate();
	public static native void SwitchAccountPassport();
	public static native void hideyingyongbaodialog();
	public static native void checkDandianTuisong();
	public static native long getcontactroleid();
	public static native void setcontactroleid(long id);
	public static native void sendrecognizeinfo2server(String route, int lang_type);
	public static native void sendVoiceToServer3(String path);
	
	public static native boolean initGame(AssetManager assets, int screen_width, int screen_height);
	public static native void resetWindowSize(int screen_width, int screen_height);
	public static native void tick();
	public static native void renderframe();
	public static native String getLuaStack();
	public static native void Destory();
	public static native void LordLogError(String errormsg);

	// Touch events
	public static native void touchBegin(int id,int x,int y,int isabs);
	public static native void touchEnd(int id,int x,int y,int isabs);
	public static native void touchMove(int id,int x,int y,int isabs);
	public static native void onPause();
	public static native void onResume();
			
	public static native void setAssetsPath(String path, String cache_dir);

	// text input
	public static native void nativeInsertText(String text);
	public static native void nativehandleMotionController(final float lx, final float ly, final float rx, final float ry, final float ll2, final float rr2);
	public static native void nativeDeleteBackward();
	public static native void purchaseResultFromChannel(int price);
	public static native void onBatteryPowerChange(int level);

	public static native void nativeKeyDown(final int keyCode);

	public static native boolean setFirstStart(String dir);
	public static native void setDefaultLoginCallback();
	public static native void nativeSetEditTextDialogResult(String edit_text);

	/**
	 * The inputs measure from the view's top-left corner; the read happens later, inside the
	 * renderer's next frame, not during this call.
	 */
	public static void captureScreen(final float fx, final float fy, final float fWidth, final float fHeight) {
		if(GameApp.getApp() == null || GameApp.mView == null) {
			return;
		}

		int width = GameApp.mView.getWidth();
		int height = GameApp.mView.getHeight();
		// Size is clamped to 1..view size: fWidth 0 gives 1 and fWidth 5000 on a 1080-wide view
		// gives 1080.
		width = Math.min(Math.max((int)fWidth, 1), width);
		height = Math.min(Math.max((int)fHeight, 1), height);

		// Keeps x + width inside the view.
		final int x = Math.min(Math.max((int)fx, 0), GameApp.mView.getWidth() - width);
		// Flips to GL's bottom-left origin: view height 1920, height 300, fy 200 gives y = 1920 -
		// 300 - 200 = 1420, clamped to 0..1620.
		final int y = Math.min(Math.max(GameApp.mView.getHeight() - height - (int)fy, 0), GameApp.mView.getHeight() - height);

		final int capture_width = width;
		final int capture_height = height;

		GameApp.mView.mlordrender.captureNextFrameCallback = new Runnable() {
			@Override
			public void run() {
				IntBuffer buffer = IntBuffer.allocate(capture_width * capture_height);
				try {
					// Packs rows with no padding, so the read fills exactly capture_width *
					// capture_height ints.
					GLES10.glPixelStorei(GLES10.GL_PACK_ALIGNMENT, 1);
					GLES10.glReadPixels(x, y, capture_width, capture_height, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, buffer);
				} catch(GLException e) {
					e.printStackTrace();
					nativeOnScreenCaptured(-1, "");
					return;
				}

				// Conversion, bitmap creation and the MediaStore insert run here, off the GL
				// thread.
				new Thread(new Runnable() {
					// GL rows run bottom-up and Bitmap rows top-down, so row r is swapped with row
					// height-1-r and both are converted. With height 4, rows 0↔3 and 1↔2 are
					// swapped, then the loop stops at row 2. With height 3, row 1 maps onto itself
					// and is converted once.
					private void gl_buffer_rgba2argb(int[] buffer, int width, int height){
						for (int i = 0 ; i < width * height; i++ ) {
							int first_x = i % width;
							int first_y = i / width;
							int second_y = height - first_y -1 ;
							int second_index = second_y * width + first_x;			
							if (first_y > second_y){
								break;   
							}
							int first_value = gl_rgba2argb(buffer[i]);
							if(i != second_index){
								buffer[i] = gl_rgba2argb(buffer[second_index]);
							}
							buffer[second_index] = first_value;
						}
					}

					// On little-endian the int read from bytes R,G,B,A is 0xAABBGGRR. The first
					// step reverses it to 0xRRGGBBAA, and the rotate right by 8 gives 0xAARRGGBB
					// as ARGB_8888 expects.
					private int gl_rgba2argb(int old_value){
						if(java.nio.ByteOrder.nativeOrder() == java.nio.ByteOrder.LITTLE_ENDIAN){
							old_value = old_value << 24 | (old_value>> 8 & 0xFF00) |(old_value<<8 & 0xFF0000)|(old_value>>>24);   
						}
						return old_value>>>8| old_value<<24;
					}

					// Reads the DATA column from the first row returned for the content URI, or
					// gives "" when there is no such row.
					public String get_file_path_from_content_uri(Uri selectedUri) {
						String filePath = "";
						String[] filePathColumn = { MediaStore.MediaColumns.DATA };

						Cursor cursor = GameApp.getApp().getContentResolver().query(selectedUri, filePathColumn, null, null, null);
						if (cursor.moveToFirst()) {
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							filePath = cursor.getString(columnIndex);
						}
						cursor.close();
						return filePath;
					}

					public void run() {
						int pixels[] = buffer.array();
						gl_buffer_rgba2argb(pixels, capture_width, capture_height);
						Bitmap bitmap = Bitmap.createBitmap(pixels, capture_width, capture_height, Bitmap.Config.ARGB_8888);				
						// insertImage gives null on failure, which becomes return code -1 with an
						// empty path.
						final String _uri = MediaStore.Images.Media.insertImage(GameApp.getApp().getContentResolver(), bitmap, "", "");
						final int return_code = _uri != null ? 0 : -1;
						// The content-URI lookup and the native callback both run on the GL
						// thread.
						GameApp.getApp().runOnGLThread(new Runnable() {
							public void run() {
								String file_path = "";
								if (_uri != null) {
									Uri uri = Uri.parse(_uri);
									file_path = get_file_path_from_content_uri(uri);
								}
								nativeOnScreenCaptured(return_code, file_path);
							}});
					}
				}).start();
			}
		};
	}

	private static native void nativeOnScreenCaptured(int res, String file);

	/**
	 * Loads the fixed support libraries first. The game library is then taken from the app private
	 * directory plus the configured sub path when that file exists, otherwise from the packaged
	 * library of the configured name.
	 */
	public static void loadLib(){
		if(!libLoaded){
			System.loadLibrary("talkraytwo");
			System.loadLibrary("fmod");
			System.loadLibrary("msc");
			System.loadLibrary("Bugly");
			String gameSoName = GameApp.getApp().getString(R.string.gameso_name);
			String so_file_name = "lib" + gameSoName + ".so";
			String so_sub_path = GameApp.getApp().getString(R.string.gameso_private_path);
			String so_path = UpdateEngineActivity.getAppPrivateDir() + so_sub_path + so_file_name;
			File game_so = new File(so_path);
			if(game_so.exists()){
				System.load(so_path);
			}else{
				System.loadLibrary(gameSoName);
			}
				
			libLoaded = true;
		}
	}
	
	static{
		// Runs on class initialization, so the libraries are loaded before any native method here
		// is called.
		loadLib();
	}
	
}
