package com.zaltatro.fanxing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.zaltatro.common.utils.ToastUtils;

/**
 * Asks the user of a live page to let the app's notifications through (so that live starts of
 * followed stars reach them): the dialog opens the system's notification settings for a result
 * (request 1000; the main screen hands it back as FxOpenPushGiftEvent), and once notifications are
 * on the user is thanked.
 */
public class PushOpenHelper {
    public static final int REQUEST_OPEN_PUSH = 1000;

    /** Shows the dialog once per run over the page's activity; host is the page that asked. */
    public static void openPushDialog(Fragment fragment, Object host) {
        final Activity activity = fragment == null ? null : fragment.getActivity();
        if (activity == null || activity.isFinishing() || PushState.dialogShown) {
            return;
        }
        PushState.dialogShown = true;
        new AlertDialog.Builder(activity)
                .setMessage("开启推送通知，关注的主播开播时第一时间提醒你")
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(notificationSettings(activity), REQUEST_OPEN_PUSH);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Notifications were turned on from the dialog. */
    public static void openPushGift(Fragment fragment) {
        if (fragment != null && fragment.getActivity() != null) {
            ToastUtils.show(fragment.getActivity(), "推送通知已开启");
        }
    }

    private static Intent notificationSettings(Activity activity) {
        if (Build.VERSION.SDK_INT >= 26) {
            return new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
    }
}
