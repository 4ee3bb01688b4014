/*
 * Static state and checks that decide whether a newer app build exists on the configured update
 * servers. hasNewVersion first reads a disable flag from resources and records the installed
 * versionCode. getServerVersion then fetches a JSON file from each server URL and fills the
 * per-server arrays of version codes and APK URLs. The first server with a positive version
 * becomes m_nSelectServer, which the download service later reads together with m_APKURLs and
 * MAX_SERVER_NUM.
 */
package com.tortatix.mini.updateengine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zenvono.pay.R;
import com.melmemex.icefire.GameApp;
import com.melmemex.icefire.JniProxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpdateManager {
	
	private static int m_LocalVersion = 0;
	private static int m_ServerVersion = 0;
	
	public static String UPDATE_URL = "http://203.0.113.10:10000/game/patchupdate_android";
	public static String m_APKURL = "http://203.0.113.10:10000/game/patchupdate_androidapp.apk";
	public static String VER_NAME = "/ver.json";
	public static String m_DownloadDir = "app/download";
	
	public static int MAX_SERVER_NUM = 1;
	public static String[] m_APKURLs = null;
	public static int[] m_ServerVersions = null;
	public static int m_nSelectServer = -1;
	
	
	/**
	 * Returns the installed versionCode, or 0 when the package lookup throws.
	 */
	public static int LocalVersion(Context context)
	{
		try {
			m_LocalVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			m_LocalVersion = 0;
			e.printStackTrace();
		} 
		return m_LocalVersion;
	}

	/**
	 * Always returns true; on failure m_LocalVersion keeps whatever value it held before.
	 */
	public static boolean getLocalVersion(Context context) {
		try {
			m_LocalVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return true;
	}

	private static boolean getServerVersion()
	{		
		// 判断版本更新
		int updateUrlResIds[] = { 
			R.string.update_url_0,
			R.string.update_url_1,
			R.string.update_url_2,
			R.string.update_url_3
		};
		
		// The server count comes from a resource string, and both arrays are reallocated, so
		// results from any earlier check are discarded.
		MAX_SERVER_NUM = Integer.parseInt(GameApp.getApp().getString(R.string.MAX_APPUPDATE_NUM));
		m_APKURLs = new String[MAX_SERVER_NUM];
		m_ServerVersions = new int[MAX_SERVER_NUM];
		VER_NAME = GameApp.getApp().getString(R.string.verfile_name);
		m_APKURL = UPDATE_URL + GameApp.getApp().getString(R.string.apkName);
		
		HttpURLConnection conn = null;
		
    	for (int i = 0; i < MAX_SERVER_NUM; i++)
    	{
        	try {	
        		
        		// These defaults (empty URL, version -1) mark a server with no result. They stay
        		// if any later step in this iteration throws, because the catch blocks below only
        		// log and the loop moves on.
        		m_APKURLs[i] = "";
        		m_ServerVersions[i] = -1;
        		
        		UPDATE_URL = GameApp.getApp().getString( updateUrlResIds[i] );

        		String strNeedSelect = GameApp.getApp().getString(R.string.update_need_select);
        		String strChannelIdTiger = GameApp.getApp().getString(R.string.channel_id_tiger);
        		String strChannelId = GameApp.getApp().getString(R.string.channel_id);
        		String separator = "";
        		// With a non-empty tiger id the platform id is appended after "_". With
        		// need-select "1", channel "12" and platform id 7, the file is
        		// "plat_addefault_s_cid_12_7.json".
        		if(!strChannelIdTiger.equals(""))
        		{
        			separator = "_";
            		strChannelId += separator + JniProxy.platformid;
        		}
        		
        		String strSel = strNeedSelect.equals("1") ? "s" : "b";
        		String strJsonFile = "plat_" + "addefault" + "_"+ strSel + "_cid_" + strChannelId + ".json";
        		
        		Log.d("UPDATE_JSON", strJsonFile);
        		
				
        		// A yyyyMMddHHmm timestamp is appended as a ver query, so the request URL differs
        		// each minute.
        		Date curDate = new Date();
        		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        		String dtStr = sdf.format(curDate);
        		
        		strJsonFile = strJsonFile + "?ver=" + dtStr;
        		
        		URL url =new URL(UPDATE_URL + strJsonFile);

				conn = (HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(10000);
				// A 4xx or 5xx status throws, and the generic catch leaves this server at its
				// defaults.
				if (conn.getResponseCode() / 100 == 4
						|| conn.getResponseCode() / 100 == 5) {
					throw new Exception("fail!");
				}
	
				// 获取返回的数据
				InputStream input = conn.getInputStream();
	
				// The body is decoded as GBK one char at a time before being parsed as a JSON
				// array.
				InputStreamReader reader = new InputStreamReader(input, "gbk");
				int ch;
				String s = "";
				while ((ch = reader.read()) != -1) {
					s = s + (char) ch;
				}
				
				JSONArray jsonAr = new JSONArray(s);
				if (jsonAr.length() > 0) {
					JSONObject jsonObj = jsonAr.getJSONObject(0);
					try {
						// Only the first array element is used, and verCode is read as a string
						// and then parsed to an int.
						m_ServerVersions[i] = Integer.parseInt(jsonObj.getString("verCode"));
						m_APKURLs[i] = (jsonObj.getString("apkurl"));

					} catch (Exception e) {
						e.printStackTrace();
						m_ServerVersion = -1;
						// A missing or unparsable field aborts the whole check with false, so
						// later servers are not queried and hasNewVersion reports no update.
						m_APKURL = UPDATE_URL + GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.apkName")) ;
                		
						return false;
					}
				}
	
        	}catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

		return true;
	}

	public static boolean hasNewVersion(Context context) {
		
		// A resource value of exactly "1" turns update checks off.
		String strDisableUpdate = GameApp.getApp().getString( GameApp.getApp().getUpdateResourceId("R.string.AppUpdateDisable") );		
		if (0 == strDisableUpdate.compareTo("1"))	//non-update
			return false;
        
		if (!getLocalVersion(context))	//get local version error
        	return false;

		if (!getServerVersion())	//get server info error
			return false;
		
		// Check update
		for (int i = 0; i < MAX_SERVER_NUM; i++)
		{
			// The first server with a positive version wins; servers still at -1 are skipped.
			if (m_ServerVersions[i] > 0)
			{
				m_nSelectServer = i;
				break;
			}
		}

		// Example: local versionCode 5 and selected server version 7 gives true, while a server
		// version of 5 gives false.
		if (-1 != m_nSelectServer && -1 != m_ServerVersions[m_nSelectServer] && m_ServerVersions[m_nSelectServer] > m_LocalVersion) {	//have new version
			return true;
		} else {
			return false;
		}
	}
}
