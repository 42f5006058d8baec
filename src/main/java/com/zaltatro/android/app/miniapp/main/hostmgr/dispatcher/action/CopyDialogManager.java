/*
 * Decides whether a mini-app collect or copy action may go ahead, and reports the result through
 * DialogCallback.onConfirm or onCancel. A process-wide singleton holds the one local dialog.
 * checkAndShow checks for a session and the open-API type, which is skipped for "copy", then a
 * seven-day remembered prompt kept per user, mini app and type. After that it asks the user: for
 * "copy" it sends command 100010 to the mini-app channel, which is the id CopyCommandHandler shows
 * its dialog for; for other types it shows a local CollectDialog. checkAndShowSong uses a
 * per-mini-app counter instead of the timestamp.
 */
package com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.action;

import android.content.Context;
import android.os.Message;

import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.main.process.MessageCallback;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.android.app.miniapp.widget.CollectDialog;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.ConfigManager;
import com.zaltatro.common.utils.DebugLog;

public class CopyDialogManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CopyDialogManager instance;
    /**
     * The one locally shown dialog; showDialog dismisses the previous one before creating a new
     * one.
     */
    private CollectDialog dialog;

    private CopyDialogManager() {
    }

    public static CopyDialogManager getInstance() {
        if (instance == null) {
            synchronized (CopyDialogManager.class) {
                if (instance == null) {
                    instance = new CopyDialogManager();
                }
            }
        }
        return instance;
    }

    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * 检查是否显示复制弹窗
     * @param type 弹窗类型
     * @param isRemember 近期已提示过时，为 true 则直接确认，否则取消
     */
    public void checkAndShow(Context context, String type, boolean isRemember, DialogCallback callback) {
        if (callback == null) {
            return;
        }

        // Without a valid session every type is cancelled.
        if (!MiniAppManager.getInstance().hasValidSession()) {
            callback.onCancel();
            return;
        }

        // Open-API mini apps confirm every non-"copy" type at once; "copy" always goes on to the
        // remembered check.
        if (!"copy".equals(type)) {
            if(MiniAppUtil.isOpenApiType()){
                callback.onConfirm();
                return;
            }
        }

        String pid = MiniAppManager.getInstance().getAppSession().getState().getCurrentPid();
        // Within seven days of a prompt where the box was ticked, no dialog appears and isRemember
        // alone decides the outcome.
        if (isShownRecently(pid, type)) {
            if (isRemember) {
                callback.onConfirm();
            } else {
                callback.onCancel();
            }
            return;
        }

        if ("copy".equals(type)) {
            showCopyConfirm(pid, type, callback);
        } else {
            showDialog(context,pid, type, callback);
        }
    }

    /**
     * Open-API mini apps confirm straight away. Otherwise a remembered call within the limit
     * confirms and adds one to the counter, a call within the limit without isRemember cancels,
     * and a call past the limit shows the dialog.
     */
    public void checkAndShowSong(Context context,String type, boolean isRemember, DialogCallback callback) {
        if (callback == null) {
            return;
        }

        if (!MiniAppManager.getInstance().hasValidSession()) {
            callback.onCancel();
            return;
        }
        
        if(MiniAppUtil.isOpenApiType()){
            callback.onConfirm();
            return;
        }


        String pid = MiniAppManager.getInstance().getAppSession().getState().getCurrentPid();
        if (isWithinLimit(pid)) {
            if(isRemember){
                MiniAppUtil.setCollectCount(pid,MiniAppUtil.getCollectCount(pid) + 1);
                callback.onConfirm();
            } else {
                callback.onCancel();
            }
        } else {
            showDialog(context,pid,type, callback);
        }
    }


    /**
     * Example: a confirmed "song" dialog sets the count to 1. Remembered calls at counts 1 through
     * 15 pass and raise it to 16, which gives 15 automatic confirms. At 16 the check fails and the
     * dialog appears again.
     */
    private boolean isWithinLimit(String pid) {
        return MiniAppUtil.getCollectFlag(pid) && MiniAppUtil.getCollectCount(pid) <= 15;
    }

    private boolean isShownRecently(String pid, String type) {
        long uid = UserPrefs.getValidUserId();

        if (DebugLog.isDebug) {
            DebugLog.log("kg_miniapp", "checkShow: pid=" + pid + ",type=" + type + ",userID=" + uid);
        }

        // The store is per mini app and the key includes user, mini app and type, so each
        // combination is remembered separately.
        long lastCollectTime = ConfigManager.of("sp_collect_name_" + pid).getLong("last_time_" + uid + "_" + pid + "_" + type);
        long now = System.currentTimeMillis();
        // The window is 604,800,000 ms, which is seven days. abs also counts a stored time up to
        // seven days in the future as recent.
        return Math.abs(now - lastCollectTime) < 7 * 24 * 60 * 60 * 1000L;
    }

    private void markShown(String pid, String type) {
        long uid = UserPrefs.getValidUserId();
        
        if (DebugLog.isDebug) {
            DebugLog.log("kg_miniapp", "setShow: pid=" + pid + ",type=" + type + ",userID=" + uid);
        }
        
        ConfigManager.of("sp_collect_name_" + pid).putLong("last_time_" + uid + "_" + pid + "_" + type, System.currentTimeMillis());
    }

    private void showCopyConfirm(String pid, String type, DialogCallback callback) {
        MessageBuilder builder = MessageBuilder.obtain(100010).put("copy_dialog_params_type", type);
        MiniAppMessageSender.send(builder.setCallback(new MessageCallback() {
            @Override
            public boolean handleMessage(Message message) {
                // The agree flag is honoured on both answers, so ticking the box and cancelling
                // also silences the prompt for seven days; later calls then follow isRemember.
                boolean isChecked = message.getData().getBoolean("copy_dialog_params_check", false);

                if (message.what == 1) {
                    if (isChecked) {
                        markShown(pid, type);
                    }

                    if (callback != null) {
                        callback.onConfirm();
                    }
                } else {

                    if (isChecked) {
                        markShown(pid, type);
                    }

                    if (callback != null) {
                        callback.onCancel();
                    }

                }
                return true;
            }
        }).build());


    }

    private void showDialog(Context context,String pid,String type, DialogCallback callback) {
        if (DebugLog.isDebug) {
            DebugLog.log("kg_miniapp", "showDialog: pid=" + pid + ",type=" + type);
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new CollectDialog(context);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setTitleVisible(false);
        dialog.setTitleByType(type);
        dialog.setContentByType(type);
        dialog.updateConfirmHint(type);

        // For "song" the dialog's container is hidden.
        if("song".equals(type)){
            dialog.setContainerVisible(false);
        }

        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // The listeners read the dialog field, so they use whichever dialog is current
                // when the button is clicked.
                boolean isChecked = dialog.isAgreed();

                if (DebugLog.isDebug) {
                    DebugLog.log("kg_miniapp", "onPositiveClick: checked=" + isChecked);
                }


                if (isChecked) {
                    markShown(pid, type);
                }

                // Confirming a "song" dialog opens the counter window that isWithinLimit checks,
                // starting the count at 1.
                if("song".equals(type)){
                    MiniAppUtil.setCollectFlag(pid, true);
                    MiniAppUtil.setCollectCount(pid, 1);
                }

                if (callback != null) {
                    callback.onConfirm();
                }

                dialog = null;
            }

            @Override
            public void onNegativeClick() {
                // Cancelling with the box ticked still records the prompt, just as in
                // showCopyConfirm.
                if (dialog.isAgreed()) {
                    markShown(pid, type);
                }

                if (callback != null) {
                    callback.onCancel();
                }

                dialog = null;
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });

        dialog.show();
    }
}
