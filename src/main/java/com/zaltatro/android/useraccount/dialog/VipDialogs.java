/*
 * Static helpers that show the VIP notice dialog and the VIP download dialog, choosing texts and
 * button actions from UserPrefs.getVipType. Both test the types in the same order: 65530 first,
 * then the receive-VIP flag from EnvManager (which sends a broadcast and shows nothing), then 0,
 * then 3 or 4. For types 65530 and 0, the buttons lead to the login screen. Each dialog is created
 * on the parent activity when the given activity has one.
 */
package com.zaltatro.android.useraccount.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zaltatro.android.app.dialog.confirm.CommonDialog;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.common.utils.DownloadUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * VIP相关的Dialog
 */
public class VipDialogs {

    /**
     * 展示VIP的提示框
     * @param activity  某个Activity
     * @param message   提示信息，为空时按VIP状态使用默认信息
     */
    public static void showVipDialog(final Activity activity, String message) {
        String defaultMessage = activity.getString(R.string.messagedialog_vipmessage1);
        String btn_text = activity.getString(R.string.dialog_ok);
        // The VIP type picks the message only when none is passed in; with a message given, the
        // receive-VIP check is skipped and a dialog path is always taken.
        if (message == null || "".equals(message)) {
            // Because type 65530 is tested first, the receive-VIP flag is never consulted for it.
            if (UserPrefs.getVipType() == 65530) {
                message = activity.getString(R.string.messagedialog_vipmessage4);
                btn_text = activity.getString(R.string.common_dialog_login);
            } else if (EnvManager.getIsReceiveVIP()) {
                // 如果是来自领取VIP服务，则不弹窗
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.receive_vip_service"));
                return;
            } else if (UserPrefs.getVipType() == 0) {
                message = activity.getString(R.string.messagedialog_vipmessage2);
                btn_text = activity.getString(R.string.dialog_ok);
            } else if (UserPrefs.getVipType() == 3 || UserPrefs.getVipType() == 4) {
                message = activity.getString(R.string.messagedialog_vipmessage3);
                btn_text = activity.getString(R.string.dialog_ok);
            } else {
                // Other types get messagedialog_vipmessage1.
                message = defaultMessage;
            }
        }
        // An activity hosted inside another passes its parent as the dialog context.
        CommonDialog dialog = new CommonDialog(activity.getParent() == null
                ? activity : activity.getParent());
        dialog.setTitleText(activity.getString(R.string.common_alert_title));
        dialog.setMessageText(message);
        dialog.setPositiveButtonVisible(false);
        dialog.setNegativeButtonText(activity.getString(R.string.commond_cancle));
        // For types 65530 and 0, the positive button is set to open the login fragment, but this
        // branch never calls show: it records a trace event and starts the login screen for a
        // result instead.
        if (UserPrefs.getVipType() == 65530 || UserPrefs.getVipType() == 0) {
            final String login_btn_text = activity.getString(R.string.common_dialog_login);
            dialog.setPositiveButtonVisible(true);
            dialog.setPositiveButtonText(login_btn_text);
            dialog.setOnPositiveClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                        // 点击统计失败不影响点击处理
                    }
                    KGSystemUtil.startLoginFragment(activity, false, "下载");
                }
            });
            BackgroundServiceUtil.trace(new EasyTraceTask(activity, EasyTraceEvent.VIP_DIALOG_LOGIN));
            KGSystemUtil.startLoginForResult(activity, "下载");
        } else {
            // Any other type gets an OK negative button, and this is the only path here that shows
            // the dialog.
            dialog.setNegativeButtonText(activity.getString(R.string.dialog_ok));
            dialog.show();
        }
    }

    public static void showVipDownloadDialog(final Activity activity, String message, final DownloadUtils.Callback callback) {
        // Negative button label: login for 65530, cancel for 0, 3 and 4, OK for any other type;
        // the message is used as passed, with no default.
        String btn_text = activity.getString(R.string.dialog_ok);
        if (UserPrefs.getVipType() == 65530) {
            btn_text = activity.getString(R.string.common_dialog_login);
        } else if (EnvManager.getIsReceiveVIP()) {
            // 如果是来自领取VIP服务，则不弹窗
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.receive_vip_service"));
            return;
        } else if (UserPrefs.getVipType() == 0) {
            btn_text = activity.getString(R.string.commond_cancle);
        } else if (UserPrefs.getVipType() == 3 || UserPrefs.getVipType() == 4) {
            btn_text = activity.getString(R.string.commond_cancle);
        }
        CommonDialog dialog = new CommonDialog(activity.getParent() == null
                ? activity : activity.getParent());
        dialog.setTitleText(activity.getString(R.string.common_alert_title));
        dialog.setMessageText(message);
        dialog.setNegativeButtonText(btn_text);
        dialog.setPositiveButtonVisible(true);
        dialog.setPositiveButtonText(activity.getString(R.string.dialog_download_other));
        dialog.setOnPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // 点击统计失败不影响点击处理
                }
                // callback is used only here, at click time, so it must not be null when the user
                // taps.
                callback.onDownloadOther();
            }
        });
        // Only types 65530 and 0 get a negative listener, which opens the login fragment; for
        // other types no listener is set here.
        if (UserPrefs.getVipType() == 65530
                || UserPrefs.getVipType() == 0) {
            dialog.setOnNegativeClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                        // 点击统计失败不影响点击处理
                    }
                    KGSystemUtil.startLoginFragment(activity, false, "下载");
                }
            });
        }
        dialog.show();
    }
}
