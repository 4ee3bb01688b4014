/*
 * Sends a login request to the platform login service over gRPC. The request holds the uuid, token
 * and a DeviceInfo built from NKDeviceUtil and NKBaseSDK, with latitude and longitude added when a
 * last known location exists. One static channel and stub serve every entry point. init creates
 * them. The blocking loginConvert overload uses them on the calling thread. The callback overload
 * runs LoginConvertTask, which rebuilds the shared channel and stub on each attempt and shuts the
 * channel down when it finishes. So the blocking overload needs a successful init after any task
 * run.
 */
package com.miririx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;

import com.miririx.nano.PayGrpc;
import com.miririx.nano.PlatformLoginGrpc;
import com.miririx.nano.PlatformProto;

import io.grpc.ManagedChannel;
import io.grpc.okhttp.OkHttpChannelBuilder;

import java.util.concurrent.TimeUnit;

public class NKPlatformRemoteAPI {
  /**
   * Created on first call; the channel and stub are static, so every instance shares the same
   * pair.
   */
  public static NKPlatformRemoteAPI instance = null;
  private static PlatformLoginGrpc.PlatformLoginBlockingStub platformStub;
  private static ManagedChannel managedChannel;

  public static NKPlatformRemoteAPI getIntance() {
    if (instance == null) {
      instance = new NKPlatformRemoteAPI();
    }
    return instance;
  }

  // create the platform channel and stub
  public boolean init() {
    try {
      // Builds a plaintext channel to the configured platform host and port. If building throws,
      // the error is logged and false is returned.
      NKPlatformRemoteAPI.managedChannel = OkHttpChannelBuilder.forAddress(NKConfig.getInstatnce().getPlatformHost(), NKConfig.getInstatnce().getPlatformPort()).usePlaintext(true).build();
      NKPlatformRemoteAPI.platformStub = PlatformLoginGrpc.newBlockingStub(NKPlatformRemoteAPI.managedChannel);
      return true;
    } catch (Exception ex) {
      NKLog.gRPC.e(ex);
      return false;
    }
  }

  /**
   * Blocking variant: logs in on the calling thread with the stub from init, with no dialog and no
   * retry. Any exception, including a null stub when init has not run, is logged and gives null.
   */
  public PlatformProto.LoginReply loginConvert(String uuid, String token) {
    // grpc connect
    try {
      PlatformProto.LoginRequest request = new PlatformProto.LoginRequest();
      request.uUID = uuid;
      request.token = token;
      request.deviceInfo = new PlatformProto.DeviceInfo();
      request.deviceInfo.deviceType = NKDeviceUtil.getInstance().getDeviceModel();
      request.deviceInfo.channel = String.valueOf(NKBaseSDK.getInstance().getPlatformID());
      request.deviceInfo.gameID = NKBaseSDK.getInstance().getGameID();
      request.deviceInfo.iMEI = NKDeviceUtil.getInstance().getImei();
      request.deviceInfo.iPv4 = NKDeviceUtil.getInstance().getIPv4();
      request.deviceInfo.iPv6 = NKDeviceUtil.getInstance().getIPv6();
      request.deviceInfo.mAC = NKDeviceUtil.getInstance().getMacAddress();
      // Latitude and longitude are set only when a last known location exists; otherwise they are
      // left unset.
      Location loc = NKDeviceUtil.getInstance().getLocation();
      if (loc != null) {
        request.deviceInfo.latitude = String.valueOf(loc.getLatitude());
        request.deviceInfo.longitude = String.valueOf(loc.getLongitude());
      }
      request.deviceInfo.oS = "android";
      return NKPlatformRemoteAPI.platformStub.login(request);
    } catch (Exception ex) {
      NKLog.gRPC.e(ex);
      return null;
    }
  }

