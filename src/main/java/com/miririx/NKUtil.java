/*
 * Static helpers used by the SDK. NetworkGRPCRequest runs work on a new thread behind a progress
 * dialog. getPayCallbackUrl appends the platform ID to a fixed base address. getRandomString
 * builds alphanumeric strings. showAlertDialog posts a non-cancelable OK alert to the UI thread,
 * so the background gRPC tasks can call it.
 */
package com.miririx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.Random;

public class NKUtil {
  /**
   * Needs the UI thread because it shows the dialog directly. The runnable runs on a new thread
   * and the dialog is dismissed once it returns; if the runnable throws, dismiss is never reached.
   */
  public static void NetworkGRPCRequest(Activity mActivity, final Runnable runnable) {
    final ProgressDialog dialog = new ProgressDialog(mActivity);
    dialog.show();
    new Thread(new Runnable() {
      @Override
      public void run() {
        runnable.run();
        dialog.dismiss(); // posts itself to the dialog's own thread
      }
    }).start();
  }

  public static String getPayCallbackUrl(int platformID) {
    // For example, platform ID 7 gives the base address followed by "7".
    return "http://pay.gamestudio.example/callback/" + platformID;
  }

  public static String getRandomString(int length) {
    String sourceString = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";
    StringBuilder stringBuilder = new StringBuilder();
    Random random = new Random();
    while (stringBuilder.length() < length) {
      // nextFloat is in [0, 1), so the index falls in 0..61 of the 62-character pool; 0.5 gives
      // index 31. A length of zero or less returns an empty string.
      stringBuilder.append(sourceString.charAt((int) (random.nextFloat() * sourceString.length())));
    }
    return stringBuilder.toString();
  }

  // alert感知全局dialog
  public static void showAlertDialog(final Activity activity, final String title, final String body) {
    // Going through runOnUiThread lets background threads, such as the AsyncTask retry loops,
    // raise this alert.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(body);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Do nothing
          }
        });
        // Back cannot dismiss the dialog, and the key listener consumes the search key, so the OK
        // button closes it.
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_SEARCH;//键盘码
          }
        });
        builder.create();
        builder.show();
      }
    });
  }
}
