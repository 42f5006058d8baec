/*
 * Downloads, caches and installs a companion short-video APK, and shows a floating
 * download/install window over the current activity. A single lazily created instance holds the
 * state every caller shares: the current job, the download-state code, the window, the attach and
 * pause flags and the host page. Activities attach and detach as they come and go.
 * onDownloadClick, tryAutoDownload or quietDownload start a DownloadManager2 job when no APK file
 * exists, and the inner DownloadCallback passes progress and state changes to the window and to
 * registered listeners. launchSystemInstall hands the cached file to the system installer and
 * waits for the matching package-added broadcast.
 */
package com.zaltatro.fanxing.shortvideo.download;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.view.View;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.DownloadListenerHolder;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.SecretAccess;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.fanxing.base.ConfigManager;
import com.zaltatro.fanxing.core.common.utils.FxToastUtils;
import com.zaltatro.fanxing.shortvideo.ShortVideoManager;
import com.zaltatro.fanxing.shortvideo.event.DkAppInstallSuccess;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.util.FanxingUtils;
import com.zaltatro.fanxing.util.HostConfig;
import com.zaltatro.fanxing.util.FxLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理类
 */
public class DkDownloadManager {

    /**
     * Volatile so that the double-checked locking in getInstance never lets another thread see a
     * partly constructed instance.
     */
    private static volatile DkDownloadManager instance;

    /**
     * 当前下载状态：-1 未开始，1 开始下载，2 下载中，3 已下载，4 失败或停止
     */
    private int downloadState = -1;

    /**
     * Job returned by the last startDownload; resume and cancelDownload act on its id, and
     * startDownload inspects it to avoid a duplicate job for the same URL.
     */
    private KGDownloadJob downloadJob;

    /**
     * Kept so the previous callback can be unregistered before a replacement is registered,
     * leaving at most one callback from this manager to update state.
     */
    private DownloadCallback downloadCallback;

    /**
     * 下载完成后，弹出的安装view
     */
    private DownloadFloatWindow installView;

    /**
     * 是否启用downloadView
     */
    private boolean attachEnabled = false;

    /**
     * DownloadView是否暂停显示
     */
    private boolean paused = true;

    /**
     * 所在页面
     */
    private int hostPage = 0;

    private int displayMode = 1;

    /**
     * 来源
     */
    private int downloadSource = 4;

    /**
     * 本地配置存储的key
     */
    private final String apkPathKey = "save_dk_app_apk_path";

    /**
     * Written with the file size when a download succeeds; not read in this class.
     */
    private final String apkSizeKey = "save_dk_app_apk_size";

    /**
     * Read by getSavedSource and written on success only when the job's source is positive.
     */
    private final String apkSourceKey = "save_dk_app_apk_source";

    private final String silentStateKey = "save_dk_app_silent_download_state";

    /**
     * Guards the receiver so it is registered at most once and unregistered only when it is
     * actually registered.
     */
    private boolean receiverRegistered;

    /**
     * 从哪里拉起了安装页
     */
    private int installFrom;

    /**
     * Decimal string set by setPullupId, sent with analytics events and passed to each new
     * DownloadFloatWindow; null until setPullupId or clearPullupId is first called.
     */
    private String pullupId;

    /**
     * 记忆最后一次的attach Activity的hashCode
     */
    private int hostHashCode;

    /**
     * 获取当前DK下载来源：默认值为11，没有安装包时返回-1
     *
     * @return 下载来源
     */
    public int getSavedSource() {
        // The stored source counts only while the APK file exists: a present file with nothing
        // stored gives 11, and no file gives -1 whatever is stored.
        if (getApkFile() != null) {
            return ConfigManager.getInstance().getInt(apkSourceKey, 11);
        }
        return -1;
    }