  /**
   * Asynchronous variant: builds the same request as the blocking overload and hands it to
   * LoginConvertTask. The reply reaches the callback on the UI thread.
   */
  public void loginConvert(Activity activity, String uuid, String token, LoginConvertCallback callback) {
    // grpc connect
    PlatformProto.LoginRequest request = new PlatformProto.LoginRequest();
    request.uUID = uuid;
    request.token = token;
    request.deviceInfo = new PlatformProto.DeviceInfo();
    request.deviceInfo.deviceType = NKDeviceUtil.getInstance().getDeviceModel();
    request.deviceInfo.channel = String.valueOf(NKBaseSDK.getInstance().getPlatformID());
    request.deviceInfo.gameID = NKBaseSDK.getInstance().getGameID();
    request.deviceInfo.iMEI = NKDeviceUtil.getInstance().getImei();
    request.deviceInfo.iPv4 = NKDeviceUtil.getInstance().getIPv4();
    request.deviceInfo.iPv6 = NKDeviceUtil.getInstance().getIPv6();
    request.deviceInfo.mAC = NKDeviceUtil.getInstance().getMacAddress();
    Location loc = NKDeviceUtil.getInstance().getLocation();
    if (loc != null) {
      request.deviceInfo.latitude = String.valueOf(loc.getLatitude());
      request.deviceInfo.longitude = String.valueOf(loc.getLongitude());
    }
    request.deviceInfo.oS = "android";
    // execute
    try {
      // If starting the task throws, the exception is logged and the restart alert is shown.
      new LoginConvertTask(activity, callback).execute(request);
    } catch (Exception ex) {
      NKLog.gRPC.e(ex);
      NKUtil.showAlertDialog(activity, "错误","未知错误，请重启游戏进程");
    }
  }

  public interface LoginConvertCallback {
    void loginConvert(PlatformProto.LoginReply reply);
  }

  // runs without a timeout and without blocking the application thread.
  public static class LoginConvertTask extends AsyncTask<PlatformProto.LoginRequest, Void, PlatformProto.LoginReply> {
    LoginConvertCallback mCallback;
    private Activity mActivity;
    private ProgressDialog dialog;
    private PayGrpc.PayBlockingStub payStub;

    public LoginConvertTask(Activity activity, LoginConvertCallback callback) {
      mActivity = activity;
      mCallback = callback;
      dialog = new ProgressDialog(activity);
    }

    @Override
    protected void onPreExecute() {
      dialog.setMessage("登录中，请稍候...");
      dialog.setCancelable(false);
      dialog.show();
    }

    @Override
    protected PlatformProto.LoginReply doInBackground(PlatformProto.LoginRequest... request) {
      int count = 0;
      // Tries up to three times. The first try starts at once and later tries sleep 3000 ms first,
      // so waiting adds at most 6 seconds before null is returned. An interrupted sleep is caught
      // below and counts as a failed try.
      while (count < 3) {
        try {
          NKLog.gRPC.d("count" + count);
          if (count > 0) {
            Thread.sleep(3000);//等待较长时间
          }
          // Replaces the shared static channel and stub, so the blocking overload also uses
          // whatever this builds.
          if (NKPlatformRemoteAPI.managedChannel != null) NKPlatformRemoteAPI.managedChannel.shutdown();
          NKPlatformRemoteAPI.managedChannel = OkHttpChannelBuilder.forAddress(NKConfig.getInstatnce().getPlatformHost(), NKConfig.getInstatnce().getPlatformPort()).usePlaintext(true).build();
          NKPlatformRemoteAPI.platformStub = PlatformLoginGrpc.newBlockingStub(NKPlatformRemoteAPI.managedChannel);
          return NKPlatformRemoteAPI.platformStub.login(request[0]);
        } catch (Exception ex) {
          NKLog.gRPC.e(ex);
          if (++count == 3) {
            // Posted to the UI thread by showAlertDialog, so it can be called from this background
            // thread.
            NKUtil.showAlertDialog(mActivity, "错误","未知错误，请重启游戏进程");
          }
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(PlatformProto.LoginReply reply) {
      if (dialog.isShowing()) dialog.dismiss();
      // The reply is null after three failed tries.
      mCallback.loginConvert(reply);
      // Shuts down the shared channel for up to one second after the callback has run. On
      // interrupt, the thread's interrupt flag is set again.
      try {
        // 关闭长连接
        NKPlatformRemoteAPI.managedChannel.shutdown().awaitTermination(1, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }
}
