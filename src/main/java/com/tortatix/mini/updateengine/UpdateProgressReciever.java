/*
 * Turns update broadcasts into dialogs on Utils.currentActivity, choosing by the int extra "flag".
 * Flag 0 launches the package installer for the "urifile" Uri, 1 reports a failed download and
 * lets the user quit, and 2 shows the "progress" text in a ProgressDialog. The progress dialog is
 * kept in a field, so later progress broadcasts update it and flags 0 and 1 dismiss it.
 */
package com.tortatix.mini.updateengine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melmemex.icefire.GameApp;
import com.melmemex.icefire.JniProxy;

import java.lang.reflect.Field;

public class UpdateProgressReciever extends BroadcastReceiver 
{
	private ProgressDialog m_ProDialog;	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String gameName;
		String finishInfo;
		String sureInfo;
		String fialTitle;
		String failTip;
		String updateProgress;
		
		// All six texts are string resources looked up by name; if any lookup throws, every one is
		// replaced by the built-in Chinese text below.
		try {
			gameName = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_game_name"));
			finishInfo = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_download_finish_tip2"));
			sureInfo = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_sure"));
			fialTitle = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_download_fail"));
			failTip = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_net_connect_retry_tip"));
			updateProgress = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_updating_tip"));
		}
		catch(Exception e){
			e.printStackTrace();
			gameName = "神雕侠侣";
			finishInfo = "下载成功，点击确定安装！";
			sureInfo = "确定";
			fialTitle = "下载失败";
			failTip = "请确认网络连通后，开启客户端重试！";
			updateProgress = "正在更新，进度：";
		}
		
		Bundle datas = intent.getExtras();
		// A missing "flag" reads as 0 through Bundle.getInt and is handled as install; any value
		// other than 0, 1 or 2 does nothing.
		switch (datas.getInt("flag")) 
		{
			case 0: 
				{
					if(null != m_ProDialog){
						m_ProDialog.dismiss();  
					}
					Uri urifile = (Uri) datas.get("urifile");
					final Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(urifile, "application/vnd.android.package-archive");
					// The installer is launched at once, and the dialog's button launches it
					// again.
					Utils.currentActivity.startActivity(installIntent);
		
					 AlertDialog.Builder builder = new AlertDialog.Builder(Utils.currentActivity);
					 builder.setTitle(gameName);
					 builder.setMessage(finishInfo);
					 builder.setPositiveButton(sureInfo,
											   new DialogInterface.OnClickListener()
											   {
													public void onClick(DialogInterface dialog, int which) 
													{
						 								Utils.currentActivity.startActivity(installIntent);
						 								try{
							 								// Clearing mShowing on the Dialog superclass makes
							 								// the dialog count as already dismissed, so the
							 								// click leaves it on screen and the user can reopen
							 								// the installer; reflection failures are only
							 								// logged.
							 								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");  
					                                        field.setAccessible(true);  
					                                        // 将mShowing变量设为false，表示对话框已关闭  
					                                        field.set(dialog, false);  
						 								}
						 								catch(NoSuchFieldException e){
						 									e.printStackTrace();
						 								}
						 								catch(IllegalArgumentException e){
						 									e.printStackTrace();
						 								}
						 								catch(IllegalAccessException e){
						 									e.printStackTrace();
						 								}
													}
												});
					 // Not cancelable, so the dialog stays until the button is used.
					 builder.setCancelable(false);
					 builder.create().show();					 
				} 
				break;
			case 1: 
				{
					if(null != m_ProDialog){
						m_ProDialog.dismiss();  
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(Utils.currentActivity);
					builder.setTitle(fialTitle);
					builder.setMessage(failTip);
					builder.setPositiveButton(sureInfo,
											new DialogInterface.OnClickListener()
											{
												public void onClick(DialogInterface dialog, int which) {
													// Quitting stops the download pool, releases the
													// native side, finishes the app and ends the
													// process.
													AsynFileDownloader.ShutDown();
													JniProxy.release();
													GameApp.getApp().finish();
													System.exit(0);
												}
											});
					builder.setCancelable(false);
					builder.create().show();
				}
				break;
			case 2: 
				{
					String content = datas.getString("progress");
					if(null != m_ProDialog){
						m_ProDialog.setMessage(updateProgress+ content);  
					}else{
						m_ProDialog = ProgressDialog.show(Utils.currentActivity, "", updateProgress+content, true);
					}
		        }
		        break;
			}
		}
	}
