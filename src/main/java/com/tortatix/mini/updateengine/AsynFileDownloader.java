/*
 * Downloads a batch of files in parallel and tracks how many have finished. Callers queue file
 * names with DownloadOneFileAsyn, set the URL prefix and destination with InitUrlAndDestdir, then
 * call StartDownload, which sends one HTTP GET per queued name on a shared thread pool. The
 * per-file callbacks OnDownloadSuc and OnDownloadFailed bump static counters and report to native
 * code. Whichever callback brings successes plus failures up to the total fires the
 * batch-completed notification.
 */
package com.tortatix.mini.updateengine;

import android.util.Log;
import android.widget.Toast;

import com.loopj.wanmei.android.http.AsyncHttpClient;
import com.loopj.wanmei.android.http.BinaryHttpResponseHandler;
import com.melmemex.icefire.GameApp;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class AsynFileDownloader {
	
	static String m_DestDir;
	
	/**
	 * Queued names stay here across StartDownload calls until Clear runs, so a second start
	 * requests them again.
	 */
	static Vector<String>	m_DownloadList	= new Vector<String>();
	static int		m_DownloadSucCnt	= 0;
	static int		m_DownloadFailCnt	= 0;
	static int		m_TotalCnt			= 0;
	static String	m_UrlPrefix;
	static ThreadPoolExecutor m_ThreadPool = null;
	
	static native synchronized void nativeNotifyCompleted();
	static native synchronized void nativeNotifyCompletedFailed();
	static native synchronized void nativeNotifyDownFileFail(String fileName);
	static native synchronized void nativeNotifyDownFileSuc(String fileName);
	static native synchronized void nativeNotifyDownSizeChanged(int size,String fileName);
	
	/**
	 * Empties only the queue; the counters are reset by StartDownload instead.
	 */
	static void Clear(){
		m_DownloadList.clear();
	}
	
	static void DownloadOneFileAsyn(String pFileName)
	{
		m_DownloadList.add(pFileName);
	}

	static void InitUrlAndDestdir(String urlprefix,String destdir){
		m_UrlPrefix = urlprefix;
		m_DestDir	= destdir;
	}

	
	static void OnDownloadFailed(String filename){
		m_DownloadFailCnt++;
		Log.d("main",	"download failed m_TotalCnt:"	+ m_TotalCnt + filename
						+ " cnt: " + m_DownloadFailCnt);
  		nativeNotifyDownFileFail(filename);
  		// Completion test: with 3 files and 2 successes, this third result makes 2 + 1 >= 3, and a
  		// batch that ends on a failure always reports as failed.
  		if(m_TotalCnt <= m_DownloadSucCnt +	m_DownloadFailCnt){
  			Log.d("main","download completed ! cnt:  " + m_DownloadSucCnt + "failed: " + m_DownloadFailCnt);  			
  			nativeNotifyCompletedFailed();
  		}
	}
	
	static void OnDownloadSizeChanged(int size,String filename){
		Log.d("main","download OnDownloadSizeChanged  notifysize:"	+ size +" "+filename);
		nativeNotifyDownSizeChanged(size,filename);
	}
	
	static void OnDownloadSuc(String filename){
		
		m_DownloadSucCnt++;
		Log.d("main",	Thread.currentThread().getName()+
				" download success m_TotalCnt:"	+ m_TotalCnt
						+ filename + " cnt: " + m_DownloadSucCnt);
		nativeNotifyDownFileSuc(filename);
		if (m_TotalCnt <= m_DownloadSucCnt + m_DownloadFailCnt) {
			Log.d("main", "download completed ! cnt:  " + m_DownloadSucCnt
					+ "failed: " + m_DownloadFailCnt);
			// One failure anywhere in the batch, e.g. 4 successes and 1 failure out of 5, still
			// reports the whole batch as failed.
			if(m_DownloadFailCnt > 0){
				nativeNotifyCompletedFailed();
			}else{
				nativeNotifyCompleted();				
			}
		}
	}
	
	static void ShutDown(){
		if (m_ThreadPool != null) {
			m_ThreadPool.shutdown();
			m_ThreadPool = null;
		}		
	}
  
	static void StartDownload(){		
		// Counters are reset and the total is taken from the current queue before any request goes
		// out, so this batch's callbacks compare against it.
		m_DownloadFailCnt = 0;
		m_DownloadSucCnt  = 0;
		m_TotalCnt		  = m_DownloadList.size();

		if (m_ThreadPool == null) {
			// Ten worker threads, created once and reused across batches until ShutDown discards
			// the pool.
			m_ThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
		}
		AsyncHttpClient client = new AsyncHttpClient();		
		client.addHeader("Content-Type", "application/octet-stream");
		client.setThreadPool(m_ThreadPool);
		client.setTimeout(5000);
		
		for(String pFileName:m_DownloadList){
			Log.d("main","download file url :" + m_UrlPrefix+pFileName);
	  		// Each URL is the prefix joined directly to the name with no separator added, e.g.
	  		// "base/" plus "a.dat" gives "base/a.dat".
	  		client.get(m_UrlPrefix+pFileName,new BinaryHttpResponseHandler(pFileName,m_DestDir) {
	  						
	  			@Override
	  			public void onFailure(Throwable error, String content) {
					Class<? extends Throwable> errorClass = error.getClass();
					// Only an exact IOException whose text mentions a full disk shows the toast;
					// subclasses of IOException fail this class comparison.
					if(IOException.class == errorClass && error.toString().indexOf("No space left on device") != -1){
						String noSpaceTipString = "";
						try{
							noSpaceTipString = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.no_space_tip"));
						}
						catch(Exception e){
							e.printStackTrace();
							// Built-in fallback used when the string resource cannot be resolved.
							noSpaceTipString = "\u940e\u6d99\u00ea\u934b\u5d87\u7c9a\u5a32\ue045\uff1f\u5a11\u64b3\u79f7\u9350\u5a5a\u654d\u951f\ufffd";
						}
						Toast.makeText(GameApp.getApp(), noSpaceTipString, Toast.LENGTH_SHORT).show();
					}
	  				// Failures are forwarded only when the handler supplied non-empty content.
	  				if(content != null && !content.isEmpty()){	  					
	  					UpdateEngineActivity.NotifyDownloadFailed(content);
	  				}
	  			}
				@Override
				public void onSuccess(int statusCode, String content) {
	  				UpdateEngineActivity.NotifyDownloadSuc(content);
				}
				@Override
				public void onNotifySize(int size, String filename) {					
				}
	  		});
		}
	}		  
}
