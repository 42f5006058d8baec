/*
 * Shows the update dialog and tracks installs across launches. showUpdateDialog always shows a
 * forced update, but shows a non-forced one only when the last recorded pop date falls on a
 * different local day, as judged by isSameDay. Both paths build the same UpdateDialog for an APK
 * saved under the external storage root and set FlagKeys.UPDATE_PROMPT_SHOWN. recordInstall stores
 * the APK hash and version code in the kg_update_info config. reportUpgradeLaunch reports an
 * upgrade-launch event once the running version equals the stored one, then clears the record.
 */
package com.zaltatro.android.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.zaltatro.android.app.dialog.confirmdialog.UpdateDialog;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.FlagKeys;
import com.zaltatro.common.utils.FlagStore;
import com.zaltatro.common.utils.ConfigManager;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.TimeZone;

public class UpdateManager {
    private static volatile UpdateManager instance;
    private UpdateResponse response = null;

    /**
     * This is double-checked locking: the volatile field makes the second null check see a fully
     * built instance, so only one UpdateManager is created across threads.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }


    public void showUpdateDialog(Activity activity, final CheckUpdateEntity entity, boolean isShowDialog) {
        BaseDialog mUpdateDialog = null;
        if (entity.getData().getIsforce() == 1) {
            String mDownloadPath = StoragePaths.externalRoot + "/DCIM/mixes/";
            // The directory for mFilePath is created before the dialog is given that path.
            FileUtils2.createDirs(mDownloadPath, 0);
            String mFilePath = mDownloadPath + "Mixes.apk";
            // The mode argument is always 2 in this branch and always 1 in the next, since that
            // branch runs only when isforce is not 1.
            mUpdateDialog = new UpdateDialog(activity, entity.getData().getTitle(), entity.getData().getHash(),
                    entity.getData().getUrl(), mFilePath, entity.getData().getContent(),
                    (entity.getData().getIsforce() == 1 ? 2 : 1), false,
                    null, null, false, 0, entity.getData().getVersion());
            mUpdateDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    UserPrefs.setKey10084Enabled(true);
                }
            });
            mUpdateDialog.showDialog();
            FlagStore.put(FlagKeys.UPDATE_PROMPT_SHOWN, true);
        } else if (shouldShowDialog()) {
            String mDownloadPath = StoragePaths.externalRoot + "/DCIM/mixes/";
            FileUtils2.createDirs(mDownloadPath, 0);
            String mFilePath = mDownloadPath + "Mixes.apk";
            mUpdateDialog = new UpdateDialog(activity, entity.getData().getTitle(), entity.getData().getHash(),
                    entity.getData().getUrl(), mFilePath, entity.getData().getContent(),
                    (entity.getData().getIsforce() == 1 ? 2 : 1), false,
                    null, null, false, 0, entity.getData().getVersion());
            mUpdateDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    UserPrefs.setKey10084Enabled(true);
                }
            });
            mUpdateDialog.showDialog();
            FlagStore.put(FlagKeys.UPDATE_PROMPT_SHOWN, true);
        }
    }

    public static boolean isSameDay(long current, long old, TimeZone timeZone) {
        // E.g. in UTC, old 172,799,000 and current 172,801,000 differ by only 2,000 ms but have
        // day indices 1 and 2, so they are not the same day; the interval test rejects pairs a day
        // or more apart before the indices are compared.
        long interval = current - old;
        // 86400000L is one day in milliseconds
        return interval < 86400000L && interval > -86400000L &&
                getDayIndex(current, timeZone) == getDayIndex(old, timeZone);
    }

    private static long getDayIndex(long time, TimeZone timeZone) {
        // Adding the zone's offset shifts the time to local time before whole days are counted;
        // e.g. with an offset of 28,800,000 ms, a time of 57,600,000 ms becomes 86,400,000 and
        // gives index 1.
        return (time + timeZone.getOffset(time)) / 86400000L;
    }

    private boolean shouldShowDialog() {
        long date_last_pop = SettingPreferences.getInstance().getDialogUpdatePopDate();
        return !isSameDay(date_last_pop, System.currentTimeMillis(), TimeZone.getDefault());
    }


    /**
     * 开始安装，记录信息
     */
    public void recordInstall(String apkHash, int versionCode) {
        ConfigManager.of("kg_update_info")
                .putString("apk_hash", apkHash);

        ConfigManager.of("kg_update_info")
                .putInt("version_code", versionCode);

        if (DebugLog.isDebug) {
            DebugLog.debug("kgUpdateManager", "点击安装记录信息：apkhash=" + apkHash + ", versionCode=" + String.valueOf(versionCode));
        }
    }

    /**
     * 升级后启动
     */
    public void reportUpgradeLaunch(Context context) {
        String apkHash = ConfigManager.of("kg_update_info")
                .getString("apk_hash", "");
        int version = ConfigManager.of("kg_update_info")
                .getInt("version_code", -1);
        int versionCode = DisplayUtils.getVersionCode(context);
        // E.g. recordInstall with version 120, followed by a launch where getVersionCode returns
        // 120, reports; a launch still on 119 only logs and keeps the record for a later launch.
        if (!TextUtils.isEmpty(apkHash) && version != -1 && versionCode == version) {
            StatisticsEvent numberOfPlayedEvent = new StatisticsEvent(context, EasyTraceKeys.UPGRADE_LAUNCH);
            numberOfPlayedEvent.setSvar1(apkHash);
            numberOfPlayedEvent.setIvar1(String.valueOf(version));
            StatisticsReporter.report(numberOfPlayedEvent);

            // Resetting to the empty hash and -1 makes the condition above fail on later launches,
            // so the event is reported once per recorded install.
            ConfigManager.of("kg_update_info")
                    .putString("apk_hash", "");

            ConfigManager.of("kg_update_info")
                    .putInt("version_code", -1);
            if (DebugLog.isDebug) {
                DebugLog.debug("kgUpdateManager", "升级后启动: apkHash=" + apkHash + ",versionCode=" + version);
            }
        } else {
            if (DebugLog.isDebug) {
                DebugLog.debug("kgUpdateManager", "非升级后启动, apkHash=" + apkHash + ",versionCode=" + version + ",currentVersionCode=" + versionCode);
            }
        }
    }
}
