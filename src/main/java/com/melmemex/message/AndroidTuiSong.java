/*
 * Static entry points that schedule, cancel and read data through the GameApp instance.
 * RegistTuiSong turns a calendar date or a delay into a delay in milliseconds and hands it, with
 * an id and text, to GameApp.addMessage. gameapp is set only by this class's constructor, so the
 * calendar overload and CancelAllTui do nothing until an instance exists.
 */
package com.melmemex.message;

import android.util.Log;

import com.melmemex.icefire.GameApp;

import java.util.Calendar;

public class AndroidTuiSong {
	private static int messageid = 1000;
	
	private static final String Tag = "GamePushService";
	static GameApp gameapp = null;
	AndroidTuiSong()
	{
		gameapp = GameApp.getApp();
	}
	
	public static void CancelAllTui()
	{
		
		if(gameapp != null)
		{
			gameapp.removeAllMessage();
		}
	}
	
	/**
	 * Calendar months are zero-based, so month 0 is January. messageid is incremented even when
	 * the call is rejected. A target 10 s ahead gives a delay of about 10000 ms, and a time
	 * already past returns false.
	 */
	public static boolean RegistTuiSong(int year, int month, int day, int hour, int minute, int second,int unkown, String msg)
	{
		Calendar c = Calendar.getInstance();  
		c.set(year, month, day, hour, minute, second);
		messageid++;	
		long time = c.getTimeInMillis();
		if(time < System.currentTimeMillis()){
			return false;
		}
		
		if(gameapp != null){
			gameapp.addMessage(messageid,time - System.currentTimeMillis(), msg);
			return true;
		}
		return false;
	}
	
	/**
	 * time is a delay in ms, like the first overload's value; negative delays are rejected.
	 */
	public static boolean RegistTuiSong(int id, long time,String msg){
		if(time < 0){
			return false;
		}
		GameApp app = GameApp.getApp();
		if(app != null){
			app.addMessage(id,time, msg);
			return true;
		}
		return false;
	}
	
	public static String getDeviceId()
	{
		// Returns "" when no device id is set and never returns null.
		String ret = "";
		if(GameApp.android_deviceid != null && !GameApp.android_deviceid.isEmpty()){
			Log.e(Tag, "GameApp.android_deviceid " + GameApp.android_deviceid);
			ret = GameApp.android_deviceid;
		}
		
		return ret;
	}
}
