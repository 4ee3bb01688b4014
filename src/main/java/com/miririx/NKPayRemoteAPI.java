/*
 * createOrder copies payment fields, device identifiers from NKDeviceUtil and SDK identifiers from
 * NKBaseSDK into a PayProto.Order and hands it to CreateOrderTask. The task shows a non-cancelable
 * progress dialog, then calls buildOrder on a background thread over a new plaintext gRPC channel,
 * trying up to three times. Back on the UI thread it dismisses the dialog and passes the reply to
 * the callback; the reply is null after three failures. Last, it shuts the channel down.
 */
package com.miririx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.miririx.nano.PayGrpc;
import com.miririx.nano.PayProto;

import io.grpc.ManagedChannel;
import io.grpc.okhttp.OkHttpChannelBuilder;

import java.util.concurrent.TimeUnit;

public class NKPayRemoteAPI {

  public interface CreateOrderCallback {
    void createOrderReply(PayProto.OrderReply reply);
  }

  public static void createOrder(Activity activity, String owner, String buyler, String mode, NKPayInfo info, CreateOrderCallback callback) {
    PayProto.Order order = new PayProto.Order();
    order.uUID = owner; // uUID
    order.productID = info.getProductId(); // 商品ID
    order.productName = info.getProductName(); // 商品名称
    order.mODE = mode;
    order.userName = buyler;// this is buyler name
    // The amount is divided as a float: 1234 becomes "12.34" and 600 becomes "6.0".
    order.amount = String.valueOf(info.getAmount()/100f);
    order.zoneID = NKBaseSDK.getInstance().getLineID();
    order.extra = info.getExtra();
    order.deviceType = NKDeviceUtil.getInstance().getDeviceModel();
    order.channel = String.valueOf(NKBaseSDK.getInstance().getPlatformID());
    order.gameID = NKBaseSDK.getInstance().getGameID();
    order.iMEI = NKDeviceUtil.getInstance().getImei();
    order.iPv4 = NKDeviceUtil.getInstance().getIPv4();
    order.iPv6 = NKDeviceUtil.getInstance().getIPv6();
    order.mAC = NKDeviceUtil.getInstance().getMacAddress();
    order.oS = "android";
    try {
      // If starting the task throws, the exception is logged and the restart alert is shown;
      // nothing is passed to the caller.
      new CreateOrderTask(activity, callback).execute(order);
    } catch (Exception ex) {
      NKLog.gRPC.e(ex);
      NKUtil.showAlertDialog(activity, "错误","未知错误，请重启游戏进程");
    }

  }

  // runs without a timeout and without blocking the application thread.
  public static class CreateOrderTask extends AsyncTask<PayProto.Order, Void, PayProto.OrderReply> {
    private Activity mActivity;
    private CreateOrderCallback mCallback;
    private ProgressDialog dialog;
    /**
     * Replaced on every attempt and shut down in onPostExecute.
     */
    private ManagedChannel managedChannel;
    private PayGrpc.PayBlockingStub payStub;
    public CreateOrderTask(Activity activity, CreateOrderCallback callback) {
      mActivity = activity;
      mCallback = callback;
      dialog = new ProgressDialog(activity);
    }

    @Override
    protected void onPreExecute() {
      dialog.setMessage("工作中，请稍候...");
      dialog.setCancelable(false);
      dialog.show();
    }

    @Override
    protected PayProto.OrderReply doInBackground(PayProto.Order... order) {
      int count = 0;
      // Tries up to three times with no delay between tries. Each try shuts down the previous
      // channel and builds a new one, so a failed connection is never reused. After the third
      // failure the alert is posted through runOnUiThread and null is returned.
      while (count < 3) {
        try {
          if (managedChannel != null) managedChannel.shutdown();
          managedChannel = OkHttpChannelBuilder.forAddress(NKConfig.getInstatnce().getPayHost(), NKConfig.getInstatnce().getPayPort()).usePlaintext(true).build();
          payStub = PayGrpc.newBlockingStub(managedChannel);
          return payStub.buildOrder(order[0]);
        } catch (Exception ex) {
          NKLog.gRPC.e(ex);
          if (++count == 3) {
            NKUtil.showAlertDialog(mActivity, "错误","未知错误，请重启游戏进程");
          }
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(PayProto.OrderReply orderReply) {
      if (dialog.isShowing()) dialog.dismiss();
      // Runs on the UI thread; the callback has to handle a null reply.
      mCallback.createOrderReply(orderReply);
      // Waits at most one second for the channel to terminate. On interrupt, the thread's
      // interrupt flag is set again so the interruption is not lost.
      try {
        // 关闭任务
        managedChannel.shutdown().awaitTermination(1, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }
}
