/*
 * Tracks download, install and status of one companion app's APK for a settings screen.
 * downloadApk or onDownloadButtonClick start a job through ApkDownloader; its listener posts
 * progress to the main thread and hands the finished file to a background thread that copies it
 * into downloadDir and records path and size in SettingPreferences. The shared status field (0
 * idle, 1 downloading, 2 APK ready, 3 failed, 4 installed) decides what a click does, and state
 * values go out as DownloadStateEvent on EventBus. Two receivers, registered in the constructor
 * and dropped in onDestroy, pause or resume on connectivity changes and update status when the
 * package is added or removed.
 */
package com.zaltatro.android.setting.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.base.CommonDialog;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.ApkDownloader;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGTransButton;
import com.zaltatro.android.netmusic.discovery.flow.stat.FlowStatKeys;
import com.zaltatro.android.setting.event.DownloadStateEvent;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.util.click.KtvLoginChecker;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * One instance tracks one package; the receivers registered in the constructor stay registered
 * until onDestroy, so each instance needs a matching onDestroy call.
 */
public class AppDownloadDelegate {
    private static final String TAG = "AppDownloadDelegate";
    /**
     * Shared by every instance: onDownloadCompleted copies finished APKs into this directory and
     * installReceiver deletes downloadDir plus apkFileName after install.
     */
    public static String downloadDir = StoragePaths.settingApkDir;
    public static String tencentApkName = "tencentmobilemanager.apk";
    public static String qqBrowserApkName = "qqbrowser.apk";

    private String packageName = "com.tencent.qqpimsecure";
    private String apkFileName = tencentApkName;
    private String downloadUrl = "http://qqwx.qq.com/s?aid=index&p=1&c=102898&vt=1&pf=0";
    private String jumpUrl = "tcsecure://com.tencent.qqpimsecure/outer_jump?platform_id=com.zaltatro.android&show_channel=102898&dest_view=11206657";
    /**
     * Id returned by ApkDownloader; networkReceiver acts only once it is above zero, and pausing
     * passes it to DownloadManager2.stopJob.
     */
    private long jobId;
    /**
     * Drives the button: 0 idle, 1 downloading, 2 APK ready, 3 failed, 4 installed.
     * checkAppStatus, the listener, both receivers, onDownloadCompleted and onDestroy all write
     * it.
     */
    private int status = 0;
    /**
     * Value sent in DownloadStateEvent: 1 after removal, 2 when install starts, 3 after install, 4
     * on failure; pause and resume events resend the current value with a second argument of 1 or
     * 2.
     */
    private int state;
    private int progress = 0;
    private Context context;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * paused is true while a job is stopped for any reason; networkPaused is true only when
     * connectivity stopped a job the user had not already paused, and only such jobs resume on
     * Wi-Fi.
     */
    private boolean paused;
    private boolean networkPaused;
    private DownloadProgressView progressView;
    /**
     * 1 selects the first app label in titles and statistics; any other value selects the second.
     */
    private int appType;
    /**
     * Lets onDestroy unregister installReceiver only after it was registered.
     */
    private boolean receiverRegistered = false;
    private CommonDialog offlineDialog;

