/*
 * Runs an update check and reacts to its result. shouldUpdate either starts performUpdate through
 * the base class or ends the flow at once, and the server reply is handled on the main thread. A
 * reply with a newer version reaches promptUpdate, which hands it to
 * UpdateManager.showUpdateDialog when it has content. Every outcome handled here calls
 * settingCallback.onComplete once when a callback is set, and clears FlagKeys.UPDATE_PROMPT_SHOWN
 * unless the dialog path was taken, where the flag is set.
 */
package com.zaltatro.android.update;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.android.setting.util.SettingCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FlagKeys;
import com.zaltatro.common.utils.FlagStore;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AutoUpdateChecker extends BaseUpdateCondition {
    protected Activity activity;
    protected SettingCallback settingCallback;

    public AutoUpdateChecker(Activity activity, SettingCallback callback) {
        this.activity = activity;
        this.settingCallback = callback;
    }

    @Override
    public boolean shouldUpdate() {
        // False means the base blocked the check under its x86 rule, so no reply will come and the
        // flow is closed here.
        boolean isOK = super.shouldUpdate();
        if (!isOK) {
            finishCheck();
        }
        return isOK;
    }

    @Override
    public void performUpdate() {
        // Network work runs on the io scheduler, and results come back on the main thread because
        // handling them may show a dialog.
        UpdateChecker.checkUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onResult((CheckUpdateEntity) o);
                    }

                    public void onResult(CheckUpdateEntity entity) {

                        if (DebugLog.isDebug && entity != null) {
                            DebugLog.info("KGUpdate-AutoCheck", entity.toString());
                        }

                        // Only status 1 counts as a usable reply; null or any other status is
                        // treated like a failed request.
                        if (entity != null && entity.getStatus() == 1) {
                            handleUpdateInfo(entity);
                        } else {
                            onCheckFailed();
                        }

                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onError((Throwable) o);
                    }

                    public void onError(Throwable e) {
                        onCheckFailed();
                    }
                });
    }

    protected void handleUpdateInfo(CheckUpdateEntity entity) {
        //先判断版本
        int curVersionCode = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        // E.g. a server version of 121 against an installed 120 prompts; 120 or lower ends the
        // check.
        if (entity.getData().getVersion() > curVersionCode) {
            promptUpdate(entity);
        } else {
            finishCheck();
        }
    }

    protected void finishCheck() {
        if (settingCallback != null) {
            settingCallback.onComplete();
        }
        FlagStore.put(FlagKeys.UPDATE_PROMPT_SHOWN, false);
    }

    protected void onCheckFailed() {
        // This does the same steps as finishCheck here; SilentUpdateChecker overrides only this
        // one, to add a toast.
        if (settingCallback != null) {
            settingCallback.onComplete();
        }
        FlagStore.put(FlagKeys.UPDATE_PROMPT_SHOWN, false);
    }

    protected void promptUpdate(CheckUpdateEntity entity) {
        if (settingCallback != null && !TextUtils.isEmpty(entity.getData().getContent())) {
            settingCallback.onComplete();
        }

        if (TextUtils.isEmpty(entity.getData().getContent())) {
            FlagStore.put(FlagKeys.UPDATE_PROMPT_SHOWN, false);
            finishCheck();
        } else {
            UpdateManager.getInstance().showUpdateDialog(activity, entity, true);
            FlagStore.put(FlagKeys.UPDATE_PROMPT_SHOWN, true);
        }
    }
}
