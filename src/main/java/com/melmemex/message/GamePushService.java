/*
 * Background service that keeps a list of scheduled notifications and writes it to a private file
 * after each change. A worker thread reloads that file at start and checks the list every 500 ms,
 * posting a notification for each due entry. It skips posting while the game activity is in the
 * foreground. Binder clients add or clear entries through handler messages. A broadcast receiver
 * or onDestroy restarts the service.
 */
package com.melmemex.message;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.zenvono.pay.R;
import com.melmemex.icefire.IceFireApp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GamePushService extends Service {
	/**
	 * Notification ids given to entries whose id is 0, starting at 10000 and increasing by one
	 * with each such notification.
	 */
	static int staticID = 10000;
	private static final String Tag = "GamePushService";
	/**
	 * Volatile so the polling loop sees the stop flag that onDestroy sets from another thread.
	 */
	volatile boolean threadDisable = false;
	private Intent openIntent = null;
	private PendingIntent openPendingIntent = null;
	NotificationThread mTask = null;
	public class ServiceBinder extends Binder {
		public GamePushService getService() {
			return GamePushService.this;
		}
	}
	/**
	 * Holds the NotificationInfo objects serialized one after another. saveList overwrites it and
	 * loadList reads it back.
	 */
	private static final String FILENAME = "Notifiaction.bat";
	
	NotificationManager mNotificationManager = null;
	/**
	 * time is an absolute due time in epoch ms, computed as now plus the requested delay. The
	 * fixed serialVersionUID keeps files written earlier readable.
	 */
	static class NotificationInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		int id;
		long time;
		String msg;
		public NotificationInfo(int id, long time, String msg) {
			this.id = id;
			this.time = time;
			this.msg = msg;
		}
	};
	
	/**
	 * True only when the top activity of the first running task is IceFireApp. An empty task list
	 * counts as not running.
	 */
	private boolean isActivityIsRuning(){
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		// The first in the list of RunningTasks is always the foreground task.        
		RunningTaskInfo foregroundTaskInfo = null;
		List<RunningTaskInfo> taskList = am.getRunningTasks(1);
		if(taskList != null && taskList.size() > 0){
			foregroundTaskInfo = taskList.get(0);
		}else{
			return false;
		}
		String foregroundTaskPackageName = foregroundTaskInfo.topActivity.getClassName();
		if(foregroundTaskPackageName.equals(IceFireApp.class.getName())){
			return true;
		}
		return false;
	}
	 /**
	  * Owns the entry list. Every read and write runs under this thread object's lock, both from
	  * the handler and from the polling loop.
	  */
	 class NotificationThread extends Thread {
		List<NotificationInfo> notificationInfoList = new ArrayList<NotificationInfo>();
		/**
		 * This Handler is built while NotificationThread is constructed, in onCreate on the service's main
		 * thread. handleMessage therefore runs there, not inside run(), so the list is used under
		 * this thread's lock.
		 */
		public Handler mThreadHandle = new Handler() {
			// ADD stores or updates an entry and REMOVE_ALL clears the list. SHOW posts a
			// notification at once without storing it.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CHILD_MSG_ADD:
					NotificationInfo info = (NotificationInfo) msg.obj;
					AddNotificationInfo(info);
					break;
				case CHILD_MSG_REMOVE_ALL:
					removeAll();
					break;
				case CHILD_MSG_SHOW:
					NotificationInfo info1 = (NotificationInfo) msg.obj;
					ShowNotification(info1.id, info1.msg);
					break;
				default:
					break;
				}

			}
		};

		/**
		 * Appends saved entries to the list. The loop ends when readObject throws at end of file,
		 * caught as IOException, so records read before that are kept. A missing file leaves the
		 * list empty.
		 */
		private synchronized boolean loadList() {
			Log.e(Tag, "loadList");
			ObjectInputStream objectStream;
			try {
				objectStream = new ObjectInputStream(openFileInput(FILENAME));
				while (objectStream.available() != -1) {
					NotificationInfo obj = (NotificationInfo) objectStream.readObject();
					if (obj != null) {
						notificationInfoList.add(obj);
					}

				}
				objectStream.close();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			return true;
		}

		/**
		 * Rewrites the whole file from the current list so that the file mirrors memory. It is
		 * called only from methods holding the thread's lock.
		 */
		private boolean saveList() {
			Log.e(Tag, "saveList");
			ObjectOutputStream objectStream;
			try {
				objectStream = new ObjectOutputStream(openFileOutput(FILENAME, Context.MODE_PRIVATE));
				Iterator<NotificationInfo> itr = notificationInfoList.iterator();
				while (itr.hasNext()) {
					NotificationInfo obj = itr.next();
					if (obj != null) {
						objectStream.writeObject(obj);
					}
				}
				objectStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		}

		/**
		 * 添加一条消息到列表中
		 * @param info 消息对象
		 */
		synchronized boolean AddNotificationInfo(NotificationInfo info) {
			// Two id-0 entries match when their times differ by less than 1000 ms and their texts
			// are equal, and the new one is dropped. Otherwise an entry with the same id is
			// updated in place. The file is saved after every call.
			boolean found = false;
			Iterator<NotificationInfo> iter = notificationInfoList.iterator();
			while (iter.hasNext()) {
				NotificationInfo obj = iter.next();
				if(info.id == 0 && obj.id == 0){//当ID都等于0时，当时间和内容都一至时才认为是一个消息
					if(Math.abs(info.time - obj.time) < 1000 && info.msg.compareTo(obj.msg) == 0){
						found = true;
						break;
					}
				}else{
					// For example, an entry with id 5 due at T, followed by a new id 5 due at
					// T+60000, moves the existing entry to T+60000 rather than adding a second
					// one.
					if (obj.id == info.id) {
						obj.time = info.time;
						obj.msg = info.msg;
						found = true;
						break;
					}
				}
				
			}
			if (found == false) {
				notificationInfoList.add(info);
			}
			saveList();
			return true;
		}

		/**
		 * Clears the list and writes an empty file. The return value is always false.
		 */
		synchronized boolean removeAll(){
			notificationInfoList.clear();
			saveList();
			return false;
		}
		/**
		 * Reloads saved entries once, then loops until threadDisable is set. The lock is held for
		 * each whole pass, so handler updates wait until the pass finishes.
		 */
		public void run() {
			boolean needSave = false;
			loadList();
			while (!threadDisable) {
				needSave = false;
				synchronized (this) {
					Iterator<NotificationInfo> iter = notificationInfoList.iterator();
					while (iter.hasNext()) {
						NotificationInfo info = iter.next();
						if (info != null && info.time < System.currentTimeMillis()) {
							// The entry is removed whenever ShowNotification returns true,
							// including when the game is in the foreground and nothing is posted.
							// A false result keeps the entry for the next pass 500 ms later.
							if (ShowNotification(info.id, info.msg)) {
								needSave = true;
								iter.remove();
							}
						}
					}
					// Writes the file only when a pass removed at least one entry.
					if (needSave) {
						saveList();
					}
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		mTask = new NotificationThread();
		mTask.start();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// Caches the manager for ShowNotification, which also fetches it if this has not run yet.
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		return super.onStartCommand(intent, START_STICKY, startId);
	};

	/**
	 * 显示一条消息
	 * @param id 消息ID
	 * @param msg 消息内容
	 * @return 是否显示成功
	 */
	public boolean ShowNotification(int id, String msg) {
		// Returning true while the game is in the foreground makes the polling loop discard the
		// entry without showing it.
		if(isActivityIsRuning()){
			return true;
		}
		
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if(mNotificationManager == null){
				return false;
			}
		}
			
		android.app.Notification.Builder builder = new android.app.Notification.Builder(this);
		openIntent = new Intent(this, IceFireApp.class);
		openIntent.setAction(Intent.ACTION_MAIN);
		openIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The launcher action and category, together with these flags, bring an existing game task
		// forward instead of starting a duplicate.
		openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		openPendingIntent = PendingIntent.getActivity(this, 0, openIntent, 0);

		builder.setSmallIcon(R.drawable.ic_launcher);
		// This fixed title is used if the app_name resource cannot be read.
		String label = "ICEFIRE";
		try{
		label = getString(R.string.app_name);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		builder.setTicker(msg);
		builder.setContentTitle(label);
		builder.setContentText(msg);
		builder.setDefaults(android.app.Notification.DEFAULT_ALL);
		builder.setContentIntent(openPendingIntent);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		// An id of 0 gets a fresh id, so such notifications never replace each other: the first
		// gets 10000, the next 10001. A nonzero id replaces any shown notification with that id.
		if(id == 0){
			id = staticID;
			staticID++;
		}
		mNotificationManager.notify(id, builder.build());

		return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// In-process clients get this Stub itself from asInterface, and remote clients get a
		// Proxy.
		return serviceBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means onRebind is not called when clients bind again.
		return false;
	}

	/**
	 * Both methods only post to the handler and return at once, so list changes run on the main
	 * thread under the lock. mTask must already exist, which onCreate ensures.
	 */
	private IGamePushService.Stub serviceBinder = new IGamePushService.Stub() {

		
		@Override
		public void removeAllMessage() throws RemoteException {
			Message msg = new Message();
			msg.what = CHILD_MSG_REMOVE_ALL;
			mTask.mThreadHandle.sendMessage(msg);	
		}
		
		@Override
		public void AddMessageInterface(int id,long time, String msg) throws RemoteException {

			Message m = new Message();
			m.what = CHILD_MSG_ADD;
			// Converts the relative delay to an absolute due time. A delay of 60000 received at
			// time N is stored as N+60000.
			long dueTime = System.currentTimeMillis() + time;
			m.obj = new NotificationInfo(id,dueTime, msg);
			mTask.mThreadHandle.sendMessage(m);

		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends this instance's thread; the restarted service's onCreate starts its own.
		threadDisable = true;
		
		Intent intent = new Intent(this,getClass());
		startService(intent);
	}
	/**
	 * These codes are the what values that handleMessage switches on.
	 */
	static final int CHILD_MSG_ADD = 1;//添加消息
	static final int CHILD_MSG_REMOVE_ALL = 2;//删除所有消息
	static final int CHILD_MSG_SHOW = 3;//直接显示一条消息
	/**
	 * Same effect as the binder's removeAllMessage.
	 */
	public synchronized boolean RemoveAllMessage(){
		mTask.mThreadHandle.sendEmptyMessage(CHILD_MSG_REMOVE_ALL);
		return true;
	}
}
