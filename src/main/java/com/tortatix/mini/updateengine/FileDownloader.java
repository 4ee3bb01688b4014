/*
 * Fetches files over HttpURLConnection into local paths for the update flow. DownloadOneFileIMP
 * can resume a partial file, using a size probe from GetDownloadFileSize and a Range header. It
 * writes through a RandomAccessFile and shares progress with native code through
 * nativeProgressCallBack, posting percentages to UpdateEngineActivity only when that callback
 * returns false. downloadUpdateFile is a plainer full download that overwrites its target and
 * throws on an HTTP error status. Both create missing parent directories from the part of the path
 * before the last slash.
 */
package com.tortatix.mini.updateengine;

import android.util.Log;
import android.widget.Toast;

import com.melmemex.icefire.GameApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileDownloader {
	/**
	 * Thin wrapper; the implementation catches its own exceptions and reports failure as false.
	 */
	static boolean DownloadOneFile(String src,String dst,boolean resume) throws Exception
	{
		return DownloadOneFileIMP(src, dst,resume);
	}
	
	static boolean DownloadOneFileIMP(String src,String dst,boolean resume)
	{
		Log.d("filedownload","src: " + src + " dst:"+dst);
		
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		// Minute-resolution stamp, so repeat requests within the same minute share one URL.
		String ver = sdf.format(d);
		
		// timestamp query parameter keeps caches from serving a stale file
		String urlstring = src+"?ver="+ver;
		InputStream is = null;
		RandomAccessFile fos = null;
		try {
			// The parent directory is rebuilt from every segment but the last, e.g.
			// "/data/x/f.bin" splits into "", "data", "x", "f.bin" and gives "/data/x/".
			String[] dirs = dst.split("/");
			String strdir = "";
			for(int i = 0; i < dirs.length - 1; ++i ){
				strdir += dirs[i] + "/";
			}
			File fl = new File(strdir);
			long offset = 0;
			// A resume offset is taken only when the directory already existed, resume is set and
			// a partial file is present; a newly created directory always starts at zero.
			if (!fl.exists()) {
				fl.mkdirs();
			}else{
				if (resume){
					File output = new File(dst);
					if (output.exists()) {		
						offset = output.length();
					}
				}
			}
			
			long filesize = GetDownloadFileSize(urlstring);
			// A remote size no larger than what is on disk restarts from zero, e.g. 500 bytes
			// local against 500 remote, as does a probe result of 0 or -1.
			if(filesize <= offset){
				offset = 0;
			}
			URL url = new URL(urlstring);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(false);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			connection.setRequestProperty("User-Agent", "");
            connection.setRequestProperty("Accept",                   
                    "*/*");  
            
			// resume from the bytes already on disk
			if(offset !=0 )
				connection.addRequestProperty("Range", "bytes=" +offset + "-");
			connection.connect();
			int iResponseCode = connection.getResponseCode();
			String strResponseMsg = connection.getResponseMessage();
			// Any 4xx or 5xx status ends the download with false before the local file is touched.
			if (iResponseCode / 100 == 4 || iResponseCode / 100 == 5) {
				Log.e("filedownload", "status: " + iResponseCode +" "+strResponseMsg);
				return false;
			}
			is = connection.getInputStream();
			String filename = dirs[dirs.length - 1];
			fl = new File(strdir, filename);	
			// On a fresh start an existing file is removed and recreated; if that throws,
			// Utils.touch is tried so the RandomAccessFile below has a file to open.
			if(offset == 0){
								
				try {
					if(fl.exists()){
						UpdateEngineActivity.RemoveDir(strdir + "/" + filename); 
					}
					fl.createNewFile();
				}catch(Exception e){
					if(!fl.exists()){
						Utils.touch(fl);
					}
					e.printStackTrace();
				}				
			}
			UpdateEngineActivity.checkAlertDlgVisible();
			fos = new RandomAccessFile(fl,"rw");
			fos.seek(offset);		
			// Reports the bytes already on disk before any new ones are counted.
			nativeProgressCallBack((int)offset);
			byte[] data = new byte[40960];
			int read;
			while ((read = is.read(data)) > 0) {
				fos.write(data, 0, read);
				// Progress is tracked only when resuming is enabled; e.g. 2048000 of 4096000 bytes
				// posts step 50 and "2000 kb/4000 kb".
				if(resume){
					offset += read;
					if(!nativeProgressCallBack(read)){
						UpdateEngineActivity.NotifyStep((int)(offset * 100 / filesize));
						UpdateEngineActivity.NotifyDownLoadSize(String.format(Locale.ENGLISH, "%d kb/%d kb", (offset / 1024), (filesize / 1024)));
					}
				}
			}
			fos.close();
		} catch (Exception e) {
			Class<? extends Exception> errorClass = e.getClass();
			// Exact class match, so IOException subclasses such as socket timeouts skip this
			// branch; the tip string is loaded before the message is checked.
			if(IOException.class == errorClass){
				final String noSpaceTipString = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.no_space_tip"));
				if(e.toString().indexOf("No space left on device") != -1){
					// The toast goes through runOnUiThread so it works whatever thread the
					// download runs on.
					GameApp.getApp().runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(GameApp.getApp(), noSpaceTipString, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			File fl = new File(dst);
			if(fl.exists()){
				// The partial file is renamed to a name with a millisecond suffix and then
				// deleted, except for the server list, which is kept.
				if(!dst.contains("gamedata/serverlist.lst")){
					File tempFile = new File(fl.getAbsolutePath() + System.currentTimeMillis());
					fl.renameTo(tempFile);
					tempFile.delete();
				}
			}
			e.printStackTrace();
			return false;
		} finally{
			// Streams are closed here on every exit, including the early return for an error
			// status.
			try {
				if (is != null)
					is.close();
				if (fos != null)
					fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		return true;
	}

	/**
	 * Probes the length with a separate connection; returns 0 if the request throws, and -1 when
	 * the server sends no length, as getContentLength does.
	 */
	static long GetDownloadFileSize(String filename){
		long filesize = 0;
		try {
				URL url = new URL(filename);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(2000);			
				filesize = connection.getContentLength();				
				connection.disconnect();
		} catch (Exception e) {			
			e.printStackTrace();		
		}
		return filesize;
	}
	
	public static boolean downloadUpdateFile(String httpUrl, String saveFile) throws Exception {
        String[] dirs = saveFile.split("/");
        String strdir = "";
        for(int i = 0; i < dirs.length - 1; ++i ){
            strdir += dirs[i] + "/";
        }
        File fl = new File(strdir);
        if (!fl.exists())
        {
            fl.mkdirs();
        }
        
        String filename = dirs[dirs.length - 1];
        File file = new File(strdir,filename);
        
    	int downloadSize = 0;
        int beginPos = 0;
        int progress = 0;
        OutputStream output = null;
        InputStream input = null;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(httpUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "PacificHttpClient");
            if(beginPos > 0)
                connection.setRequestProperty("RANGE", "bytes=" + beginPos + "-");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            downloadSize += connection.getContentLength();

            if(connection.getResponseCode() /100 != 4  && connection.getResponseCode() /100 != 5 ) 
            {
                input = connection.getInputStream();
                // Opened without append, so any earlier file is overwritten from the start.
                output = new FileOutputStream(file, false);
                byte[] buffer = new byte[4 * 1024];
                int size = 0;
                while ((size = input.read(buffer)) > 0) 
                {
                    output.write(buffer, 0, size);
                    beginPos += size;

                    // only report when the percentage has moved on
                    if(0 == progress || ((int)(beginPos * 100.0f / downloadSize) - 1 > progress)){
	                   // Progress advances by one per report, so it trails the real percentage:
	                   // after the first chunk it is 1, the next report needs at least 3 percent,
	                   // then 4, and after a jump later chunks keep reporting until it catches up.
	                   progress = progress + 1;
	                   UpdateEngineActivity.NotifyStep((int)(beginPos * 100.0f / downloadSize));
	                   UpdateEngineActivity.NotifyDownLoadSize(String.format(Locale.ENGLISH, "%d kb/%d kb", (beginPos / 1024), (downloadSize / 1024)));
                    }
                }
                return true;
            }
            // Reached only for a 4xx or 5xx status; the finally block still disconnects and
            // closes.
            throw new Exception("fail!");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }

            if (input != null) {
                input.close();
            }

            if (output != null) {
                output.close();
            }
        }
    }
	
	/**
	 * Native progress sink; a false result lets the Java side post the step and size text itself.
	 */
	public static native boolean nativeProgressCallBack(int filesize);
}
