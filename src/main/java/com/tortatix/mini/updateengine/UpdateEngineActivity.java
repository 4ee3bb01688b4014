/*
 * Drives the resource-update screen shown before the game starts. It reads the device's GL
 * extensions, checks for a newer app package, writes bundled config assets to storage and then
 * hands the resource download to native code. A throwaway GLSurfaceView reports its extension
 * string to m_UpdateHandler, whose GL-info case calls StartUpdate; that starts a thread running
 * checkVersion, which either offers an app update or starts UpdateThread. The static Notify
 * methods turn progress events into messages that update the text views or raise retry, skip and
 * large-download dialogs, while download callbacks go through m_UpdateEngineThreadHandler to
 * AsynFileDownloader. Most state is static, so handlers, flags and the shared m_alertDlg outlive
 * any one activity instance.
 */
package com.tortatix.mini.updateengine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvono.pay.R;
import com.melmemex.icefire.CrashHandler;
import com.melmemex.icefire.GameApp;
import com.melmemex.icefire.GameJNILib;
import com.melmemex.icefire.IceFireApp;
import com.melmemex.icefire.JniProxy;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Only one dialog is tracked at a time, through m_alertDlg; each path that shows a dialog first
 * checks that it is null, so a second prompt is dropped while one is still open.
 */
public class UpdateEngineActivity extends Activity {

    public static final String TAG = "UpdateEngine";

    static {
        // Loaded in this order when the class is first initialised; the native methods declared
        // near the end of the class can only be linked once these libraries are in the process.
        System.loadLibrary("fmod");
        System.loadLibrary("fmodstudio");
        System.loadLibrary("updateengine");
    }

    /**
     * Same value as the platform's sensor-landscape orientation constant; onCreate passes it to
     * setRequestedOrientation on Gingerbread and later.
     */
    public final static int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;

    // common
    public static final int ANDROID_BUILD_GINGERBREAD = 9;
    /**
     * Both switches are compile-time true, so the version check in unzipAndCopyAssetsTo and the
     * library copy in the END case always run.
     */
    public static final boolean UPDATEENGINE_ENABLED = true;
    public static final boolean UPDATEENGINE_COPYGAMESO = true;

    // define what update engine notify
    public final static int UPDATE_ENGINE_NOTIFY_MSG = 1;
    public final static int UPDATE_ENGINE_NOTIFY_START = 2;
    public final static int UPDATE_ENGINE_NOTIFY_END = 3;
    public final static int UPDATE_ENGINE_NOTIFY_STEP = 4;
    public final static int UPDATE_ENGINE_NOTIFY_LOCALVERSION = 5;
    public final static int UPDATE_ENGINE_NOTIFY_LATESTVERSION = 6;
    public final static int UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE = 7;
    public final static int UPDATE_ENGINE_NOTIFY_DOWNLOADEND = 8;
    public final static int UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE = 9;
    public final static int UPDATE_ENGINE_NOTIFY_FAIL = 10;
    /**
     * Numbered after the async download codes 12 to 14, so it stays distinct from them; it is
     * handled by m_UpdateHandler like codes 1 to 11.
     */
    public final static int UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE_2 = 15;
    public final static int UPDATE_ENGINE_NOTIFY_GOT_GLINFO = 11;

    // define what async download notify
    public final static int ASYNC_DOWNLOAD_SUC = 12;
    /**
     * Codes handled by m_UpdateEngineThreadHandler, which forwards each one to the matching
     * AsynFileDownloader callback.
     */
    public final static int ASYNC_DOWNLOAD_FAILED = 13;
    public final static int ASYNC_DOWNLOAD_NOTIFYSIZE = 14;

    /**
     * Created in onCreate on the main thread; the system-UI visibility listener posts
     * mHideRunnable through it.
     */
    public static Handler mCommonHandler;

    private static Random rand = new Random();

    /**
     * The most recent progress runnable started by NotifyStep(int, int, int); set back to null
     * when a step arrives with equal start and end.
     */
    public static ProRunnable s_ProThread = null;

    // 表明是否更新线程开始
    public static boolean HasUpdateThreadStart = false;
    /**
     * Recreated on each StartUpdate call, and it drops every message once the current UpdateThread
     * has its interrupt flag set.
     */
    public static Handler m_UpdateEngineThreadHandler;
    /**
     * Replaced by StartUpdate before the version-check thread starts, so checkVersion and
     * setUpdateThreadContinue see the thread that belongs to the current attempt.
     */
    public static UpdateThread m_UpdateThread;

    // GL_xxx_texture_compression_xxx
    public static final String DXT_MAGIC = "GL_NV_texture_compression_s3tc";
    /**
     * Substrings searched for in the GL extension string by GetSupportedTextureType.
     */
    public static final String PVR_MAGIC = "GL_IMG_texture_compression_pvrtc";
    public static final String ATC_MAGIC = "GL_AMD_compressed_ATC_texture";

    // support texture type
    public final static int TFORMAT_COMMON = 1;
    /**
     * Return values of GetSupportedTextureType; TFORMAT_COMMON means that none of the three
     * compressed formats was found or that the extension string is not known yet.
     */
    public final static int TFORMAT_PVR = 2;
    public final static int TFORMAT_ATC = 3;
    public final static int TFORMAT_DXT = 4;

    /**
     * Written on the GL thread in NullRender.onSurfaceCreated and read on the main thread after
     * UPDATE_ENGINE_NOTIFY_GOT_GLINFO; it stays null until that callback has run.
     */
    private static String m_strGlExtensions = null;

    /**
     * Set when an app update is offered and by NotifyFail; while it is true the first
     * large-download prompt is not shown. The skip branch of the failure dialog clears it again.
     */
    public static boolean cantChangeActivity = false;

    /**
     * Cleared in onCreate and set at the end of copyGameSo, whether or not a library file was
     * found to copy.
     */
    public static boolean HasCopiedSo = false;

    /**
     * The dialog this screen currently shows, or null. Button handlers and checkAlertDlgVisible
     * clear it, and it must be cleared before any other prompt can appear.
     */
    public static Dialog m_alertDlg = null;

    /**
     * Static so that getLoadImageLayoutParams can return its layout without an instance; it holds
     * the view found by the most recent onCreate.
     */
    private static ImageView m_LodingImage;
    private ImageView m_Image;
    private TextView m_UpdateInfo;
    private TextView m_Percent;
    private TextView m_CurVer;
    private TextView m_NewVer;
    /**
     * Main-thread handler created in onCreate; every Notify method and NullRender post to it, so
     * it has to exist before any of them run.
     */
    private static Handler m_UpdateHandler;

    /**
     * Guards the END case so that the finish sequence runs once per attempt; the retry button
     * resets it together with m_bIsUpdateStart, which makes the first NotifyDownloadSize send its
     * start event only once.
     */
    public static boolean m_bIsUpdateEnd = false;
    public static boolean m_bIsUpdateStart = false;

    private static String m_AssetsDir = null;
    private static String m_ApkDir = null;

    public static boolean m_toOpenFlag = false;

    /**
     * Registered for the UPDATE_RECEIVER action in onCreate and unregistered in onDestroy.
     */
    private UpdateProgressReciever m_Receiver;

    /**
     * Counters for the asset copy: CountAssetsWithoutVersion adds to m_FilesCount, and
     * CopyAssetsWithoutVersion adds one to m_CopyCount for each file it writes.
     */
    private int m_FilesCount = 0;
    private int m_CopyCount = 0;

    /* 游戏分辨率配置 */
    private static int Res100Height = 960;
    private static int Res100Width = 640;
    private static int Res70Height = 800;
    private static int Res70Width = 480;
    /**
     * Start-up defaults that GetResolution overwrites with the live display size in pixels.
     */
    private static int m_ResScreenHeight = Res100Height;
    private static int m_ResScreenWidth = Res70Width;
    private static String m_ResType = "70";
    private static String m_ChipsetName = "common";
    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, ChipsetUnit> ChipsetInfo = new HashMap<Integer, ChipsetUnit>();

