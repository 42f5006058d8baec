/*
 * Supplies the system NotificationManager and, when both the device and the app's target SDK are
 * at least API 26 (O), registers a low-importance channel "TencentAdNetCH1" with sound, vibration
 * and lights turned off. applyChannelId points a Notification.Builder at that same channel under
 * the same two version checks. The channel must be registered through getNotificationManager
 * before a notification built with that channel id is posted.
 */
package com.qq.e.comm.plugin.e;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class NotificationChannelUtil {

  static {
    SdkLoadIndicator_55.trigger();
  }

  /**
   * Returns null when the context is null or the service lookup yields null, so callers must
   * null-check before use.
   */
  public static NotificationManager getNotificationManager(Context context) {
    if (context == null) {
      return null;
    }
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager == null) {
      return null;
    }
    // Both the device API level and the app's targetSdkVersion must be O or higher; channels only
    // exist from O.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      ApplicationInfo info = context.getApplicationInfo();
      if (info != null) {
        if (info.targetSdkVersion >= Build.VERSION_CODES.O) {
          int importance = NotificationManager.IMPORTANCE_LOW;
          NotificationChannel channel = new NotificationChannel("TencentAdNetCH1", "TencentAdNetCH1", importance);
          // Passing null sound and attributes makes the channel silent.
          channel.setSound(null, null);
          channel.enableVibration(false);
          channel.enableLights(false);
          notificationManager.createNotificationChannel(channel);
        }
      }
    }
    return notificationManager;
  }

  public static void applyChannelId(Context context, Notification.Builder builder) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        && builder != null
        && context != null
        && context.getApplicationInfo() != null) {
      // Uses the same target check as getNotificationManager, so the builder only gets a channel
      // id when that channel would have been created.
      if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
        builder.setChannelId("TencentAdNetCH1");
      }
    }
  }
}
