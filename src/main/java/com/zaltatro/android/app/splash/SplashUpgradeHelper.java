/*
 * Helpers for splash start-up: a database upgrade check that launches UpdateDBActivity for a
 * result with a type extra, and a reporter for crashes caught during start. needsDbUpgrade picks
 * one of two upgrade types and hands it to startUpdateDbActivity. That method posts the launch to
 * the UI thread, so callers get the answer before the activity starts.
 */
package com.zaltatro.android.app.splash;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.android.app.UpdateDBActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.CrashInfo;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.crash.CrashReporter;
import com.zaltatro.framework.database.DatabaseProvider;

import java.io.File;

public class SplashUpgradeHelper {
    /**
     * Passed as type to startUpdateDbActivity, which maps it to the extra value "insert".
     */
    private static int INSERT_TYPE = 2; // 更新数据

    /**
     * Maps to the extra value "type_v6tov7"; these two constants are the only types that get an
     * extra.
     */
    private static int V6_TO_V7_TYPE = 5; // 数据库v6升级到v7

    /**
     * 判断是否需要升级数据库
     * 
     * @return 是否需要升级数据库
     */
    public static boolean needsDbUpgrade(final Activity activity) {
        // The first check wins: both database files present and a login retry count in 5401..5421
        // choose INSERT_TYPE (5410 qualifies, 5400 does not). Only otherwise is DatabaseProvider
        // asked about migration. The method returns true as soon as a launch is posted, not after
        // the upgrade has run.
        boolean needsUpgrade = false;
        String packageName = activity.getPackageName(); // 包名
        // 新数据库的路径
        String dbPath = "/data/data/" + activity.getPackageName() + "/databases/" + "kugou_music_phone.db";
        String oldOldDbPath = "/data/data/" + packageName + "/databases/ShoujiKugouMusic.db"; // 最老的数据库
        File oldOldDbFile = new LocalFile(oldOldDbPath);
        File dbFile = new LocalFile(dbPath);

        if (oldOldDbFile.exists() && dbFile.exists()
                && UserPrefs.getLoginRetryCount() <= 5421
                && UserPrefs.getLoginRetryCount() > 5400) {
            needsUpgrade = true;
            startUpdateDbActivity(INSERT_TYPE, activity);
        } else if (DatabaseProvider.needsDatabaseMigration()) {
            needsUpgrade = true;
            startUpdateDbActivity(V6_TO_V7_TYPE, activity);
        }

        return needsUpgrade;
    }

    /**
     * Can be called off the UI thread, since the launch goes through runOnUiThread. A type other
     * than the two constants starts the activity with no type extra, and the result returns to the
     * activity's onActivityResult with request code 10011.
     */
    public static void startUpdateDbActivity(final int type, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intentUpdateDB = new Intent();
                intentUpdateDB.setClass(activity, UpdateDBActivity.class);
                if (type == INSERT_TYPE) {
                    intentUpdateDB.putExtra("type", "insert");
                } else if (type == V6_TO_V7_TYPE) {
                    intentUpdateDB.putExtra("type", "type_v6tov7");
                }
                activity.startActivityForResult(intentUpdateDB, 10011);
            }
        });
        return;
    }

    /**
     * 上报start被catch住的值的注意的崩溃
     */
    public static void reportStartCrash(final Throwable throwable, final int crashType, final boolean silent) {
        // Runs on a worker thread; when silent is true, nothing is built or reported.
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                if (!silent) {
                    CrashInfo entity = new CrashInfo();
                    // The CrashInfo gathers time, stack trace, activity name, pid and crash type,
                    // but only the stack trace and the content string are passed to
                    // CrashReporter.report.
                    entity.setTime(DateUtils2.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
                    entity.setStackTrace(StringUtils.getStackTrace(throwable));
                    entity.setActivityName(SplashActivity.class.getName());
                    entity.setPid(String.valueOf(android.os.Process.myPid()));
                    entity.setCrashType(String.valueOf(crashType));
                    entity.setThrowable(throwable);
                    entity.setContent(
                            "<br> 被catch住的值的注意的崩溃，SplashActBooter.sendStartCrash;crashType:" + crashType
                                    + ",SplashActivityName:" + SplashActivity.class.getName() + "<br>");
                    CrashReporter.getInstance(KGCommonApplication.getContext()).report("" + entity.getStackTrace(),
                            entity.getContent(), false);
                }
            }
        });
    }

}
