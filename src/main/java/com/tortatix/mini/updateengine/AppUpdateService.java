/*
 * Background service that downloads the update APK chosen by AppUpdateManager, showing progress in
 * one notification and broadcasting status with action android.intent.action.UPDATE_RECEIVER.
 * onStartCommand picks the target file, posts a 0% notification and starts an UpdateRunnable on a
 * new thread. The runnable tries servers from m_nSelectServer onward and keeps the first non-empty
 * download only if its package and signatures match this app. It then hands one Message to its
 * Handler, which updates the notification, broadcasts flag 0 for done or 1 for failed, and stops
 * the service.
 */
package com.tortatix.mini.updateengine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.melmemex.icefire.GameApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class AppUpdateService extends Service {
	// 文件存储
	private File updateDir = null;
	/**
	 * Target APK path, shared by the download thread, the signature check and the install intent.
	 */
	private File updateFile = null;

	// 通知栏
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	// 通知栏跳转Intent
	private Intent updateIntent = null;
	/**
	 * Replaced by an install intent on success; progress and failure updates reuse whichever
	 * intent is current.
	 */
	private PendingIntent updatePendingIntent = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 创建文件
		String local_apkName = GameApp.getApp().getString( GameApp.getApp().getUpdateResourceId("R.string.local_apkName") );
		// External storage is used when mounted; otherwise the download directory is a relative
		// path.
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
				.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory(),
					AppUpdateManager.m_DownloadDir);
			updateFile = new File(updateDir.getPath(),
					local_apkName);
		} else {
			updateDir = new File(AppUpdateManager.m_DownloadDir);
			updateFile = new File(updateDir.getPath(),
					local_apkName);
		}

		// 创建通知
		updateNotificationManager = (NotificationManager) this
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		// 设置通知的事件消息
		updateIntent = new Intent(this, GameApp.getApp().getClass());
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				0);

		updateNotification.icon = GameApp.getApp().getUpdateResourceId("R.drawable.icon");
		String strinfo_start_download;
		String strinfo_game_name;
		
		// If a resource lookup throws, built-in literal strings are shown instead.
		try {
			strinfo_start_download = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_start_download"));
			strinfo_game_name = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_game_name"));
		} catch (Exception e) {
			e.printStackTrace();
			
			strinfo_start_download = "\u5bee\ufffd\ue750\u6d93\u5b2d\u6d47";
			strinfo_game_name      = "\u7ec1\u70ba\u6d09\u6e1a\u72b1\u8346";
		}
		
		updateNotification.tickerText = strinfo_start_download;
		
		updateNotification.setLatestEventInfo(this, strinfo_game_name, "0%"	, updatePendingIntent);
		// Notification id 0 is reused everywhere, so each later update replaces this same entry.
		updateNotificationManager.notify(0, updateNotification);
		// 开始下载
		new Thread(new UpdateRunnable()).start();// 这个是下载的重点，是下载的过程

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only through start intents.
		return null;
	}

	/**
	 * Returns true only when the archive parses, has this app's package name and a non-empty
	 * signature array, and that array equals the installed app's signatures element by element and
	 * in the same order.
	 */
	private boolean isSignedAsThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		Signature[] apkSignatures = archive.signatures;
		try {
			Signature[] ownSignatures = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			return apkSignatures != null && apkSignatures.length > 0
					&& ownSignatures != null && Arrays.equals(apkSignatures, ownSignatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Owns the download and the Handler that turns its single result Message into notification,
	 * broadcast and service-stop actions.
	 */
	public class UpdateRunnable implements Runnable {
		// Handler messages
        public static final int DOWNLOAD_COMPLETE = 0;
        /**
         * Only DOWNLOAD_COMPLETE and DOWNLOAD_FAIL are placed in the message by run.
         */
        public static final int DOWNLOAD_FAIL = 1;
        public static final int DOWNLOADING = 2;

		/**
		 * 定义Handler线程，继承Handler
		 * 需要在Handler中实现handleMessage方法
		 */
		private Handler updateHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				String strinfo_game_name;
				String strinfo_download_finish_tip;
				String strinfo_download_fail_tip;
				
				
				try {
					strinfo_game_name  				= GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_game_name"));
					strinfo_download_finish_tip  	= GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_download_finish_tip"));
					strinfo_download_fail_tip  		= GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_download_fail_tip"));
				} catch (Exception e) {
					e.printStackTrace();
					
					strinfo_game_name 				= "\u7ec1\u70ba\u6d09\u6e1a\u72b1\u8346";
					strinfo_download_finish_tip  	= "\u6d93\u5b2d\u6d47\u7039\u5c7e\u579a,\u9410\u7470\u56ae\u7039\u590e\ue5ca\u9286\ufffd";
					strinfo_download_fail_tip  		= "\u6d93\u5b2d\u6d47\u6fb6\u8fab\u89e6\u951b\u5c83\ue1ec\u95b2\u5d86\u67ca\u5bee\ufffd\u60ce\u7039\u3221\u57db\u7ed4\ue21e\u5678\u7487\u66ea\u7d12";
				}
				
				// DOWNLOAD_FAIL has no break and falls through into default, so a failure also
				// logs the fail event and stops the service.
				switch (msg.what) {

				// down load sucess
				case DOWNLOAD_COMPLETE:
					
					// 点击安装PendingIntent
					Uri uri = Uri.fromFile(updateFile);					
					// The install intent opens the downloaded file as an APK package archive when
					// the notification is tapped.
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
					updatePendingIntent = PendingIntent.getActivity(AppUpdateService.this, 0, installIntent, 0);

					updateNotification.defaults = Notification.DEFAULT_SOUND;						
					updateNotification.setLatestEventInfo(AppUpdateService.this, strinfo_game_name, strinfo_download_finish_tip, updatePendingIntent);
					updateNotificationManager.notify(0, updateNotification);
									
					// 发送广播弹出对话框通知安 装
					Intent receiverIntent = new Intent();
					receiverIntent.setAction("android.intent.action.UPDATE_RECEIVER");
					// Flag 0 marks a finished download, and urifile carries the file Uri for the
					// receiver's install prompt.
					receiverIntent.putExtra("urifile", uri);
					receiverIntent.putExtra("flag", 0);
					sendBroadcast(receiverIntent);
					
					GameApp.getApp().SendUmengEvent_Inner("EVENT_13_UPDATESSERVICE_COMPLETE");

					// 停止下载
					stopService(new Intent(AppUpdateService.this, AppUpdateService.class));
					break;
				// down load fail
				case DOWNLOAD_FAIL:

					updateNotification.setLatestEventInfo(AppUpdateService.this, strinfo_game_name, strinfo_download_fail_tip, updatePendingIntent);
					updateNotificationManager.notify(0, updateNotification);
					// 发送广播通知下载失败
					Intent updateIntentfail = new Intent();
					updateIntentfail.setAction("android.intent.action.UPDATE_RECEIVER");
					updateIntentfail.putExtra("flag", 1);
					sendBroadcast(updateIntentfail);
				default:

					GameApp.getApp().SendUmengEvent_Inner("EVENT_14_UPDATESSERVICE_FAIL");
					
					// 停止下载
					stopService(new Intent(AppUpdateService.this, AppUpdateService.class));
					break;
				}
			}
		};// end handler
		/**
		 * The Handler is created when UpdateRunnable is constructed in onStartCommand, so messages
		 * from the download thread are handled on the service's main thread. This single Message
		 * is sent once per run; if no server returns any bytes, it is sent as a failure.
		 */
		Message message = updateHandler.obtainMessage();

		/**
		 * http get下载方法获取updateLength长度
		 */
		public long downloadUpdateFile(String downloadUrl, File saveFile)
				throws Exception {
			// Because downloadCount stays 0 here, every download is a full request.
			int downloadCount = 0;
			long updateCount = 0;
			InputStream inputStream = null;
			FileOutputStream outputStream = null;
			
			HttpURLConnection httpConnection = null;
			int responseCode;
			
			try {
				Date curDate = new Date();
	    		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
	    		String dtStr = sdf.format(curDate);
	    		
	    		// The minute timestamp query makes each request URL distinct, as in
	    		// AppUpdateManager.
	    		downloadUrl = downloadUrl + "?ver=" + dtStr;
				URL url = new URL(downloadUrl);
				httpConnection = (HttpURLConnection) url.openConnection();
	            httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
	            if (downloadCount > 0) {
	                httpConnection.setRequestProperty("RANGE", "bytes=" + downloadCount + "-");
	            }
				// public void setConnectTimeout(int timeoutMillis) 设置连接超时时间，单位是毫秒
				// public void setReadTimeout(int timeoutMillis) 设置读取时间，单位是毫秒
				httpConnection.setConnectTimeout(10000);
				httpConnection.setReadTimeout(20000);
				// 获取下载文件的总大小
				int updateLength = httpConnection.getContentLength();
				
				// A 4xx or 5xx status throws out of this method, and run turns that into a failure
				// message.
				responseCode = httpConnection.getResponseCode();
				if (responseCode / 100 == 4 || responseCode / 100 == 5) {
					throw new Exception("fail!");
				}
				
				// 获取响应流
				inputStream = httpConnection.getInputStream();
				// 输出流
				outputStream = new FileOutputStream(saveFile, false);
				// The output stream opened above overwrites the file rather than appending, so
				// each server attempt starts from an empty file.
				byte buffer[] = new byte[4096];
				// 中间变量
				int readsize = 0;
				long pre_updateCount = 0;
				String strinfo_downloading_tip;
				try {
					strinfo_downloading_tip = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_downloading_tip"));
				} catch (Exception e) {
					e.printStackTrace();
					strinfo_downloading_tip = "\u59dd\uff45\u6e6a\u6d93\u5b2d\u6d47";
				}
				
				while ((readsize = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, readsize);
					// 从第一次读取的大小开始统计，视为已下载
					updateCount += readsize;
					// 为了防止频繁的通知导致应用吃紧
					// 每增加百分之三四，通知栏、广播更新下进度
					
					if ( pre_updateCount == 0 || (int) (updateCount * 100 / updateLength) - 3 > pre_updateCount )
					{
						// pre_updateCount counts notified percent in steps of 3. The first chunk
						// always notifies and sets it to 3. After that a notification needs
						// percent − 3 > pre_updateCount, so at pre 3 the next one comes at 7%,
						// which sets pre to 6.
						pre_updateCount += 3;
						
						// 更新进度
						String progress =String.format(Locale.ENGLISH, "%d kb/%d kb",
								updateCount/1024, updateLength/1024);
						
						updateNotification.setLatestEventInfo(AppUpdateService.this,
								strinfo_downloading_tip, progress,
								updatePendingIntent);
						updateNotificationManager.notify(0, updateNotification);

						// 发送进度广播
						Intent updateIntent = new Intent();
						updateIntent
								.setAction("android.intent.action.UPDATE_RECEIVER");
						// 传递参数给UpdateReceiver
						updateIntent.putExtra("flag", 2);
						// Example: 524288 of 2097152 bytes gives "512 kb/2048 kb", shown in the
						// notification and sent with flag 2.
						updateIntent.putExtra("progress", progress);
						sendBroadcast(updateIntent);						
					}
					
				} // end of while((readsize = inputStream.read(buffer)) > 0)
			} finally {
				// Cleanup runs on success and on exceptions; the exception still propagates to run
				// after the streams are closed.
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
				if (inputStream != null) {
					inputStream.close();
				}

				if (outputStream != null) {
					outputStream.close();
				}
			}

			// Returns the bytes written, which is 0 when the server sent an empty body; run then
			// tries the next server.
			return updateCount;
		}

		@Override
		public void run() {
			// Success is assumed up front, and only the catch below switches the message to
			// failure.
			message.what = DOWNLOAD_COMPLETE;
			try {
				// The directory and an empty file are created before the first download attempt.
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				// 下载函数
				
				
				for( int i=AppUpdateManager.m_nSelectServer; i<AppUpdateManager.MAX_SERVER_NUM; i++)
				{
					// Only a zero-byte result moves on to the next server; an exception during any
					// server's download ends the loop and reports failure.
					long updateTotalSize = downloadUpdateFile( AppUpdateManager.m_APKURLs[i], updateFile);
					
					if (updateTotalSize > 0)
					{
						// A file whose signature does not match this app is deleted before failure
						// is reported.
						if (!isSignedAsThisApp(updateFile)) {
							updateFile.delete();
							throw new Exception("fail!");
						}
						updateHandler.sendMessage(message);
						return;
					}
				}
				// Reached when every remaining server returned zero bytes.
				throw new Exception("fail!");
				
			} catch (Exception e) {
				e.printStackTrace();
				// The same Message object carries the failure, so exactly one message reaches the
				// handler per run.
				message.what = DOWNLOAD_FAIL;
				// 下载失败
				updateHandler.sendMessage(message);
			}
		}// end run
	}// end UpdateRunnable
}// end AppUpdateService class