    private DkDownloadManager() {
        // Created here so addListener, removeListener and the callback's loops never meet a null
        // list.
        listeners = new ArrayList<>();
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the second
     * check inside the lock stops two threads from both creating an instance.
     */
    public static DkDownloadManager getInstance() {
        if (instance == null) {
            synchronized (DkDownloadManager.class) {
                if (instance == null) {
                    instance = new DkDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 进入到满足条件的Activity中
     *
     * @param activity
     * @param hostPage
     */
    public void attachView(Activity activity, int hostPage) {
        // Nothing is attached to a null, finishing or background activity, so the window only
        // appears over what the user sees.
        if (activity == null || activity.isFinishing() || !isTopActivity(activity)) {
            return;
        }
        // The previous page is kept so a change of page can be detected below.
        int lastHostPage = this.hostPage;
        //记忆宿主页面
        this.hostPage = hostPage;
        if (attachEnabled) {
            //宿主页面或Activity变化时，先释放旧的view
            if (!paused && (hostPage != lastHostPage || hostHashCode != activity.hashCode())) {
                // Dismisses and nulls the window so showDkView builds a new one from the new
                // hostPage and pullupId instead of reusing one bound to the old host.
                releaseDkView();
            }
            FxLog.d("DkDownloadManager", "checkAttachView mHostHashCode = " + hostHashCode + "  activity.hashCode() = " + activity.hashCode());
            // Recording the hash lets detachView release the window only for the activity that
            // currently owns it.
            hostHashCode = activity.hashCode();
            // Passes the mapped pullup type rather than the raw page, without forcing; for example
            // hostPage 4 reaches show as 15.
            showDkView(activity, false, mapPullupType(hostPage));
        }
    }

    /**
     * 是否为当前Activity
     *
     * @param activity
     * @return false表示不是当前Activity
     */
    private boolean isTopActivity(Activity activity) {
        // Only the single most recent task is requested, since only its top activity is compared.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = SecretAccess.getRunningTasks(1);
        if (runningTaskInfos != null && runningTaskInfos.get(0) != null &&
                runningTaskInfos.get(0).topActivity != null && activity != null && activity.getClass() != null) {
            // Compares class names, so any instance of the same Activity class counts as the top
            // one.
            return runningTaskInfos.get(0).topActivity.getClassName().equals(activity.getClass().getName());
        }

        // When task information cannot be read, the activity is treated as the top one and
        // attaching goes ahead.
        return true;
    }

    /**
     * Sets paused even when no window exists, which stops attachView from releasing again until
     * something calls setPaused(false).
     */
    public void releaseDkView() {
        if (installView != null) {
            installView.dismiss();
            installView = null;
        }
        paused = true;
    }

    /**
     * DownloadView是否暂停显示
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * 目的：绑定和释放宿主，避免内存泄露
     *
     * @param activity
     */
    public void detachView(Activity activity) {
        // Only the activity that last showed the window may release it; an older activity
        // finishing after a newer one attached leaves the window in place.
        if (activity != null && hostHashCode == activity.hashCode()) {
            releaseDkView();
        }
    }

    public void onDownloadClick(Activity activity, int hostPage) {
        if (isActivityInvalid(activity)) {
            return;
        }
        // Storage permission is required before either the cached file or a new download is used.
        if (!KGPermission.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            FxToastUtils.show(activity, "读写手机存储权限没有开启，请到系统设置开启权限", 1);
            return;
        }
        File file = getApkFile();
        if (file != null) {
            // An existing file means the download finished, so the state becomes 3 even if no
            // download ran in this process.
            downloadState = 3;
            // With no visible window the install window is shown forcibly; if one is already
            // showing, only a toast is shown.
            if (installView == null || !installView.isShowing()) {
                //保存当前HostCode
                hostHashCode = activity.hashCode();
                showDkView(activity, true, hostPage);
            } else {
                ToastUtils.show(activity, R.string.fx_sv_dk_app_downloaded);
            }
        } else {
            if (!UserPrefs.isOnline()) {
                FanxingUtils.showOfflineTip(activity);
                return;
            }
            // The toast does not stop the call below; startDownload itself returns early when the
            // same URL is still downloading.
            if (getDownloadState() == 2) {
                ToastUtils.show(activity, R.string.fx_sv_dk_app_downloading);
            }
            startDownload(hostPage);

            //保存当前HostCode
            hostHashCode = activity.hashCode();
            // Unlike attachView, this passes the raw hostPage to the window, not the mapped pullup
            // type.
            showDkView(activity, false, hostPage);
        }
    }

    /**
     * 检查全局设置和缓存，自动下载，返回值：true开始下载了 false没开始下载
     *
     * @param hostPage
     * @return
     */
    public boolean tryAutoDownload(int hostPage) {
        // Returns true once startDownload has been called, not when the job was created; a failure
        // inside it leaves state 4 but still returns true.
        if (!KGPermission.hasPermissions(KGCommonApplication.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return false;
        }
        // Auto download needs the app not installed, both ShortVideoManager switches on and Wi-Fi
        // connected.
        if (!isDkInstalled() && ShortVideoManager.getInstance().isDkEnabled() && ShortVideoManager.getInstance().isAutoDownloadEnabled()
                && NetworkUtils.isWifiConnected(KGCommonApplication.getContext())) {
            //检查本地缓存文件
            File file = getApkFile();
            if (file == null) {
                startDownload(hostPage);
                return true;
            }
        }
        return false;
    }

    /**
     * 静默下载APK
     *
     * @param hostPage
     */
    public void quietDownload(int hostPage) {
        // Unlike tryAutoDownload, there are no permission, feature-switch or network checks here.
        if (!isDkInstalled()) { //如果已经安装，则跳过
            //检查本地缓存文件
            File file = getApkFile();
            if (file == null) {
                startDownload(hostPage);
            }
        }
    }

    public static boolean isDkInstalled() {
        Intent launchIntent = null;
        try {
            // A launch intent exists only when the package is installed with a launcher entry; any
            // exception counts as not installed.
            launchIntent = KGCommonApplication.getContext().getPackageManager().getLaunchIntentForPackage("com.zaltatro.shortvideoapp");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return launchIntent != null;
    }

    /** Goes on with the app's download where it was stopped. */
    public void resume() {
        KGDownloadJob job = downloadJob;
        if (job != null) {
            DownloadManager2.resumeJob(job.getJobId());
        }
    }

    public void cancelDownload() {
        // No-op when no job was started in this process.
        KGDownloadJob job = downloadJob;
        if (job != null) {
            DownloadManager2.stopJob(job.getJobId());
        }
    }

    /**
     * 开始静默下载
     */
    private void startDownload(int hostPage) {
        try {
            // Same key and fallback as getApkFile, so both derive the same MD5 file name from the
            // same URL.
            String apkUrl = ConfigManager.getInstance().getString("save_dk_app_apk_download_url", "https://download.example/shortvideo.apk");
            // Avoids duplicate jobs: a job still downloading the same URL is left alone, while one
            // with a different URL only loses its old callback before a new job starts.
            if (downloadJob != null) {
                KGDownloadingInfo loaderTask = DownloadManager2.getDownloadingInfo(downloadJob.getJobId());
                if (loaderTask != null && loaderTask.getState() == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
                    //相同地址正在下载当中
                    if (apkUrl.equalsIgnoreCase(loaderTask.getUrl())) {
                        return;
                    } else {
                        //url 不一致，则移除旧的回调，重新加入新的任务
                        unregisterDownloadCallback();
                    }
                }
            }
            // State 1 is set before the job exists; any exception below turns it into 4.
            downloadState = 1;
            KGFile file = new KGFile();
            file.setUrl(apkUrl);
            file.setFileType(16);
            file.setExtName("apk");
            // Naming the file by the URL's MD5 lets getApkFile find it again by recomputing the
            // hash; once the configured URL changes, older files are no longer found.
            String fileName = Md5Utils.getMd5(apkUrl);
            file.setFileName(fileName);
            File dir = new LocalFile(HostConfig.shortVideoApkDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Must match the path getApkFile builds, or a finished download would never be
            // recognised.
            String fullPath = HostConfig.shortVideoApkDir + file.getFileName() + file.getExtension();
            //在这里删除老文件
            File f = new LocalFile(fullPath);
            if (f.exists()) {
                FileUtils2.deleteFile(f);
            }
            int source = hostPage;
            // The old callback goes before the new one is made, so the previous job's events stop
            // changing this manager's state.
            unregisterDownloadCallback();
            downloadCallback = new DownloadCallback(fullPath, source);
            FileHolder fileHolder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_FANXING.getType(), FileHolderType.FILE_HOLDER_TYPE_FANXING.getName());
            // The callback is registered before the job is requested, so it is in place when the
            // job starts reporting.
            DownloadManager2.registerListener(FileHolderType.FILE_HOLDER_TYPE_FANXING.getType(),
                    downloadCallback, true);
            DownloadManager2.setDownloadDir(FileHolderType.FILE_HOLDER_TYPE_FANXING.getType(), HostConfig.shortVideoApkDir);
            downloadJob = DownloadManager2.download(file, fileHolder, true, true);
        } catch (Exception e) {
            downloadState = 4;
            e.printStackTrace();
        }
    }

    /**
     * Leaves the field set; startDownload overwrites it with the next callback.
     */
    private void unregisterDownloadCallback() {
        if (downloadCallback != null) {
            DownloadManager2.unregisterListener(FileHolderType.FILE_HOLDER_TYPE_FANXING.getType(), downloadCallback);
        }
    }

    /**
     * The window is created once and reused: its constructor takes the stored hostPage and
     * pullupId, while the hostPage argument goes to show, where attachView passes a mapped type,
     * e.g. 4 gives 15.
     */
    private void showDkView(Activity activity, boolean forceShow, int hostPage) {
        if (isActivityInvalid(activity)) {
            return;
        }
        if (installView == null) {
            installView = new DownloadFloatWindow(this.hostPage, this.pullupId);
        }
        // The decor view anchors the window to the whole activity window.
        View targetView = activity.getWindow().getDecorView();
        installView.show(activity, targetView, forceShow, hostPage);
    }

    private boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing();
    }

    /**
     * Only existence is checked; a read failure or missing file yields null, which every caller
     * treats as no APK.
     */
    public File getApkFile() {
        String apkUrl = ConfigManager.getInstance().getString("save_dk_app_apk_download_url", "https://download.example/shortvideo.apk");
        try {
            String fileName = Md5Utils.getMd5(apkUrl);
            String apkPath = HostConfig.shortVideoApkDir + fileName + ".apk";
            File localFile = new LocalFile(apkPath);
            if (localFile.exists()) {
                return localFile;
            }
        } catch (Exception e) {
            // 读取失败时视为没有安装包
        }
        return null;
    }

    /**
     * 获取当前下载状态
     *
     * @return 当前下载状态
     */
    public int getDownloadState() {
        return downloadState;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setAttachEnabled(boolean attachEnabled) {
        this.attachEnabled = attachEnabled;
    }

    public boolean isAttachEnabled() {
        return attachEnabled;
    }

    public int getHostPage() {
        return hostPage;
    }

    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getDataString();
                FxLog.d("DkDownloadManager", "FxAppDownload install success :" + packageName);
                // 去掉 "package:" 前缀后比较包名
                if (packageName != null && packageName.length() > 8 && packageName.substring(8).equals("com.zaltatro.shortvideoapp")) {
                    //安装成功以后先暂停播放
                    PlaybackServiceUtil.pause(29);
                    // Dismisses without clearing the field; attachEnabled set to false below keeps
                    // attachView from showing it again.
                    if (installView != null) {
                        installView.dismiss();
                    }
                    //通知安装成功
                    EventBus.getDefault().post(new DkAppInstallSuccess());
                    UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx3_short_video_dk_install_scucess", "", pullupId, "");
                    //禁用浮层
                    attachEnabled = false;
                    //注销安装广播
                    unregisterInstallReceiver();
                    UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_install_success", "", "" + installFrom, "" + installFrom);
                }
            }
        }
    };

    private void registerInstallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: data URI, so a filter without this scheme
        // would not match them.
        intentFilter.addDataScheme("package");
        if (!receiverRegistered) {
            BroadcastHelper.registerReceiver(installReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    private void unregisterInstallReceiver() {
        if (receiverRegistered) {
            BroadcastHelper.unregisterReceiver(installReceiver);
            receiverRegistered = false;
        }
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDownloadSource(int downloadSource) {
        this.downloadSource = downloadSource;
    }

    public int getDownloadSource() {
        return downloadSource;
    }

    /**
     * Does nothing without a cached file; the source is recorded for the success event and the
     * receiver is registered before the installer opens so the broadcast is not missed.
     */
    public void launchSystemInstall(int source) {
        File apkFile = getApkFile();
        if (apkFile == null) return;
        installFrom = source;
        registerInstallReceiver();
        DisplayUtils.installApk(KGCommonApplication.getContext(), apkFile.getAbsolutePath());
        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx3_short_video_dk_pullup_sys_install_page", "", "" + pullupId, "");
    }

    /**
     * Cleared after success or failure, so a listener must add itself again for a later download;
     * a stop leaves it in place.
     */
    private List<DkDownloadListener> listeners;

    public void addListener(DkDownloadListener listener) {
        // The contains check keeps one entry per listener, so repeated adds still yield one
        // callback per event.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(DkDownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Inner class so it can update the manager's state; each instance carries the path and source
     * of the job that created it.
     */
    class DownloadCallback extends DownloadListenerHolder.DownloadListener2 {

        String apkPath;

        int source;

        public DownloadCallback(String apkPath, int source) {
            this.apkPath = apkPath;
            this.source = source;
        }

        @Override
        public void onProgressChanged(long taskId, KGDownloadingInfo info) throws RemoteException {
            if (info != null) {
                downloadState = 2;
                // The multiplication uses a long before dividing, avoiding int overflow; e.g.
                // 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
                int percent = (int) (info.getDownloadedSize() * 100L / info.getFileSize());
                int p = percent;
                if (installView != null) {
                    installView.updateProgress(p);
                }
                for (DkDownloadListener listener : listeners) {
                    if (listener != null)
                        listener.onProgress(taskId, p);
                }
                FxLog.d("DkDownloadManager", "download " + info.getDownloadedSize());
            }
        }

        @Override
        public void onStateChanged(long taskId, KGDownloadingInfo info, int errorCode) throws RemoteException {
            if (info != null) {
                // Listeners see every raw state first; on success or failure the list is cleared
                // right after.
                for (DkDownloadListener listener : listeners) {
                    if (listener != null)
                        listener.onStateChanged2(taskId, info.getState(), errorCode);
                }
                if (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                    FxLog.d("DkDownloadManager", "onStateChanged success");
                    //获取安装包成功
                    UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_quietdownload_success", "", "" + source, "" + source);
                    downloadState = 3;
                    // Size and path are stored only once the file is complete.
                    ConfigManager.getInstance().putLong(apkSizeKey, info.getFileSize());
                    ConfigManager.getInstance().putString(apkPathKey, apkPath);
                    if (installView != null) {
                        installView.showWidthAnimation(source);
                    }
                    // A source of zero or less keeps the previously stored value, so
                    // getSavedSource falls back to that or to 11.
                    if (source > 0)
                        ConfigManager.getInstance().putInt(apkSourceKey, source);
                    UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx3_short_video_dk_selience_download_success", "", pullupId, "");
                    // After success the callback and listeners are dropped, so nothing from this
                    // job reaches them again.
                    unregisterDownloadCallback();
                    if (listeners != null) {
                        listeners.clear();
                    }
                } else if (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED) {
                    FxLog.d("DkDownloadManager", "onStateChanged failed");
                    // Reports both the job's source and the stored source, which is -1 while no
                    // file exists.
                    UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_quietdownload_fail", "", "" + source, "" + getSavedSource());
                    downloadState = 4;
                    // attachEnabled is cleared only inside this branch, so with no window a
                    // failure leaves the floating view enabled.
                    if (installView != null) {
                        installView.showFailToast();
                        releaseDkView();
                        attachEnabled = false;
                    }

                    unregisterDownloadCallback();
                    if (listeners != null) {
                        listeners.clear();
                    }
                } else if (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_STOP) {
                    // Unlike failure, a stop sends no analytics and keeps the listeners.
                    downloadState = 4;
                    if (installView != null) {
                        installView.showFailToast();
                        releaseDkView();
                        attachEnabled = false;
                    }
                    unregisterDownloadCallback();
                }
            }
        }
    }

    /**
     * onProgress receives whole percent values computed from downloaded and total size;
     * onStateChanged2 receives every state the engine reports.
     */
    public interface DkDownloadListener {
        void onProgress(long taskId, int progress);

        void onStateChanged2(long taskId, DownloadState state, int errorCode);
    }

    public void setPullupId(int displayMode) {
        // Stores the int's decimal string, e.g. 3 becomes "3"; the displayMode field is left
        // unchanged.
        this.pullupId = "" + displayMode;
    }

    public void clearPullupId() {
        this.pullupId = "";
    }


    /**
     * 将宿主页面映射为拉起类型
     *
     * @return 拉起类型，未知页面返回-1
     */
    private int mapPullupType(int hostPage) {
        // Several pages share a type: 2 and 14 give 13, 7 to 10 give 18; any unlisted page, such
        // as 0 or 15, keeps -1, which attachView passes to the window unchanged.
        int type = -1;
        switch (hostPage) {
            case 1:
                type = 12;
                break;
            case 2:
            case 14:
                type = 13;
                break;
            case 3:
                type = 14;
                break;
            case 4:
                type = 15;
                break;
            case 5:
                type = 16;
                break;
            case 6:
                type = 17;
                break;
            case 7:
            case 8:
            case 9:
            case 10:
                type = 18;
                break;
            case 11:
                type = 19;
                break;
            case 12:
                type = 20;
                break;
            case 13:
                type = 21;
                break;
        }
        return type;
    }
}