    /**
     * Returns true only when both files exist, the data file is read in full, and the first line
     * of the checksum file equals the computed digest. The digest is printed with
     * BigInteger.toString(16), which gives lowercase hex with leading zeros dropped, so the stored
     * line has to use the same form to match. Any exception, and an empty or missing first line,
     * yields false.
     */
    public static boolean CheckMD5(String filePath, String md5str) {
        // 首先检查文件是否存在
        boolean bResult = false;

        File tmpFile = new File(filePath);
        if (tmpFile.exists() && tmpFile.isFile()) {
            bResult = true;
        } else {
            return false;
        }

        // 检测文件的md5是否与md5文件中记录的一致
        String oldMd5Value = "";
        String newMd5Value = "";

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        int len;
        byte[] buf = new byte[1024];

        try {
            FileInputStream fis = new FileInputStream(tmpFile);
            while ((len = fis.read(buf, 0, buf.length)) != -1) {
                digest.update(buf, 0, len);
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Signum 1 reads the 16 digest bytes as a positive number, so a digest whose first bit is
        // set does not print with a minus sign.
        BigInteger bi = new BigInteger(1, digest.digest());
        newMd5Value = bi.toString(16);

        try {
            File md5File = new File(md5str);
            if (md5File.exists() && md5File.isFile()) {
                bResult = true;
            } else {
                return false;
            }

            FileInputStream fis = new FileInputStream(md5File);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufReader = new BufferedReader(isr);
            // readLine returns null for an empty file; the check below treats that as a mismatch.
            oldMd5Value = bufReader.readLine();
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


        if (!newMd5Value.equals("") && oldMd5Value != null && !oldMd5Value.equals("")) {
            bResult = newMd5Value.equals(oldMd5Value);
        } else {
            bResult = false;
        }
        return bResult;
    }

    @SuppressWarnings("unused")
    private void CopyAssetsVersion(String strAssetPath, String strDistPath) {
        try {
            if (strAssetPath.contains(".version.meta")) {
                int bufCnt;
                byte buffer[] = new byte[1024];

                File destFile = new File(strDistPath);

                if (destFile.exists())
                    destFile.delete();

                InputStream is = this.getAssets().open(strAssetPath);

                Log.d(TAG, "copy file " + strAssetPath);

                OutputStream fos = new FileOutputStream(destFile, true);
                while ((bufCnt = is.read(buffer)) > 0)
                    fos.write(buffer, 0, bufCnt);
                is.close();
                fos.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursively mirrors an asset directory into strDistPath, which must end with a separator
     * because child paths are built by appending names to it. An asset whose own listing returns
     * entries is treated as a directory and recursed into; anything else is copied as a file. An
     * empty strAssetPath means the asset root, and names are then used without a leading slash.
     */
    private void CopyAssetsWithoutVersion(String strAssetPath, String strDistPath) {
        // Runs on every call, each recursive one included, and deletes the external-storage folder
        // named by the package name plus "cache"; m_PackageName must already be set.
        File file = new File(Environment.getExternalStorageDirectory(), m_PackageName + "cache");
        if (file != null) {
            RemoveDir(file.getPath());
        }
        String fileNames[];
        try {
            // If the listing fails, the call returns without copying anything.
            fileNames = this.getResources().getAssets().list(strAssetPath);
        } catch (IOException e1) {

            return;
        }

        File dir = new File(strDistPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        for (int i = 0; i < fileNames.length; i++) {
            try {
                String assetFileName = fileNames[i];

                // Version files are skipped here; CopyAssetsVersion is the method that copies
                // them.
                if (assetFileName.contains(".version.meta"))
                    continue;

                // An asset file lists as empty, so a non-zero count marks a subdirectory; an empty
                // asset directory also counts zero and takes the file path below.
                int filesOfDirPrev = 0;
                if (strAssetPath.length() == 0) {
                    filesOfDirPrev = this.getResources().getAssets().list(assetFileName).length;
                } else {
                    filesOfDirPrev = this.getResources().getAssets().list(strAssetPath + "/" + assetFileName).length;
                }

                if (filesOfDirPrev != 0) {
                    if (strAssetPath.length() == 0) {
                        CopyAssetsWithoutVersion(assetFileName, strDistPath + assetFileName + "/");
                    } else {
                        CopyAssetsWithoutVersion(strAssetPath + "/" + assetFileName, strDistPath + assetFileName + "/");
                    }
                    continue;
                }

                // Names are cut at their first dot and given back the matched extension, so
                // "data.part1.pfs" becomes "data.pfs" and "libgame.so.bin" becomes "libgame.so".
                // Two assets that reduce to the same name write to the same destination, and the
                // later one replaces the earlier.
                if (assetFileName.contains(".pfs"))
                    assetFileName = assetFileName.substring(0, assetFileName.indexOf(".")) + ".pfs";
                if (assetFileName.contains(".so"))
                    assetFileName = assetFileName.substring(0, assetFileName.indexOf(".")) + ".so";

                int bufCnt;
                byte buffer[] = new byte[1024];

                File destFile = new File(dir, assetFileName);

                // Deleted first because the stream below appends; without this a second run would
                // double the file.
                if (destFile.exists())
                    destFile.delete();

                InputStream is = null;
                // The source is opened under its original name, while the destination uses the
                // shortened one.
                if (strAssetPath.length() != 0) {
                    is = this.getAssets().open(strAssetPath + "/" + fileNames[i]);
                } else {
                    is = this.getAssets().open(fileNames[i]);
                }

                Log.d(TAG, "copy file " + fileNames[i]);

                OutputStream fos = new FileOutputStream(destFile, true);
                while ((bufCnt = is.read(buffer)) > 0)
                    fos.write(buffer, 0, bufCnt);
                is.close();
                fos.close();

                // Counted only after both streams close; an entry that throws is logged, and the
                // loop moves on to the next one.
                m_CopyCount++;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the entry counts of strAssetPath and ten fixed subfolders under it to m_FilesCount,
     * then subtracts 11, which equals the number of listings made. The listings count subfolder
     * names as well as files. If a listing throws an IOException, the counts already added stay
     * and the remaining listings are skipped.
     */
    private void CountAssetsWithoutVersion(String strAssetPath) {
        AssetManager asset_manager = this.getResources().getAssets();

        String countString[] = null;
        try {
            countString = asset_manager.list(strAssetPath);
            m_FilesCount += countString.length;
            countString = asset_manager.list(strAssetPath + "/artres");
            m_FilesCount += countString.length;
            countString = asset_manager.list(strAssetPath + "/artres/cfg");
            m_FilesCount += countString.length;
            countString = asset_manager.list(strAssetPath + "/artres/cfg/movie");
            m_FilesCount += countString.length;
            countString = asset_manager.list(strAssetPath + "/artres/fonts");
            m_FilesCount += countString.length;
            countString = asset_manager.list(strAssetPath + "/artres/lib");
            m_FilesCount += countString.length;
            countString = asset_manager.list(strAssetPath + "/artres/sound");
            m_FilesCount += countString.length;
            countString = asset_manager.list(strAssetPath + "/artres/sound/monster");
            m_FilesCount += countString.length;
            countString = asset_manager.list(strAssetPath + "/artres/sound/music");
            m_FilesCount += countString.length;
            countString = asset_manager.list(strAssetPath + "/artres/sound/skill");
            m_FilesCount += countString.length;
            countString = asset_manager.list(strAssetPath + "/artres/sound/ui");
            m_FilesCount += countString.length;
            m_FilesCount -= 11;
        } catch (IOException e) {
            return;
        }

    }

    public static boolean IsDirectoryExisting(String szDirectory) {
        File file = new File(szDirectory);
        return file.exists();
    }

    public static void CreateDir(String szDirectory) {
        File file = new File(szDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Deletes depth-first: children first, then the directory itself. Each entry is first renamed
     * to its absolute path with the current millisecond time appended, and only the renamed path
     * is deleted, so the original name is vacated before the delete. If a rename fails, that entry
     * stays in place, and any parent directory still holding it is not removed because deleting a
     * non-empty directory fails.
     */
    private static void DeleteRecuresive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                File file = new File(fileOrDirectory, child);
                if (file.isDirectory()) {
                    DeleteRecuresive(file);
                } else {
                    File tempFile = new File(file.getAbsolutePath() + System.currentTimeMillis());

                    if (file.renameTo(tempFile)) {
                        tempFile.delete();
                    }
                }
            }
            File tempFile = new File(fileOrDirectory.getAbsolutePath() + System.currentTimeMillis());
            if (fileOrDirectory.renameTo(tempFile)) {
                tempFile.delete();
            }
        } else {
            File tempFile = new File(fileOrDirectory.getAbsolutePath() + System.currentTimeMillis());
            if (fileOrDirectory.renameTo(tempFile)) {
                tempFile.delete();
            }
        }
    }

    /**
     * 更新删除文件夹
     */
    public static void RemoveDir(String strDirPath) {
        // Does nothing when the path does not exist.
        File file = new File(strDirPath);
        if (file.exists()) {
            DeleteRecuresive(file);
        }
    }

    /**
     * Checks for PVR, then ATC, then DXT and returns the first match, so a device that lists both
     * PVR and DXT extensions gets TFORMAT_PVR. Before NullRender has stored the extension string,
     * it logs an error and returns TFORMAT_COMMON.
     */
    private static int GetSupportedTextureType() {
        int retType = TFORMAT_COMMON;

        if (m_strGlExtensions == null || m_strGlExtensions.length() == 0) {
            Log.d(TAG, "error: glextensions is not inited");
            return retType;
        }

        if (m_strGlExtensions.indexOf(PVR_MAGIC) >= 0) {
            retType = TFORMAT_PVR;
        } else if (m_strGlExtensions.indexOf(ATC_MAGIC) >= 0) {
            retType = TFORMAT_ATC;
        } else if (m_strGlExtensions.indexOf(DXT_MAGIC) >= 0) {
            retType = TFORMAT_DXT;
        }

        return retType;
    }

    /**
     * Both helpers return an empty string when the display metrics cannot be read;
     * Integer.parseInt then throws NumberFormatException. If only the width fails, the height has
     * already been updated.
     */
    private static void GetResolution() {
        m_ResScreenHeight = Integer.parseInt(UpdateEngineActivity.getScreenHeightInfo());
        m_ResScreenWidth = Integer.parseInt(UpdateEngineActivity.getScreenWidthInfo());
    }

    /**
     * Each Notify method wraps its argument in a new Message and posts it to m_UpdateHandler, so
     * the UI change happens later on the main thread, whichever thread made the call.
     */
    public static void NotifyDownLoadSize(String strSize) {
        Message msg = new Message();
        msg.obj = strSize;
        msg.what = UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE;
        m_UpdateHandler.sendMessage(msg);
    }

    private static void NotifyDownloadEnd() {
        Message msg = new Message();
        msg.what = UPDATE_ENGINE_NOTIFY_DOWNLOADEND;
        m_UpdateHandler.sendMessage(msg);
    }

    /**
     * Catalog 1 and 2 select the two large-download prompts, and any other value posts nothing.
     * The handler suppresses catalog 1 while cantChangeActivity is true but always shows catalog
     * 2.
     */
    private static void NotifyDownLoadSizeTooLarge(String strSize, int catalog) {
        if (catalog == 1) {
            Message msg = new Message();
            msg.obj = strSize;
            msg.what = UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE;
            m_UpdateHandler.sendMessage(msg);
        } else if (catalog == 2) {
            Message msg = new Message();
            msg.obj = strSize;
            msg.what = UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE_2;
            m_UpdateHandler.sendMessage(msg);
        }
    }

    /**
     * Sets cantChangeActivity before posting, so a catalog-1 large-download prompt that arrives
     * after a failure is ignored until the skip branch clears the flag.
     */
    private static void NotifyFail() {
        UpdateEngineActivity.cantChangeActivity = true;
        Message msg = new Message();
        msg.what = UPDATE_ENGINE_NOTIFY_FAIL;
        m_UpdateHandler.sendMessage(msg);
    }

    private static void NotifyMsg(String strMsg) {
        Log.d(TAG, "NotifyMsg  " + strMsg);

        Message msg = new Message();
        msg.obj = strMsg;
        msg.what = UPDATE_ENGINE_NOTIFY_MSG;
        m_UpdateHandler.sendMessage(msg);
    }

    private static void NotifyStart(String strMsg) {
        Message msg = new Message();
        msg.obj = strMsg;
        msg.what = UPDATE_ENGINE_NOTIFY_START;
        m_UpdateHandler.sendMessage(msg);
    }

    /**
     * Posts the version text, which the handler puts into the current-version view.
     */
    private static void NotifyLocalVersion(String strLocalVersion) {
        Message msg = new Message();
        msg.obj = strLocalVersion;
        msg.what = UPDATE_ENGINE_NOTIFY_LOCALVERSION;
        m_UpdateHandler.sendMessage(msg);

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("LocalVersion",
                strLocalVersion);
    }

    private static void NotifyLatestVersion(String strLatestVersion) {
        Message msg = new Message();
        msg.obj = strLatestVersion;
        msg.what = UPDATE_ENGINE_NOTIFY_LATESTVERSION;
        m_UpdateHandler.sendMessage(msg);

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("LatestVersion",
                strLatestVersion);
    }

    private static void NotifyEnd() {
        Message msg = new Message();
        msg.what = UPDATE_ENGINE_NOTIFY_END;
        m_UpdateHandler.sendMessage(msg);
    }

    /**
     * The handler shows the value directly followed by a percent sign, replacing the previous
     * step.
     */
    static void NotifyStep(int step) {
        Message msg = new Message();
        msg.arg1 = step;
        msg.what = UPDATE_ENGINE_NOTIFY_STEP;
        m_UpdateHandler.sendMessage(msg);
    }

    /**
     * With equal start and end, it shows that value at once, hands the current runnable an end of
     * -1 and forgets it. Otherwise it hands any running one an end of -1 and starts a new
     * ProRunnable on its own thread with the start, end and seconds values. Example: (100, 100, 0)
     * shows 100% at once, while (20, 60, 5) starts a new runnable.
     */
    public static void NotifyStep(int spro, int epro, int sec) {
        if (spro == epro) {
            NotifyStep(spro);
            if (s_ProThread != null) {
                s_ProThread.setEpro(-1);
                s_ProThread = null;
            }
        } else {
            if (s_ProThread != null)
                s_ProThread.setEpro(-1);

            s_ProThread = new ProRunnable();
            s_ProThread.setSpro(spro);
            s_ProThread.setEpro(epro);
            s_ProThread.setSec(sec);
            new Thread(s_ProThread).start();
        }
    }

    /**
     * StartUpdate must have created m_UpdateEngineThreadHandler before any of these download
     * notifications arrive, because they post only to that handler.
     */
    public static void NotifyDownloadFailed(String strUrl) {
        Message msg = new Message();
        msg.obj = strUrl;
        msg.what = ASYNC_DOWNLOAD_FAILED;
        m_UpdateEngineThreadHandler.sendMessage(msg);
    }

    public static void UploadErrorFiles(String szMsg) {
    }

    /**
     * The first call of an attempt sets m_bIsUpdateStart and sends a start event through GameApp;
     * the size travels in arg1 and the URL in obj.
     */
    public static void NotifyDownloadSize(int nSize, String strUrl) {
        if (!m_bIsUpdateStart) {
            m_bIsUpdateStart = true;
            GameApp.getApp().SendUmengEvent_Inner("EVENT_10_UPDATEENGINESTART");
        }
        Message msg = new Message();
        msg.obj = strUrl;
        msg.arg1 = nSize;
        msg.what = ASYNC_DOWNLOAD_NOTIFYSIZE;
        m_UpdateEngineThreadHandler.sendMessage(msg);
    }

    /**
     * Any open dialog is dismissed before the success is posted, so a pending prompt closes once a
     * file arrives.
     */
    public static void NotifyDownloadSuc(String strUrl) {
        Message msg = new Message();
        msg.obj = strUrl;
        msg.what = ASYNC_DOWNLOAD_SUC;

        checkAlertDlgVisible();

        m_UpdateEngineThreadHandler.sendMessage(msg);
    }

    /**
     * Dismisses and forgets m_alertDlg only when it is showing; a dialog that exists but is hidden
     * keeps its reference.
     */
    public static void checkAlertDlgVisible() {
        if (m_alertDlg != null && m_alertDlg.isShowing()) {
            m_alertDlg.dismiss();
            m_alertDlg = null;
        }
    }

    /**
     * Renderer that draws nothing; it only reads the GL extension string once a context exists and
     * notifies the UI handler.
     */
    private class NullRender implements GLSurfaceView.Renderer {

        public void onDrawFrame(GL10 gl) {
        }

        public void onSurfaceChanged(GL10 gl, int width, int height) {
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            // glGetString needs a current GL context, which exists only on the GL thread inside
            // these callbacks.
            m_strGlExtensions = gl.glGetString(GL10.GL_EXTENSIONS);

            Message msg = new Message();
            msg.what = UPDATE_ENGINE_NOTIFY_GOT_GLINFO;
            m_UpdateHandler.sendMessage(msg);
        }
    }

    /**
     * Added to the layout in onCreate, then removed and cleared when the extension message
     * arrives.
     */
    private GLSurfaceView mGlView = null;

    /**
     * Runs on the thread started by StartUpdate, so the dialog is built through runOnUiThread.
     * When AppUpdateManager reports a newer app, it flags the current UpdateThread so that
     * download callbacks are dropped, shuts the downloader and shows a non-cancellable prompt
     * whose button starts AppUpdateService; it then returns true. Otherwise it deletes any
     * previously downloaded package file, starts the update thread and returns false.
     */
    public boolean checkVersion() {
        if (AppUpdateManager.hasNewVersion(this)) {
            cantChangeActivity = true;

            try {
                // A failure here is only logged; the prompt is shown regardless.
                m_UpdateThread.interrupt = true;
                AsynFileDownloader.ShutDown();
            } catch (Exception e) {
                e.printStackTrace();
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_alertDlg == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(UpdateEngineActivity.this);
                        String title;
                        String message;
                        String update;
                        try {
                            // Strings are looked up by name in the update resources; if any lookup
                            // throws, all three fall back to built-in Chinese texts.
                            title = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_software_update"));
                            message = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_update_immediate"));
                            update = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.strinfo_update"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            title = "软件升级";
                            message = "发现新版本，立即更新";
                            update = "更新";
                        }
                        builder.setTitle(title);

                        builder.setMessage(message);

                        builder.setPositiveButton(update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GameApp.getApp().SendUmengEvent_Inner("EVENT_13_UPDATESSERVICE");

                                // onCreate sets Utils.currentActivity to this activity, so the
                                // service intent uses it as its context.
                                Intent updateServiceIntent = new Intent(Utils.currentActivity,
                                        AppUpdateService.class);
                                startService(updateServiceIntent);

                                dialog.dismiss();
                                m_alertDlg = null;
                            }
                        });
                        // Not cancellable, so the update button is the only way out of the prompt.
                        builder.setCancelable(false);
                        try {
                            m_alertDlg = builder.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            return true;
        } else {
            String strApkName = GameApp.getApp().getString(GameApp.getApp()
                    .getUpdateResourceId("R.string.local_apkName"));
            File fileApk = null;
            // The package file path depends on storage state: it lies under external storage when
            // that is mounted, and otherwise m_DownloadDir is used as a path on its own.
            if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File parentDir = new File(Environment.getExternalStorageDirectory(),
                        AppUpdateManager.m_DownloadDir);
                fileApk = new File(parentDir.getPath(), strApkName);
            } else {
                File parentDir = new File(AppUpdateManager.m_DownloadDir);
                fileApk = new File(parentDir.getPath(), strApkName);
            }
            if (fileApk.exists()) {
                fileApk.delete();
            }
            // Resource updating continues only once the app is known to be current.
            setUpdateThreadContinue();
            return false;
        }
    }

    /**
     * Called on the main thread, from the GL-info message and from the retry button. Both handlers
     * are created here on that thread, so download callbacks are also handled on the main thread.
     * A new UpdateThread is made on every call because a Thread object can be started only once,
     * and the version check runs on its own thread.
     */
    private void StartUpdate() {
        // 创建一个更新线程，设置版本，需要更新就去更新
        // update thread
        m_UpdateEngineThreadHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Once checkVersion has flagged the thread, callbacks still in the queue are
                // discarded and never reach the downloader.
                if (!m_UpdateThread.interrupt) {
                    switch (msg.what) {
                        case ASYNC_DOWNLOAD_SUC:
                            AsynFileDownloader.OnDownloadSuc((String) msg.obj);
                            break;
                        case ASYNC_DOWNLOAD_FAILED:
                            AsynFileDownloader.OnDownloadFailed((String) msg.obj);
                            break;
                        case ASYNC_DOWNLOAD_NOTIFYSIZE:
                            AsynFileDownloader.OnDownloadSizeChanged(msg.arg1, (String) msg.obj);
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        m_UpdateThread = new UpdateThread();

        // 创建一个线程检查是否有新版本
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkVersion();
            }
        }).start();
    }

    /**
     * Returns true only when the update_need_select resource parses to a non-zero number and the
     * updatetype properties file under artres lacks haveselected=yes; a missing file or key counts
     * as not yet selected. Example: resource "1" with no file gives true, while resource "0" gives
     * false without reading the file. A non-numeric resource makes parseInt throw.
     */
    public static boolean needToSelectUpdateUrl() {
        boolean bRet = false;
        // 需要选择更新地址时
        String tmpSerStr = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.update_need_select"));
        int serverId = Integer.parseInt(tmpSerStr);
        if (serverId != 0) {
            Properties config = Utils.loadConfig(getAssetsOutDir() + "/artres/updatetype");
            if (config != null) {
                String strValue = (String) config.get("haveselected");
                if (strValue != null) {
                    if (strValue.equals("yes")) {
                        bRet = false;
                    } else {
                        bRet = true;
                    }
                } else {
                    bRet = true;
                }
            } else {
                bRet = true;
            }
        } else {
            bRet = false;
        }

        return bRet;
    }

    /**
     * Saves a properties object holding only haveselected=yes to the file that
     * needToSelectUpdateUrl reads.
     */
    public static void saveHaveSelectUpdateUrl() {
        Properties config = new Properties();
        if (config != null) {
            config.put("haveselected", "yes");
            Utils.saveConfig(getAssetsOutDir() + "/artres/updatetype", config);
        }
    }

    /**
     * Starts from the update_select_url resource and replaces it with the "updateurl" field of the
     * first object in artres/updateselect.json, read as GBK text. A read or parse failure, an
     * empty array or a missing field leaves the resource value. Example: a file holding
     * [{"updateurl": value}] returns that value.
     */
    public static String getResourceSelectUrl() {
        String strResSelectUrl = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.update_select_url"));
        InputStream inputStream = null;
        try {
            File fileInfo = new File(getAssetsOutDir() + "/artres/updateselect.json");
            inputStream = new FileInputStream(fileInfo);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "gbk");
            String strReader = "";
            int bufferCnt;
            while ((bufferCnt = inputStreamReader.read()) != -1)
                strReader += (char) bufferCnt;

            JSONArray jsonArray = null;
            jsonArray = new JSONArray(strReader);
            if (jsonArray.length() > 0) {
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                try {
                    strResSelectUrl = jsonObject.getString("updateurl");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return strResSelectUrl;
    }

    /**
     * Starts the current UpdateThread when it is not running; this relies on StartUpdate having
     * assigned a fresh thread.
     */
    public static void setUpdateThreadContinue() {
        if (!m_UpdateThread.isAlive()) {
            m_UpdateThread.start();
        }
    }

    // 使用jni处理的线程来更新
    public class UpdateThread extends Thread {
        /**
         * Set by checkVersion when an app update is offered; the download handler checks it and
         * drops callbacks once it is true.
         */
        public boolean interrupt = false;

        /**
         * Both steps run one after the other on this thread: the assets are copied before the
         * native update is started.
         */
        public void run() {
            unzipAndCopyAssetsTo();
            nativeStartResourceUpdate();
        }
    }

    /**
     * Decides whether the bundled artres files must be written to storage. They are written when
     * the artres folder is new or lacks version.meta, and otherwise only when the packaged
     * version.meta is newer than the stored one. Before copying, it deletes the private
     * game-library folder, then copies four fixed files. Any exception while deciding, including a
     * non-numeric packaged version, returns without copying.
     */
    public void unzipAndCopyAssetsTo() {
        // 检查文件夹是否存在，不存在就创建
        String strAssetPath = getAssetsOutDir() + "/artres";
        File dirFileInfo = new File(strAssetPath);
        try {
            if (UPDATEENGINE_ENABLED) {
                boolean bNeedToCopy = true;
                if (dirFileInfo.exists()) {
                    String strVersFile = strAssetPath + "/version.meta";
                    File fileInfo = new File(strVersFile);
                    if (fileInfo.exists()) {
                        if (!needToCopyNewRes("artres/version.meta", strAssetPath))
                            bNeedToCopy = false;
                    }
                } else {
                    dirFileInfo.mkdirs();
                }
                if (!bNeedToCopy)
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // dirFileInfo exists here unless mkdirs failed, so the private library folder is cleared
        // before each copy.
        if (dirFileInfo.exists()) {
            RemoveDir(getAppPrivateDir()
                    + GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.gameso_private_path")));
        }

        try {
            // copyAssetsFile catches its own I/O errors, so a failure in one file does not stop
            // the next.
            copyAssetsFile("zhetian.project", "artres", strAssetPath);
            copyAssetsFile("engine.xml", "artres", strAssetPath);
            copyAssetsFile("lordlog.cfg", "artres", strAssetPath);
            copyAssetsFile("version.meta", "artres", strAssetPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the version attribute of the packaged XML with the value that the native
     * getDocResVersion returns for the stored folder. Example: packaged 12 and stored 10 gives
     * true; 10 and 10 gives false; a packaged -1, returned when parsing fails, always gives false.
     */
    private boolean needToCopyNewRes(String strAssetPath, String strDistPathName) {
        boolean bRet = false;
        int nNewVersion = getAppResVersion(strAssetPath);
        int oldVersion = getDocResVersion(strDistPathName);
        if (nNewVersion >= 0 && nNewVersion > oldVersion)
            bRet = true;
        return bRet;
    }

    /**
     * Parses the asset as XML and reads the root element's version attribute; I/O, parse and
     * configuration errors return -1. A missing or non-numeric attribute makes parseInt throw a
     * NumberFormatException, which is not caught here.
     */
    private int getAppResVersion(String strAssetFileName) {
        InputStream is = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        int nVersion = -1;
        try {
            DocumentBuilder db = factory.newDocumentBuilder();
            is = GameApp.getApp().getResources().getAssets().open(strAssetFileName);

            Document doc = db.parse(is);

            Element element = doc.getDocumentElement();
            nVersion = Integer.parseInt(element.getAttribute("version"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return nVersion;
    }

    // 直接从assets拷贝文件
    private void copyAssetsFile(String fileName, String assetPath, String filePath) {

        // Copies assetPath/fileName to filePath/fileName and creates the parent folder when
        // needed. The target is deleted first because the output stream appends. When an
        // IOException of exactly that class carries the no-space message, a long toast shows the
        // no_space_tip text or a built-in one; other errors are only logged.
        InputStream is = null;
        OutputStream fos = null;
        try {
            int bufCnt;
            byte buffer[] = new byte[1024];

            File destFile = new File(filePath + "/" + fileName);

            if (destFile.exists())
                destFile.delete();

            is = this.getResources().getAssets().open(assetPath + "/" + fileName);

            Log.d(TAG, "copy file " + fileName);

            boolean doit = false;
            // Reached only when a non-empty directory already occupies the path, since delete
            // fails on those; mkdirs then returns false, and the warning below is logged.
            if (destFile.isDirectory()) {
                doit = destFile.mkdirs();
                Log.d(TAG, "CopyAssetsWithoutVersion:copyFile: " + destFile.getPath());
            } else {
                File parentDir = destFile.getParentFile();
                if (!parentDir.exists())
                    parentDir.mkdirs();
                doit = destFile.createNewFile();

                fos = new FileOutputStream(destFile, true);
                while ((bufCnt = is.read(buffer)) > 0)
                    fos.write(buffer, 0, bufCnt);
            }

            if (!doit)
                Log.d(TAG, "May be there is some error when copyAssetsFile");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

            // 存储空间不足
            Class<? extends Throwable> errorClass = e.getClass();
            // The class must be IOException itself, not a subclass, and the message must contain
            // the device-full text.
            if (IOException.class == errorClass && e.toString().indexOf("No space left on device") != -1) {
                String errString = "存储空间不足！";
                try {
                    errString = GameApp.getApp().getString(GameApp.getApp()
                            .getUpdateResourceId("R.string.no_space_tip"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Toast.makeText(GameApp.getApp(), errString, Toast.LENGTH_LONG).show();
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps an entry name to a file under strOutputDir and throws IOException when the canonical
     * result lies outside it. Example: with output /x/out, entry a/b.txt gives /x/out/a/b.txt and
     * passes, while ../c.txt resolves to /x/c.txt and throws. Comparing against the base plus a
     * separator keeps a sibling such as /x/outer/c.txt from passing on a bare prefix match. The
     * returned file keeps the non-canonical path.
     */
    private static File resolveZipEntry(String strOutputDir, String strEntryName) throws IOException {
        File baseDir = new File(strOutputDir + "/").getCanonicalFile();
        File target = new File(strOutputDir + "/" + strEntryName);
        String strBasePath = baseDir.getPath();
        String strTargetPath = target.getCanonicalPath();
        String strBasePrefix = strBasePath.endsWith(File.separator) ? strBasePath : strBasePath + File.separator;
        if (!strTargetPath.equals(strBasePath) && !strTargetPath.startsWith(strBasePrefix)) {
            throw new IOException("Zip entry outside of target dir: " + strEntryName);
        }
        return target;
    }

    /**
     * Extracts a zip file from disk into strOutputDir through a 1 MiB buffer and returns true only
     * when every entry has been written. A rejected entry name or any I/O error stops the loop and
     * returns false; entries already extracted stay on disk.
     */
    public static boolean unZipFileToTargetDir(String InputPath, String strOutputDir) {
        InputStream inStream = null;
        ZipInputStream zipIn = null;
        FileOutputStream fos = null;
        try {
            int nRead;
            byte buffer[] = new byte[1048576];
            inStream = new FileInputStream(InputPath);
            zipIn = new ZipInputStream(new BufferedInputStream(inStream));
            ZipEntry zipEntry = null;
            Log.d(TAG, "CopyAssetsWithoutVersion:Unzip Start");
            while ((zipEntry = zipIn.getNextEntry()) != null) {
                File target = resolveZipEntry(strOutputDir, zipEntry.getName());

                if (zipEntry.isDirectory()) {
                    target.mkdirs();
                    Log.d(TAG, "CopyAssetsWithoutVersion:Unzip File: " + target.getPath());
                    continue;
                }

                File parentDir = target.getParentFile();
                if (!parentDir.exists())
                    parentDir.mkdirs();

                // Opened without append, so an existing file of the same name is replaced.
                fos = new FileOutputStream(target);
                while ((nRead = zipIn.read(buffer)) > 0)
                    fos.write(buffer, 0, nRead);
                fos.close();
                Log.d(TAG, "CopyAssetsWithoutVersion:Unzip File: " + target.getPath());
            }
            Log.d(TAG, "CopyAssetsWithoutVersion:Unzip End");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zipIn != null) {
                try {
                    zipIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same extraction as unZipFileToTargetDir, but the archive is read from the artres asset
     * folder, and errors are only logged, never reported to the caller.
     */
    private void unZipFile(String strFilePath, String strOutputDir) {
        InputStream inStream = null;
        ZipInputStream zipIn = null;
        FileOutputStream fos = null;
        try {
            Log.d(TAG, "CopyAssetsWithoutVersion:Init Unzip Classes");

            int nRead;
            byte buffer[] = new byte[1048576];
            inStream = this.getResources().getAssets().open("artres/" + strFilePath);
            zipIn = new ZipInputStream(new BufferedInputStream(inStream));
            ZipEntry zipEntry = null;
            Log.d(TAG, "CopyAssetsWithoutVersion:Unzip Start");
            while ((zipEntry = zipIn.getNextEntry()) != null) {
                File target = resolveZipEntry(strOutputDir, zipEntry.getName());

                if (zipEntry.isDirectory()) {
                    target.mkdirs();
                    Log.d(TAG, "CopyAssetsWithoutVersion:Unzip File: " + target.getPath());
                    continue;
                }

                File parentDir = target.getParentFile();
                if (!parentDir.exists())
                    parentDir.mkdirs();

                fos = new FileOutputStream(target);
                while ((nRead = zipIn.read(buffer)) > 0)
                    fos.write(buffer, 0, nRead);
                fos.close();
                Log.d(TAG, "CopyAssetsWithoutVersion:Unzip File: " + target.getPath());
            }
            Log.d(TAG, "CopyAssetsWithoutVersion:Unzip End");

            if (zipIn != null) {
                zipIn.close();
            }
            if (inStream != null) {
                inStream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the library name as "lib" + gameso_name + ".so", so gameso_name "game" gives
     * libgame.so. It looks for that file under getAssetsOutDir plus gameso_res_path and copies it
     * to getAppPrivateDir plus gameso_private_path. The paths are joined directly, so the
     * resources must supply their own separators.
     */
    private static void copyGameSo() {
        String strLocalFile = "lib"
                + GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.gameso_name"))
                + ".so";
        String strAssetPath = GameApp.getApp().getString(GameApp.getApp()
                .getUpdateResourceId("R.string.gameso_res_path"));
        String strPathName = UpdateEngineActivity.getAssetsOutDir() + strAssetPath + strLocalFile;

        File fileTest = new File(strPathName);
        if (fileTest.exists()) {
            String strLibPath = GameApp.getApp().getString(GameApp.getApp()
                    .getUpdateResourceId("R.string.gameso_private_path"));
            String strProPath = UpdateEngineActivity.getAppPrivateDir() + strLibPath + strLocalFile;
            UpdateEngineActivity.copyLib(strPathName, strProPath);
        }

        HasCopiedSo = true;
    }

    /**
     * Creates the destination's parent folders by joining every slash-separated part except the
     * last, so /d/p/lib/libgame.so gives /d/p/lib/. The destination is overwritten, not appended,
     * and I/O errors are only logged.
     */
    public static void copyLib(String strSrcPath, String strDesPath) {
        InputStream is = null;
        OutputStream fos = null;
        try {
            byte buffer[] = new byte[1024];

            // create special folder that exsit
            String[] strDirs = strDesPath.split("/");
            String strDirName = "";
            for (int i = 0; i < strDirs.length - 1; i++) {
                strDirName += strDirs[i] + "/";
            }
            File dirCreateExist = new File(strDirName);
            if (!dirCreateExist.exists())
                dirCreateExist.mkdirs();
            File fileSrcLib = new File(strSrcPath);
            File fileDesLib = new File(strDesPath);
            is = new FileInputStream(fileSrcLib);
            fos = new FileOutputStream(fileDesLib);

            int nLen;
            while ((nLen = is.read(buffer)) > 0) {
                fos.write(buffer, 0, nLen);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static native int nativemountArtresTest(String assetDir);

    public static native void nativeDownloadServerlist();

    /**
     * Called from UpdateThread.run once the asset copy has finished.
     */
    public static native void nativeStartResourceUpdate();

    /**
     * Called from the continue buttons of both large-download prompts.
     */
    public static native void nativeContinueResourceUpdate();

    private static native int getDocResVersion(String assetDir);

    /**
     * Returns the installed package's sourceDir and caches it; a failed lookup throws a
     * RuntimeException rather than returning null.
     */
    public static String getApkDir() {
        if (m_ApkDir != null)
            return m_ApkDir;

        final String packName = GameApp.getApp().getApplication().getPackageName();
        final ApplicationInfo appInfo;
        final PackageManager packageManager = GameApp.getApp().getPackageManager();

        try {
            appInfo = packageManager.getApplicationInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }

        m_ApkDir = appInfo.sourceDir;
        return m_ApkDir;
    }

    /**
     * Prefers a gamedata folder in the app's external files directory and otherwise uses the
     * _data_data_ string resource plus the package name plus /assets. The first result is cached
     * for the life of the process, so a later change in storage availability is not picked up.
     */
    public static String getAssetsOutDir() {
        if (m_AssetsDir != null)
            return m_AssetsDir;

        if (GameApp.getApp().getExternalFilesDir(null) != null) {
            Log.d("getAssetsOutDir", GameApp.getApp().getExternalFilesDir(null) + "/" + "gamedata");
            m_AssetsDir = GameApp.getApp().getExternalFilesDir(null) + "/" + "gamedata";
            return m_AssetsDir;
        }

        Log.d("getAssetsOutDir", GameApp.getApp().getString(R.string._data_data_) + m_PackageName + "/assets");
        m_AssetsDir = GameApp.getApp().getString(R.string._data_data_) + m_PackageName + "/assets";
        return m_AssetsDir;
    }

    /**
     * Concatenates the _data_data_ resource with m_PackageName and adds no trailing separator, so
     * the suffixes that callers append must begin with one.
     */
    public static String getAppPrivateDir() {
        //直接返回 /data/data 作为存储私有文件的路径
        return GameApp.getApp().getString(R.string._data_data_) + m_PackageName;
    }

    /**
     * Set in onCreate from getPackageName; path helpers that read it earlier get the text "null"
     * in their paths.
     */
    private static String m_PackageName;

    /**
     * Reads the default display of JniProxy.currentActivity, which onCreate sets to this activity,
     * and returns an empty string on any failure; getScreenWidthInfo works the same way for the
     * width.
     */
    public static String getScreenHeightInfo() {
        String strHeightInfo = "";
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            JniProxy.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            strHeightInfo = displayMetrics.heightPixels + "";
        } catch (Exception e) {
            e.printStackTrace();
            return strHeightInfo;
        }
        return strHeightInfo;
    }

    public static String getScreenWidthInfo() {
        String strWidthInfo = "";
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            JniProxy.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            strWidthInfo = displayMetrics.widthPixels + "";
        } catch (Exception e) {
            e.printStackTrace();
            return strWidthInfo;
        }
        return strWidthInfo;
    }

    public static void DownloadServerList() {
        nativeDownloadServerlist();
    }

    /**
     * Same digest and hex form as CheckMD5, but it returns an empty string instead of false for a
     * missing file or a read error.
     */
    public static String GetFileMD5(String strFile) {
        String strRetMD5value = "";

        File tmpFile = new File(strFile);
        if (tmpFile.exists() && tmpFile.isFile())
            ;
        else
            return strRetMD5value;

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return strRetMD5value;
        }

        int len;
        byte[] buf = new byte[1024];

        try {
            FileInputStream fis = new FileInputStream(tmpFile);
            while ((len = fis.read(buf, 0, buf.length)) != -1) {
                digest.update(buf, 0, len);
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            return strRetMD5value;
        }
        BigInteger bi = new BigInteger(1, digest.digest());
        strRetMD5value = bi.toString(16);
        return strRetMD5value;
    }

    /**
     * Null until onCreate has found the loading image view.
     */
    public static RelativeLayout.LayoutParams getLoadImageLayoutParams() {
        if (m_LodingImage != null)
            return (RelativeLayout.LayoutParams) m_LodingImage.getLayoutParams();
        else
            return null;
    }

    /**
     * Order matters here. The activity references used by Utils and JniProxy are set first, the GL
     * view is added to start the extension probe, m_PackageName is stored before any path helper
     * can run, and m_UpdateHandler is created last. The handler is first needed when the GL
     * surface is created, which happens only after the view is attached to a window, after
     * onCreate returns.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IceFireApp.playBGMFade("bg_start.mp3",true);

        Utils.currentActivity = this;

        // Reset on each launch so that the flag reflects this attempt's copyGameSo.
        HasCopiedSo = false;
        CrashHandler.getInstance().init();
        JniProxy.currentActivity = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            //强制设置成横屏
            setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(GameApp.getApp().getUpdateResourceId("R.layout.updateengine"));

        LinearLayout ll = (LinearLayout) findViewById(GameApp.getApp().getUpdateResourceId("R.id.linearLayout2"));
        if (ll == null) {
            Log.d(TAG, "error: find layout node");
        }

        // OpenGL ES 2 context; the view exists only to read the extensions and is removed once
        // they are read.
        mGlView = new GLSurfaceView(this);
        mGlView.setEGLContextClientVersion(2);
        mGlView.setRenderer(new NullRender());
        ll.addView(mGlView);

        m_PackageName = getPackageName();

        m_Receiver = new UpdateProgressReciever();
        IntentFilter it = new IntentFilter();

        it.addAction("android.intent.action.UPDATE_RECEIVER");
        UpdateEngineActivity.this.registerReceiver(m_Receiver, it);

        //全屏隐藏导航
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Must exist before the listener below can fire, because the listener posts through this
        // handler.
        mCommonHandler = new Handler();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {

                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Each visibility change hides the system bars again two seconds later.
                        mCommonHandler.postDelayed(mHideRunnable, 2000);
                    }
                });

        m_UpdateInfo = (TextView) findViewById(GameApp.getApp().getUpdateResourceId("R.id.textViewInfo"));
        m_Percent = (TextView) findViewById(GameApp.getApp().getUpdateResourceId("R.id.textViewPercent"));
        m_CurVer = (TextView) findViewById(GameApp.getApp().getUpdateResourceId("R.id.textViewCurVer"));
        m_NewVer = (TextView) findViewById(GameApp.getApp().getUpdateResourceId("R.id.textViewNewVer"));
        m_LodingImage = (ImageView) findViewById(GameApp.getApp().getUpdateResourceId("R.id.imageView"));
        m_Image = (ImageView) findViewById(GameApp.getApp().getUpdateResourceId("R.id.image"));

        m_Image.setImageBitmap(getBackImage());
        // Started from a posted runnable so that the animation begins after the view is attached;
        // the drawable must be an AnimationDrawable, or the cast fails.
        m_LodingImage.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable anim = (AnimationDrawable) m_LodingImage.getDrawable();
                anim.start();
            }
        });

        m_UpdateInfo.setText("");
        m_Percent.setText("");
        m_CurVer.setText("");
        m_NewVer.setText("");


        // Handles every update notification on the main thread and looks up its strings again for
        // each message. If a lookup throws, the fail texts use built-in Chinese defaults, while
        // strCancelTip and strCancelFlag keep what they held, so skip mode stays off unless the
        // SkipUpdate resource was read as "1".
        m_UpdateHandler = new Handler() {
            public void handleMessage(Message msg) {

                String strCancelTip = "跳过";
                String strCancelFlag = "0";
                String strFailTitle;
                String strFailTip;
                String strFailOk;
                String strFailCancle;
                String strFailGoOn;

                try {
                    strFailTitle = GameApp.getApp().getString(GameApp.getApp()
                            .getUpdateResourceId("R.string.strinfo_update_fail_tip"));
                    strFailTip = GameApp.getApp().getString(GameApp.getApp()
                            .getUpdateResourceId("R.string.strinfo_update_retry_tip"));
                    strFailOk = GameApp.getApp().getString(GameApp.getApp()
                            .getUpdateResourceId("R.string.strinfo_retry"));
                    strFailCancle = GameApp.getApp().getString(GameApp.getApp()
                            .getUpdateResourceId("R.string.strinfo_exit"));
                    strFailGoOn = GameApp.getApp().getString(GameApp.getApp()
                            .getUpdateResourceId("R.string.strinfo_go_on"));
                    strCancelTip = GameApp.getApp().getString(GameApp.getApp()
                            .getUpdateResourceId("R.string.strinfo_skip"));
                    strCancelFlag = GameApp.getApp().getString(GameApp.getApp()
                            .getUpdateResourceId("R.string.SkipUpdate"));
                } catch (Exception e) {
                    e.printStackTrace();
                    strFailTitle = "更新失败";
                    strFailTip = "请确保网络畅通后，重试！";
                    strFailOk = "重试";
                    strFailCancle = "退出";
                    strFailGoOn = "继续";
                }

                switch (msg.what) {
                    case UPDATE_ENGINE_NOTIFY_START:
                        Log.d(TAG, "UPDATE_ENGINE_NOTIFY_START");
                        m_UpdateInfo.setText((CharSequence) msg.obj);
                        m_Percent.setText(0 + "%");

                        break;
                    case UPDATE_ENGINE_NOTIFY_STEP:
                        Log.d(TAG, "UPDATE_ENGINE_NOTIFY_STEP");
                        m_Percent.setText(msg.arg1 + "%");
                        break;
                    case UPDATE_ENGINE_NOTIFY_MSG:
                        Log.d(TAG, "UPDATE_ENGINE_NOTIFY_MSG" + msg.obj);
                        m_UpdateInfo.setText((CharSequence) msg.obj);
                        break;
                    case UPDATE_ENGINE_NOTIFY_LOCALVERSION:
                        Log.d(TAG, "UPDATE_ENGINE_NOTIFY_LOCALVERSION");
                        m_CurVer.setText((CharSequence) msg.obj);
                        break;
                    case UPDATE_ENGINE_NOTIFY_LATESTVERSION:
                        Log.d(TAG, "UPDATE_ENGINE_NOTIFY_LATESTVERSION");
                        m_NewVer.setText((CharSequence) msg.obj);
                        break;
                    // Runs once per attempt: stops downloads, copies the game library, sets a
                    // result carrying an intent for the app class, points Utils.currentActivity at
                    // the app and finishes this activity.
                    case UPDATE_ENGINE_NOTIFY_END:
                        if (!m_bIsUpdateEnd) {
                            m_bIsUpdateEnd = true;
                            Log.d(TAG, "UPDATE_ENGINE_NOTIFY_END");
                            GameApp.getApp().SendUmengEvent_Inner("EVENT_11_UPDATEENGINEFINISH");

                            m_Percent.setText("100%");
                            AsynFileDownloader.ShutDown();

                            if (UPDATEENGINE_COPYGAMESO)
                                copyGameSo();
                            Intent startIntent = new Intent(UpdateEngineActivity.this, GameApp.getApp().getClass());
                            // The result code and intent are what the launching activity receives
                            // when this one finishes.
                            UpdateEngineActivity.this.setResult(99999999, startIntent);

                            Utils.currentActivity = GameApp.getApp();

                            finish();
                        }
                        break;
                    case UPDATE_ENGINE_NOTIFY_FAIL:
                        GameApp.getApp().SendUmengEvent_Inner("EVENT_12_UPDATEENGINEFAIL");
                        checkAlertDlgVisible();

                        // SkipUpdate equal to "1" selects the skip dialog; any other value, the
                        // default "0" included, shows retry and exit.
                        if (strCancelFlag.compareTo("1") != 0) {
                            Log.d(TAG, "UPDATE_ENGINE_NOTIFY_FAIL");

                            AsynFileDownloader.ShutDown();

                            m_Percent.setText("100%");

                            if (m_alertDlg == null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateEngineActivity.this);
                                builder.setTitle(strFailTitle);
                                builder.setMessage(strFailTip);
                                builder.setPositiveButton(strFailOk,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Retry rebuilds both handlers and a fresh
                                                // UpdateThread through StartUpdate, then clears the
                                                // end and start flags so that the next END and the
                                                // next start event are handled again.
                                                StartUpdate();
                                                dialog.dismiss();
                                                m_alertDlg = null;
                                                m_bIsUpdateEnd = false;
                                                m_bIsUpdateStart = false;
                                            }
                                        }
                                );
                                builder.setNegativeButton(strFailCancle,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                AsynFileDownloader.ShutDown();
                                                JniProxy.release();
                                                // The exit path shared by all the dialogs: stop
                                                // downloads, release the native proxy, finish the
                                                // app and end the process.
                                                GameApp.getApp().finish();
                                                System.exit(0);
                                                dialog.dismiss();
                                                m_alertDlg = null;
                                            }
                                        }
                                );
                                builder.setCancelable(false);
                                m_alertDlg = builder.show();
                            }
                        } else {
                            // Skip mode clears cantChangeActivity so that a later large-download
                            // prompt can show again; its first button posts END, which leads into
                            // the finish sequence.
                            UpdateEngineActivity.cantChangeActivity = false;
                            Log.d(TAG, "UPDATE_ENGINE_NOTIFY_SKIP");

                            AsynFileDownloader.ShutDown();
                            m_Percent.setText("100%");

                            if (m_alertDlg == null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateEngineActivity.this);
                                builder.setTitle(strFailTitle);
                                builder.setMessage(strFailTip);
                                builder.setPositiveButton(strCancelTip,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                NotifyEnd();
                                                dialog.dismiss();
                                                m_alertDlg = null;
                                            }
                                        }
                                );
                                builder.setNegativeButton(strFailCancle,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                AsynFileDownloader.ShutDown();
                                                JniProxy.release();
                                                GameApp.getApp().finish();
                                                System.exit(0);
                                                dialog.dismiss();
                                                m_alertDlg = null;
                                            }
                                        }
                                );
                                builder.setCancelable(false);
                                m_alertDlg = builder.show();
                            }
                        }

                        break;
                    case UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE:
                        Log.d(TAG, "UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE");
                        m_UpdateInfo.setText((CharSequence) msg.obj);
                        break;
                    case UPDATE_ENGINE_NOTIFY_DOWNLOADEND:
                        Log.d(TAG, "UPDATE_ENGINE_NOTIFY_DOWNLOADEND");
                        break;
                    case UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE:
                        // Ignored while cantChangeActivity is set, that is after an app-update
                        // prompt or after NotifyFail.
                        if (!cantChangeActivity) {
                            Log.d(TAG, "UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE");
                            checkAlertDlgVisible();
                            if (m_alertDlg == null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateEngineActivity.this);
                                builder.setTitle("");
                                String strAlertMsg;
                                try {
                                    // The resource text is a format string that receives the size;
                                    // if the lookup or the formatting fails, a built-in message
                                    // stating the size in MB is used.
                                    strAlertMsg = String.format(GameApp.getApp().getString(GameApp.getApp()
                                            .getUpdateResourceId("R.string.strinfo_big_update_tip")), msg.obj);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    strAlertMsg = "此次更新较大,共计" + msg.obj + "MB,建议在wifi环境下载，是否继续？";
                                }
                                builder.setMessage(strAlertMsg);
                                builder.setPositiveButton(strFailGoOn,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Continue resumes the update through the native
                                                // entry point and clears the dialog reference.
                                                nativeContinueResourceUpdate();
                                                dialog.dismiss();
                                                m_alertDlg = null;
                                            }
                                        }
                                );
                                builder.setNegativeButton(strFailCancle,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                AsynFileDownloader.ShutDown();
                                                JniProxy.release();
                                                GameApp.getApp().finish();
                                                System.exit(0);
                                                dialog.dismiss();
                                                m_alertDlg = null;
                                            }
                                        }
                                );
                                builder.setCancelable(false);
                                m_alertDlg = builder.show();
                            }
                        }
                        break;
                    case UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE_2:
                        Log.d(TAG, "UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE");
                        checkAlertDlgVisible();
                        if (m_alertDlg == null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(UpdateEngineActivity.this);
                            builder.setTitle("");
                            String strAlertMsg;
                            try {
                                // The size is compared with the strinfo_too_large_size_1
                                // threshold: at or above it the tip_1 text is used, below it the
                                // normal tip. Example: with threshold 200, size "350" picks tip_1
                                // and size "80" the normal tip. A non-numeric size throws and
                                // falls back to the built-in message.
                                Float limitSize = Float.valueOf(GameApp.getApp().getString(GameApp.getApp()
                                        .getUpdateResourceId("R.string.strinfo_too_large_size_1")));
                                if (Float.valueOf((String) msg.obj) >= limitSize)
                                    strAlertMsg = String.format(GameApp.getApp().getString(GameApp.getApp()
                                            .getUpdateResourceId("R.string.strinfo_big_update_tip_1")), msg.obj);
                                else
                                    strAlertMsg = String.format(GameApp.getApp().getString(GameApp.getApp()
                                            .getUpdateResourceId("R.string.strinfo_big_update_tip")), msg.obj);
                            } catch (Exception e) {
                                e.printStackTrace();
                                strAlertMsg = "此次更新较大,共计" + msg.obj + "MB是否继续？";
                            }
                            builder.setMessage(strAlertMsg);
                            builder.setPositiveButton(strFailGoOn,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            UpdateEngineActivity.nativeContinueResourceUpdate();
                                            dialog.dismiss();
                                            m_alertDlg = null;
                                        }
                                    }
                            );

                            builder.setNegativeButton(strFailCancle,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            AsynFileDownloader.ShutDown();
                                            JniProxy.release();
                                            GameApp.getApp().finish();
                                            System.exit(0);
                                            dialog.dismiss();
                                            m_alertDlg = null;
                                        }
                                    }
                            );
                            builder.setCancelable(false);
                            m_alertDlg = builder.show();
                        }
                        break;
                    case UPDATE_ENGINE_NOTIFY_GOT_GLINFO:
                        Log.d(TAG, "receive gl extensions notify");
                        // A missing extension string is only logged, and the update still starts;
                        // GetSupportedTextureType then returns TFORMAT_COMMON.
                        if (m_strGlExtensions == null || m_strGlExtensions.length() == 0) {
                            Log.d(TAG, "fail to get gl extensions!!!");
                        }

                        LinearLayout ll = (LinearLayout) findViewById(GameApp.getApp()
                                .getUpdateResourceId("R.id.linearLayout2"));
                        if (ll == null) {
                            Log.d(TAG, "error: get layout node");
                        }
                        // The probe view is no longer needed once the extensions are known.
                        ll.removeView(mGlView);
                        mGlView = null;

                        // The first update attempt starts only here, so nothing downloads until
                        // the GL surface has been created.
                        UpdateEngineActivity.this.StartUpdate();
                        break;

                    default:
                        Log.d(TAG, "msg " + msg.what + " not defined!");
                        break;
                }
            }
        };
    }

    /**
     * Reapplies full-screen flags and adds immersive mode on KitKat and later; unlike the flags
     * set in onCreate, these do not hide the navigation bar.
     */
    public Runnable mHideRunnable = new Runnable() {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            int mUIFlag;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mUIFlag = View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                mUIFlag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            Log.d("tortatix", "hide navigation #########################################");
            getWindow().getDecorView().setSystemUiVisibility(mUIFlag);
        }
    };

    @Override
    public void onBackPressed() {
        // With platform exit enabled, the JniProxy exit screen replaces the confirmation dialog.
        if (JniProxy.usePlatformExit) {
            JniProxy.showExitScreen();
        } else {
            if (m_alertDlg == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // These overloads take resource ids, so the dialog loads the exittip, exityes and
                // exitno texts itself.
                builder.setMessage(GameApp.getApp().getUpdateResourceId("R.string.exittip"));
                builder.setPositiveButton(
                        GameApp.getApp().getUpdateResourceId("R.string.exityes"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AsynFileDownloader.ShutDown();
                                JniProxy.release();
                                GameApp.getApp().finish();
                                System.exit(0);
                                dialog.dismiss();
                                m_alertDlg = null;
                            }
                        }
                );

                builder.setNegativeButton(
                        GameApp.getApp().getUpdateResourceId("R.string.exitno"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only forgets the reference; the button click itself
                                // closes the dialog.
                                m_alertDlg = null;
                            }
                        }
                );
                builder.setCancelable(false);
                m_alertDlg = builder.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameApp.onActivityResume(this);
        Log.i(TAG, "onResume called");

        if (GameJNILib.getUseThrdPlatform()) {

        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        Log.i(TAG, "onNewIntent called ");
        if (GameJNILib.getUseThrdPlatform()) {

        }
    }

    @Override
    protected void onPause() {
        m_toOpenFlag = false;
        super.onPause();
        GameApp.onActivityPause(this);
    }

    @Override
    protected void onStart() {
        Log.w("UPDTATE", "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameApp.onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        m_toOpenFlag = false;
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(m_Receiver);
    }

    /**
     * Picks a background image by weight: the array holds running totals, and its last entry is
     * the overall total. Example: [30, 70, 100] draws 0 to 99; a draw of 45 is first below 70 at
     * index 1, so loadingback2.jpg is loaded. If no entry matches, loadingback2.jpg is used; an
     * empty array or a total of 0 or less makes the draw throw. An unreadable asset returns null.
     */
    private Bitmap getBackImage() {
        // 数组为累计权重，最后一项为总权重
        int[] backImageSizeArray = getResources().getIntArray(
                GameApp.getApp().getUpdateResourceId("R.array.backimage"));
        int nTotal = backImageSizeArray[backImageSizeArray.length - 1];
        int nRandom = new Random().nextInt(nTotal);
        String strFileName = null;
        Log.d(TAG, "getBackImage " + nRandom);
        for (int i = 0; i < backImageSizeArray.length; i++) {
            if (nRandom < backImageSizeArray[i]) {
                strFileName = "loadingback" + String.valueOf(i + 1) + ".jpg";
                break;
            }
        }

        Bitmap bitmap;
        try {
            String strOpenName = strFileName == null ? "loadingback2.jpg" : strFileName;
            Log.d("getBackImage", "getBackImage try1");
            InputStream is = getAssets().open(strOpenName);
            Log.d("getBackImage", "getBackImage try2");
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            Log.d("getBackImage", "getBackImage try3");
        } catch (IOException e) {
            Log.d("getBackImage", "getBackImage IOException");
            e.printStackTrace();
            Log.d("getBackImage", "getBackImage null");
            bitmap = null;
        }
        return bitmap;
    }
}