    /**
     * Registers the package and connectivity receivers through BroadcastHelper; the package filter
     * needs the "package" data scheme, because PACKAGE_ADDED and PACKAGE_REMOVED intents carry a
     * package: data URI and would not match a filter without it.
     */
    public AppDownloadDelegate(Context context, String packageName, String apkFileName, String downloadUrl, String jumpUrl, int appType) {
        this.context = context;
        this.packageName = packageName;
        this.apkFileName = apkFileName;
        this.downloadUrl = downloadUrl;
        this.jumpUrl = jumpUrl;
        this.appType = appType;
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
        packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        packageFilter.addDataScheme("package");
        if (!receiverRegistered) {
            BroadcastHelper.registerReceiver(this.installReceiver, packageFilter);
            receiverRegistered = true;
        }

        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        BroadcastHelper.registerReceiver(this.networkReceiver, networkFilter);
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getJumpUrl() {
        return this.jumpUrl;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setApkFileName(String apkFileName) {
        this.apkFileName = apkFileName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns 0 for an empty package name, 3 when installed (setting status 4), 2 when a
     * size-checked APK is on disk (setting status 2), otherwise 1; an exception also yields 1 so
     * callers fall back to downloading. status is left as it was in the 1 case.
     */
    public int checkAppStatus() {
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, "checkAppStatus");
        }
        if (StringUtils.isEmpty(this.packageName)) {
            return 0;
        }

        try {
            if (isAppInstalled(this.context, packageName)) {
                status = 4;
                return 3;
            } else if (hasDownloadedApk()) {
                status = 2;
                return 2;
            } else {
                return 1;
            }
        } catch (Exception e) {
            DebugLog.printException(e);
            return 1;
        }
    }

    public void downloadApk() {
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, "downloadAPK");
        }
        // When offline, the download waits for the dialog to close and then starts only if the
        // device is online by that time.
        if (!UserPrefs.isOnline()) {
            this.showOfflineDialog(new Runnable() {
                public void run() {
                    AppDownloadDelegate.this.startDownload();
                }
            });
            return;
        }
        startDownload();
    }

    /**
     * A call while the dialog is already showing does nothing, so the action given first is the
     * one that runs on dismiss.
     */
    private void showOfflineDialog(final Runnable onDismissAction) {
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, "showOfflineDialog");
        }
        if (this.context == null) {
            return;
        }
        if (this.offlineDialog == null || !this.offlineDialog.isShowing()) {
            this.offlineDialog = new CommonDialog(context);
            this.offlineDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Connectivity is rechecked at dismiss time, so closing the dialog while still
                    // offline drops the action.
                    if (UserPrefs.isOnline() && onDismissAction != null) {
                        onDismissAction.run();
                    }
                }
            });
            if (this.offlineDialog.isShowing()) {
                this.offlineDialog.dismiss();
            }
            this.offlineDialog.show();
        }
    }

    /**
     * Returns quietly when packageName or downloadUrl is empty. Clearing both pause flags means a
     * resume through here also resets the network-paused marker; a throw from ApkDownloader leaves
     * status 3 with no change to the view.
     */
    private void startDownload() {
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, "startDownload");
        }
        if (StringUtils.isEmpty(this.packageName) || StringUtils.isEmpty(this.downloadUrl)) {
            return;
        }

        try {
            this.status = 1;
            this.paused = false;
            this.networkPaused = false;
            ApkDownloadListener downloadListener = new ApkDownloadListener();
            // Each start overwrites jobId, so later stopJob calls target the newest job.
            jobId = ApkDownloader.getInstance().startDownload(1010, apkFileName, "", downloadUrl, downloadListener);
        } catch (Exception e) {
            status = 3;
            DebugLog.printException(e);
        }
    }

    /**
     * UI work from these callbacks is posted to mainHandler, and the file copy on completion is
     * moved to BackgroundExecutor.
     */
    private class ApkDownloadListener implements ApkDownloader.DownloadListener {
        @Override
        public void onStart(final String taskId) {
            if (DebugLog.isDebug) {
                DebugLog.info(TAG, "ApkDownloadListener onStart");
            }
            status = 1;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDownloadBegin();
                }
            });
        }

        @Override
        public void onProgress(final String taskId, final int percent) {
            if (DebugLog.isDebug) {
                DebugLog.info(TAG, "ApkDownloadListener onProgress progress：" + percent);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (DebugLog.isLoggable()) {
                        DebugLog.debug(TAG, "onProgress percent:" + percent);
                    }
                    // Posting keeps every progressView change on the main thread.
                    updateProgress(percent);
                }
            });
        }

        @Override
        public void onStop(String taskId) {
        }

        @Override
        public void onComplete(final String taskId, final String filePath) {
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "onComplete success path:" + filePath);
            }
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The copy into downloadDir runs on BackgroundExecutor because it reads and
                    // writes files.
                    onDownloadCompleted(taskId, filePath);
                }
            });
        }

        @Override
        public void onError(String taskId, int errorCode) {
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "onStateChanged failed");
            }
            // Status 3 sends the next button click through checkAppStatus again.
            status = 3;
            notifyDownloadEnd(null, false);
        }
    }

    /**
     * Shows the downloading title with the last stored progress, which after a resume is the value
     * reached before the pause.
     */
    private void notifyDownloadBegin() {
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, "notifyDownloadBegin");
        }
        if (this.progressView != null) {
            String appName = this.appType == 1 ? "腾讯手机管家" : "QQ浏览器";
            this.progressView.setTitle(String.format(context.getString(R.string.mini_clean_download_tip), appName, this.progress));
            this.progressView.getActionButton().setTextColor(context.getResources().getColor(com.zaltatro.android.remix.R.color.a29));
            this.progressView.getActionButton().setBackground(context.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.a0g));
        }
    }

    /**
     * Also forces status back to 1, so a progress callback keeps pause and resume working. Values
     * 0 to 99 show the downloading title, e.g. 42 formats the tip with the app label and 42; 100
     * or any negative value switches to the completed look.
     */
    public void updateProgress(int progress) {
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, "updateProgress progress:" + progress);
        }
        this.progress = progress;
        this.status = 1;
        if (this.progressView != null) {
            this.progressView.setProgress(this.progress);
            if (progress >= 0 && progress < 100) {
                String appName = this.appType == 1 ? "手机管家" : "QQ浏览器";
                this.progressView.setTitle(String.format(this.context.getString(R.string.mini_clean_download_tip), appName, this.progress));
                this.progressView.getActionButton().setTextColor(context.getResources().getColor(com.zaltatro.android.remix.R.color.a29));
                this.progressView.getActionButton().setBackground(context.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.a0g));
            } else {
                this.progressView.setTitle(context.getString(R.string.mini_clean_complete_tip));
                this.progressView.getActionButton().setTextColor(-1);
                this.progressView.getActionButton().setBackground(context.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.a0i));
            }
        }
    }

    /**
     * Posts to the main thread because both the listener's error path and the background copy call
     * it. Success hands the file to notifyInstallStart; failure posts state 4, shows the error
     * look and, with no network, a toast saying there seems to be no network.
     */
    private void notifyDownloadEnd(final LocalFile apkFile, final boolean success) {
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, "notifyDownloadEnd");
        }
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    AppDownloadDelegate.this.notifyInstallStart(apkFile);
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.info(TAG, "notifyDownloadEnd 下载失败");
                    }
                    state = 4;
                    EventBus.getDefault().post(new DownloadStateEvent(state));
                    if (AppDownloadDelegate.this.progressView != null) {
                        AppDownloadDelegate.this.progressView.setTitle(AppDownloadDelegate.this.context.getString(R.string.mini_clean_error_tip));
                        AppDownloadDelegate.this.progressView.getActionButton().setTextColor(-1);
                        AppDownloadDelegate.this.progressView.getActionButton().setBackground(AppDownloadDelegate.this.context.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.a0h));
                    }
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        ToastUtils.showToast(context, "似乎没有网络哦");
                    }
                }
            }
        });
    }

    /**
     * Shows the install look at 100 percent, posts state 2, launches the installer, then reports a
     * statistics event tagged with the app label.
     */
    private void notifyInstallStart(LocalFile apkFile) {
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "notifyDownloadEnd: start install");
        }
        if (this.progressView != null) {
            this.progressView.setTitle("立即安装");
            this.progressView.getActionButton().setTextColor(-1);
            this.progressView.getActionButton().setBackground(context.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.a0i));
            this.progressView.setProgress(100);
        }
        this.state = 2;
        EventBus.getDefault().post(new DownloadStateEvent(state));
        // LocalFile is passed as a File, the same object the copy step checked for existence.
        installApk((File) apkFile);
        EasyTraceTask task = new EasyTraceTask(FlowStatKeys.flowStatKey);
        task.setSvar1(this.appType == 1 ? "手机管家" : "QQ浏览器");
        StatisticsReporter.report(task);
    }

    public void installApk(File apkFile) {
        startInstall(this.context, apkFile);
    }

    /**
     * A null file is ignored; any exception from DisplayUtils.installApk is logged and swallowed,
     * so callers get no signal when the installer cannot start.
     */
    public static void startInstall(Context context, File file) {
        if (file == null) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "startInstall file:" + file.getAbsolutePath());
        }
        try {
            DisplayUtils.installApk(context, file.getAbsolutePath());
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }

    public void onDestroy() {
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "onDestroy");
        }
        // networkReceiver is unregistered without a guard because the constructor always registers
        // it.
        BroadcastHelper.unregisterReceiver(this.networkReceiver);
        if (this.installReceiver != null && receiverRegistered) {
            BroadcastHelper.unregisterReceiver(this.installReceiver);
            receiverRegistered = false;
        }
        // Status 0 makes the next click reread the app status through checkAppStatus.
        this.status = 0;
    }

    /**
     * Reacts only while a job id exists and status is 1. Loss of network and a non-Wi-Fi
     * connection both stop the job; only a Wi-Fi connection resumes, and only a job that
     * connectivity stopped.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (DebugLog.isDebug) {
                DebugLog.info(TAG, "networkReceiver onReceive");
            }
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()) && jobId > 0 && status == 1) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    if (DebugLog.isDebug) {
                        DebugLog.log("app_download:网络断开");
                    }
                    DownloadManager2.stopJob(jobId);
                    if (DebugLog.isDebug) {
                        DebugLog.log("networkReceiver:继续下载 mJobId:" + jobId);
                    }
                    if (progressView != null) {
                        progressView.setTitle(AppDownloadDelegate.this.context.getString(R.string.mini_clean_stop_tip, progress));
                    }
                    EventBus.getDefault().post(new DownloadStateEvent(state, 1));
                    // Marks a network pause only if the user had not paused first; e.g. a user
                    // pause followed by a disconnect leaves networkPaused false, so Wi-Fi will not
                    // restart that job.
                    networkPaused = networkPaused || !paused;
                    paused = true;
                } else if (NetworkUtils.isWifiConnected(context)) {
                    if (networkPaused) {
                        // startDownload clears networkPaused, so the next disconnect is judged
                        // afresh.
                        startDownload();
                        EventBus.getDefault().post(new DownloadStateEvent(state, 2));
                        paused = false;
                    }
                } else {
                    // A connection that is up but not Wi-Fi, such as mobile data, gets the same
                    // stop and pause handling as a disconnect.
                    DownloadManager2.stopJob(jobId);
                    if (DebugLog.isDebug) {
                        DebugLog.log("networkReceiver:继续下载2 mJobId:" + jobId);
                    }
                    if (progressView != null) {
                        progressView.setTitle(AppDownloadDelegate.this.context.getString(R.string.mini_clean_stop_tip, progress));
                    }
                    EventBus.getDefault().post(new DownloadStateEvent(state, 1));
                    networkPaused = networkPaused || !paused;
                    paused = true;
                }
            }

        }
    };

    /**
     * Clicks within 500 ms of the last are dropped. status 1 toggles pause and resume, 2 installs
     * the recorded APK or downloads again when it fails the size check, 4 tells the view the flow
     * is finished, and any other value rereads the app status and downloads only when that returns
     * 1.
     */
    public void onDownloadButtonClick() {
        if (KtvLoginChecker.isFastClick(500)) return;
        if (status == 1) {
            if (!paused) {
                ToastUtils.showToast(context, "暂停下载...");
                // Without a job id the toast still shows, but nothing is stopped and paused stays
                // false.
                if (jobId > 0) {
                    DownloadManager2.stopJob(jobId);
                    if (progressView != null) {
                        progressView.setTitle(context.getString(R.string.mini_clean_stop_tip, progress));
                    }
                    EventBus.getDefault().post(new DownloadStateEvent(state, 1));
                    paused = true;
                }
            } else {
                ToastUtils.showToast(context, "继续下载...");
                startDownload();
                EventBus.getDefault().post(new DownloadStateEvent(state, 2));
                paused = false;
            }
        } else if (status == 2) {
            File file = getApkFile();
            if (file != null) {
                this.installApk(file);
            } else {
                this.downloadApk();
            }
        } else if (status == 4) {
            if (progressView != null) {
                progressView.onFinished();
            }
        } else {
            // checkAppStatus may set status to 2 or 4 here, so a click that finds the app
            // installed or an APK on disk only updates status and the next click acts on it; e.g.
            // after an error with no app and no APK it returns 1 and a download starts.
            int appStatus = checkAppStatus();
            if (appStatus == 1) {
                this.downloadApk();
            }
        }
    }

    public void setProgressView(DownloadProgressView progressView) {
        this.progressView = progressView;
    }

    /**
     * Copies the downloader's file into downloadDir under the same name, replacing an earlier
     * copy, then records the destination path with the source file's length. getApkFile later
     * requires the copy's length to match that. The source is deleted only after the copy exists;
     * any exception reports a failed download.
     */
    private void onDownloadCompleted(String taskId, String filePath) {
        try {
            File saveFile = new File(filePath);
            long apkFileSize = saveFile.length();
            String destPath = downloadDir + saveFile.getName();
            if (DebugLog.isDebug) {
                DebugLog.info(TAG, "onDownloadCompleted destPath:" + destPath);
            }
            File downloadDirFile = new LocalFile(downloadDir);
            if (!downloadDirFile.exists() || !downloadDirFile.isDirectory()) {
                downloadDirFile.mkdirs();
            }
            if (FileUtils2.isFileExists(destPath)) {
                FileUtils2.deleteFile(destPath);
            }
            FileUtils2.copyFile(filePath, destPath);
            LocalFile destLocalFile = new LocalFile(destPath);
            if (destLocalFile.exists()) {
                status = 2;
                saveApkFileInfo(destPath, apkFileSize);
                notifyDownloadEnd(destLocalFile, true);
                if (saveFile.exists()) {
                    saveFile.delete();
                }
            }
        } catch (Exception e) {
            DebugLog.printException(e);
            notifyDownloadEnd(null, false);
        }
    }

    /**
     * Both values are keyed by getSavedPackageName, which getApkFile uses too so the lookup finds
     * them.
     */
    public void saveApkFileInfo(String apkFilePath, long apkFileSize) {
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, "saveApkFileInfo ApkFilePath：" + apkFilePath + ",apkFileSize:" + apkFileSize);
        }
        SettingPreferences.getInstance().setDownloadApkPath(getSavedPackageName(), apkFilePath);
        SettingPreferences.getInstance().setDownloadApkSize(getSavedPackageName(), apkFileSize);
    }

    /**
     * Returns the recorded APK only when it exists, the stored size is above zero and the file
     * length equals it; e.g. a stored size of 0 or a changed length gives null, which makes a
     * status-2 click download again.
     */
    public File getApkFile() {
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, "getApkFile");
        }
        String apkFilePath = SettingPreferences.getInstance().getDownloadApkPath(getSavedPackageName());
        long apkFileSize = SettingPreferences.getInstance().getDownloadApkSize(getSavedPackageName());
        if (apkFilePath != null) {
            LocalFile localFile = new LocalFile(apkFilePath);
            if (localFile.exists() && apkFileSize > 0 && localFile.length() == apkFileSize) {
                return localFile;
            }
        }
        return null;
    }

    // The default package is stored under an empty key.
    private String getSavedPackageName() {
        return "com.tencent.qqpimsecure".equals(this.packageName) ? "" : this.packageName;
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed; that or
     * any other exception gives false, as does a null context.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                return true;
            }
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        return false;
    }

    private boolean hasDownloadedApk() {
        return getApkFile() != null;
    }

    /**
     * Acts only on broadcasts naming this instance's package. Install sets status 4 and state 3,
     * resets progress, shows the open look and deletes the APK; removal sets status 0 and state 1
     * and shows the default look without touching the saved APK records.
     */
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (DebugLog.isDebug) {
                DebugLog.info(TAG, "mOnSuccessReceiver onReceive");
            }
            if (intent == null) {
                return;
            }

            if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
                String dataString = intent.getDataString();
                // Requires at least one character after the eight-character prefix, else there is
                // no name to compare.
                if (dataString == null || dataString.length() <= 8) {
                    return;
                }
                // Strip the "package:" prefix.
                String packageName = dataString.substring(8);
                if (DebugLog.isDebug) {
                    DebugLog.info(TAG, "mOnSuccessReceiver packageName:" + packageName + ",dataString:" + dataString);
                }
                if (!packageName.equals(AppDownloadDelegate.this.packageName)) {
                    return;
                }
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "AppDownload install success");
                }
                status = 4;
                state = 3;
                progress = 0;
                EventBus.getDefault().post(new DownloadStateEvent(state));
                if (progressView != null) {
                    progressView.setTitle(AppDownloadDelegate.this.context.getString(R.string.mini_clean_open_tip));
                    progressView.setDescription(String.format(AppDownloadDelegate.this.context.getString(com.zaltatro.android.remix.R.string.cga), appType == 1 ? "腾讯手机管家" : "QQ浏览器"));
                    progressView.setProgress(progress);
                    progressView.getActionButton().setTextColor(AppDownloadDelegate.this.context.getResources().getColor(com.zaltatro.android.remix.R.color.a29));
                    progressView.getActionButton().setBackground(AppDownloadDelegate.this.context.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.a0g));
                }
                // This path is built from apkFileName, while the copy step named its file after
                // the downloaded file.
                LocalFile localFile = new LocalFile(downloadDir + apkFileName);
                if (localFile.exists()) {
                    FileUtils2.deleteFile(localFile);
                }
            } else if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {
                String dataString = intent.getDataString();
                if (dataString == null || dataString.length() <= 8) {
                    return;
                }
                // Strip the "package:" prefix.
                String packageName = dataString.substring(8);
                if (DebugLog.isDebug) {
                    DebugLog.info(TAG, "mOnSuccessReceiver packageName:" + packageName + ",dataString:" + dataString);
                }
                if (!packageName.equals(AppDownloadDelegate.this.packageName)) {
                    return;
                }
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "AppDownload remove success");
                }
                status = 0;
                state = 1;
                progress = 0;
                EventBus.getDefault().post(new DownloadStateEvent(state));
                if (progressView != null) {
                    progressView.setTitle(AppDownloadDelegate.this.context.getString(R.string.mini_clean_def_tip));
                    progressView.setDescription(String.format(AppDownloadDelegate.this.context.getString(com.zaltatro.android.remix.R.string.cg_), appType == 1 ? "腾讯手机管家" : "QQ浏览器"));
                    progressView.setProgress(progress);
                    progressView.getActionButton().setTextColor(AppDownloadDelegate.this.context.getResources().getColor(com.zaltatro.android.remix.R.color.a29));
                    progressView.getActionButton().setBackground(AppDownloadDelegate.this.context.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.a0g));
                }
            }

        }
    };

    /**
     * Receives every title, progress, description and button-style change from this class;
     * onFinished is called when the button is clicked with status 4.
     */
    public interface DownloadProgressView {
        void setTitle(String str);

        void setProgress(int i);

        void onFinished();

        KGTransButton getActionButton();

        void setDescription(String str);
    }


}
