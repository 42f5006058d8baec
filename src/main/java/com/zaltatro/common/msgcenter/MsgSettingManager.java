/*
 * Manages per-tag push settings. A change is written to the local MsgSettingDao first with sync
 * flag "0". It may then be announced by a "setting_refresh_action" broadcast, and a
 * SyncSettingTask on BackgroundExecutor pushes it to the server. When the server reports status 1,
 * the task saves the row again with flag "1". showNoDisturbDialog reads the "__SYSPUSH:SWITCH__"
 * tag on an io thread; when the status is 1, it offers on the main thread to turn the switch off
 * through the same update path. Callers reach the manager through a lazily created singleton.
 */
package com.zaltatro.common.msgcenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.MsgTagSetting;
import com.zaltatro.common.msgcenter.follow.MsgSettingDao;
import com.zaltatro.common.msgcenter.protocol.MsgSettingProtocol;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MsgSettingManager {

    private static volatile MsgSettingManager instance;

    public static MsgSettingManager getInstance() {
        // The instance is created on the first call and reused afterwards.
        if (instance == null) {
            instance = new MsgSettingManager();
        }
        return instance;
    }

    private MsgSettingManager() {
    }

    /**
     * 更新push设置
     *
     * @param tagStatus 0是关闭
     */
    public boolean updateMsgSetting(String tagName, int tagStatus) {
        // This default path always sends the refresh broadcast.
        return updateMsgSettingWithRefresh(tagName, tagStatus, true);
    }

    /**
     * 更新push设置
     *
     * @param tagStatus 0是关闭
     */
    public boolean updateMsgSettingWithRefresh(String tagName, int tagStatus, boolean refresh) {
        // Only a positive saveSetting result counts as success. A true return means the local
        // write succeeded; the server sync runs later and its outcome is not reported back to the
        // caller.
        if (MsgSettingDao.saveSetting(tagName, tagStatus, "0") > 0) {//更新本地数据库成功
            // The broadcast is skipped when refresh is false, which is how the no-disturb dialog
            // calls this method.
            if (refresh) {
                Intent intent = new Intent();
                intent.setAction("setting_refresh_action");
                BroadcastHelper.sendBroadcast(intent);
            }

            SyncSettingTask task = new SyncSettingTask(tagName, tagStatus);
            BackgroundExecutor.getInstance().execute(task);
            return true;
        }
        return false;
    }

    public void showNoDisturbDialog(final Context context, final String message, final MsgSwitchCallback callback) {
        // All four conditions must hold. Otherwise the method returns without doing anything, and
        // callback is never invoked.
        if (context != null && !TextUtils.isEmpty(message) && UserPrefs.hasValidUser() && DisplayUtils.isAvailable(context)) {
            // The DAO read runs on Schedulers.io(), and the result is delivered on the main
            // thread, where the dialog is built.
            Observable.just("")
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<String, Integer>() {
                        @Override
                        public Integer call(String s) {
                            return MsgSettingDao.getTagStatus("__SYSPUSH:SWITCH__");
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            // A status of 1 shows the dialog. Any other value skips the dialog and
                            // calls callback at once.
                            if (integer == 1){
                                com.zaltatro.common.dialog8.popdialogs.MessageDialog messageDialog = new com.zaltatro.common.dialog8.popdialogs.MessageDialog(context);
                                messageDialog.setTitleVisible(false);
                                messageDialog.setMessage(message);
                                messageDialog.setCanceledOnTouchOutside(true);
                                messageDialog.setPositiveHint("关闭免打扰");
                                messageDialog.setNegativeHint("取消");
                                messageDialog.setOnDialogClickListener(new DialogClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        // The setting update does database work, so it runs on a
                                        // worker thread. callback runs on that thread after the
                                        // local save, not after the server sync.
                                        ThreadUtils.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                MsgSettingManager.this.updateMsgSettingWithRefresh("__SYSPUSH:SWITCH__", 0, false);
                                                if (callback != null) {
                                                    callback.onFinished();
                                                }
                                            }
                                        });
                                    }

                                    // Cancelling the dialog leaves callback uncalled.
                                    @Override
                                    public void onNegativeClick() {

                                    }

                                    @Override
                                    public void onOptionClick(DialogOption dialogOption) {

                                    }
                                });
                                messageDialog.show();
                            } else {
                                if (callback != null) {
                                    callback.onFinished();
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // A failure while reading the status still calls callback.
                            if (callback != null) {
                                callback.onFinished();
                            }
                        }
                    });

        }
    }

    public interface MsgSwitchCallback {
        void onFinished();
    }

    /**
     * Runnable that pushes one tag and status pair to the server. It is a non-static inner class,
     * so it holds a reference to the manager.
     */
    private class SyncSettingTask implements Runnable {

        private String settingKey;
        private int settingValue;

        public SyncSettingTask(String key, int value) {
            settingKey = key;
            settingValue = value;
        }

        @Override
        public void run() {
            syncToServer();
        }

        public void syncToServer() {
            ArrayList<MsgTagSetting> list = new ArrayList<MsgTagSetting>();
            MsgTagSetting sett = new MsgTagSetting();
            sett.tag = settingKey;
            sett.status = settingValue;
            list.add(sett);

            MsgSettingProtocol.SettingsResult result = MsgSettingProtocol.syncTags(list);
            // A null result or any status other than 1 leaves the local row with flag "0".
            if (result != null) {
                if (result.status == 1) {//同步成功,更新本地数据库
                    if (DebugLog.isDebug) {
                        DebugLog.d("msgsetting", "MsgSettingManager - done sync msg setting");
                    }
                    MsgSettingDao.saveSetting(settingKey, settingValue, "1");
                }
            }

        }
    }
}
