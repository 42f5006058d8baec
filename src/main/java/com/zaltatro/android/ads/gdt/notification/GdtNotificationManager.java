/*
 * Tracks ad app downloads from start through install and launch, and drives notifications and
 * status reports along the way. addDownload skips URLs already pending, then registers a
 * DownloadStatusListener with the shared downloader, which mirrors each event into the
 * DownloadNotifier. On success the callback reports, starts the APK install and, 500 ms later,
 * moves the Info from pendingInfos to installInfos and drops its listeners. A package-added
 * broadcast matched by package name then reports the install and, 3 s later, opens the ad's schema
 * URI and reports the launch. suppressReports gates every report call.
 */
package com.zaltatro.android.ads.gdt.notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.ads.gdt.GdtWebDownloader;
import com.zaltatro.android.ads.gdt.report.AdStatReporter;
import com.zaltatro.android.ads.gdt.action.InstallApkAction;
import com.zaltatro.android.ads.gdt.bean.Info;
import com.zaltatro.android.ads.gdt.presenter.StatusUploader;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知管理器
 */
public class GdtNotificationManager {
    private DownloadNotifier notifier;
    private StatusUploader reporter;
    /**
     * Infos whose download listener is registered; addDownload checks it for duplicates and
     * findInfoByPackage searches it first.
     */
    private List<Info> pendingInfos = new ArrayList<Info>();
    /**
     * Infos whose download finished and whose APK install was started, kept until a matching
     * package-added broadcast removes them.
     */
    private List<Info> installInfos = new ArrayList<Info>();

    private static volatile GdtNotificationManager instance;

    /**
     * Double-checked locking on the volatile field: only the first caller to find null under the
     * class lock constructs the instance, so the receiver is registered once per instance.
     */
    public static GdtNotificationManager getInstance() {
        if (instance == null) {
            synchronized (GdtNotificationManager.class) {
                if (instance == null) {
                    instance = new GdtNotificationManager();
                }
            }
        }
        return instance;
    }

    private GdtNotificationManager() {
        this.notifier = new DownloadNotifier();
        IntentFilter ifp = new IntentFilter();
        ifp.addAction(Intent.ACTION_PACKAGE_ADDED);
        ifp.addDataScheme("package");
        // Stays registered for the life of the instance; release is the only place that
        // unregisters it.
        BroadcastHelper.registerReceiver(packageAddedReceiver, ifp);
    }
    public boolean suppressReports = false;
    public void setSuppressReports(boolean suppress){
        this.suppressReports = suppress;
    }

    /**
     * 安装以后通知监听
     */
    private BroadcastReceiver packageAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {// 安装
                    String packageName = intent.getDataString();
                    // The data string has the form package:name, so substring(8) drops the
                    // eight-character prefix: package:com.example.app becomes com.example.app. The
                    // length check keeps an empty name from reaching the lookup.
                    if(packageName!=null && packageName.length()>8){
                        packageName = packageName.substring(8);
                    Info info = findInfoByPackage(packageName);
                    if (info != null) {
                        // Only installInfos is changed here; an Info found in pendingInfos stays
                        // in that list.
                        installInfos.remove(info);
                        if(!suppressReports) {
                            getReporter().upload(StatusUploader.findReportParam(info.getReportParam(), 3));
                            AdStatReporter.dispatchReport(info, 3);
                        }
                        // The schema launch runs 3000 ms later on the main looper, and launch
                        // codes 4 and 5 are reported only if openSchema returned true.
                        SafeHandler handler = new SafeHandler(Looper.getMainLooper());

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (openSchema(info)) {
                                    if(!suppressReports) {
                                        getReporter().upload(StatusUploader.findReportParam(info.getReportParam(), 4));
                                        getReporter().upload(StatusUploader.findReportParam(info.getReportParam(), 5));
                                        AdStatReporter.dispatchReport(info, 4);
                                    }
                                }
                            }
                        }, 3000);
                    }}
                }
            }
        }
    };

    private StatusUploader getReporter() {
        if (reporter == null) {
            reporter = new StatusUploader();
        }
        return reporter;
    }

    /**
     * Pending downloads are searched before installed ones, and the first Info whose package name
     * equals the given one is returned. An empty name returns null.
     */
    private Info findInfoByPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        for (Info info : pendingInfos) {
            if (packageName.equals(info.getPackageName())) {
                return info;
            }
        }
        for (Info info : installInfos) {
            if (packageName.equals(info.getPackageName())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Clears both lists, unregisters the receiver and nulls the singleton, so a later getInstance
     * builds a fresh manager that registers again.
     */
    public static void release(){
        if(instance == null){
            return;
        }
        instance.unregisterReceiver();
        instance = null;
    }

    private void unregisterReceiver() {
        pendingInfos.clear();
        installInfos.clear();
        BroadcastHelper.unregisterReceiver(packageAddedReceiver);
    }

    public void addDownload(Info info) {
        if(info == null || TextUtils.isEmpty(info.getApkUrl())) {
            DebugLog.log("GdtNotificationManager", "info null or info.getApkUrl() empty");
            return;
        }

        for (Info i : pendingInfos){
            // Duplicates are matched by APK URL, ignoring case; entries with a null or empty URL
            // are skipped.
            if(i != null && !TextUtils.isEmpty(i.getApkUrl()) && i.getApkUrl().equalsIgnoreCase(info.getApkUrl())){
                DebugLog.log("GdtNotificationManager", "already in infoList,not need to add");
                return;
            }
        }

        startDownload(info);
    }

    /*
     * 创建通知栏下载监听器，注册到下载器，并加入列表
     */
    private void startDownload(final Info info) {
        // Each download gets its own state and listener, but all of them share the one notifier.
        NotificationState state = NotificationState.create(info);
        DownloadStatusListener listener = new DownloadStatusListener(notifier, info, state);
        listener.setListener(callback);
        GdtWebDownloader.getInstance().addListener(listener);

        pendingInfos.add(info);
    }

    /**
     * Turns downloader events into notification updates for one Info. Each event sets the state
     * text and reposts it through the shared notifier; only onProgress changes the percentage.
     */
    public static class DownloadStatusListener implements GdtWebDownloader.DownloadListener2 {
        private Info info;
        private DownloadNotifier notifier;
        private NotificationState state;
        private InstallCallback listener;

        public void setListener(InstallCallback listener) {
            this.listener = listener;
        }

        public DownloadStatusListener(DownloadNotifier notifier, Info info, NotificationState state) {
            this.notifier = notifier;
            this.info = info;
            this.state = state;
        }

        @Override
        public void onStop() {
            state.text = "已暂停：" + info.getAppName();
            notifier.showNotification(state);
        }

        @Override
        public void onProgress(int percentage) {
            state.progress = percentage;
            state.text = "正在下载：" + info.getAppName();
            notifier.showNotification(state);
        }

        @Override
        public void onDownloadSuccess() {
            state.text = "已下载：" + info.getAppName();
            notifier.showNotification(state);
            // The final text is posted and then removed at once under the same id, before the
            // install callback runs.
            notifier.cancelNotification(state.state);

            if (listener != null) {
                listener.onReady(info);
            }
        }

        @Override
        public void onFail() {
            state.text = "下载异常，点击重新下载：" + info.getAppName();
            notifier.showNotification(state);
        }

        @Override
        public void onStart() {
            state.text = "正在下载：" + info.getAppName();
            notifier.showNotification(state);
        }

        @Override
        public String getUrl() {
            // Returns the APK URL, or an empty string when no Info is set.
            if (info != null) {
                return info.getApkUrl();
            }
            return "";
        }

        @Override
        public void onRetry() {

        }

        public interface InstallCallback {
            public void onReady(Info info);
        }
    }

    /**
     * Returns true only if startActivity returned without throwing. An empty schema returns false;
     * a URI that no activity can handle throws, is logged and also gives false. A live
     * MediaActivity, when present, starts the intent with transitions disabled; otherwise the
     * application context starts it, which the NEW_TASK flag permits.
     */
    private boolean openSchema(Info info) {
        if (TextUtils.isEmpty(info.getSchema())) {
            return false;
        }

        boolean rst = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getSchema()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Activity activity = MediaActivity.instance == null ? null : MediaActivity.instance.get();
            Context context = KGApplication.getContext();
            if (activity != null) {
                activity.overridePendingTransition(0, 0);
                activity.startActivity(intent);
            } else {
                context.startActivity(intent);
            }
            rst = true;
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return rst;

    }

    /**
     * Report 2 is sent before the install request and report 5 after it. The list move and
     * listener removal wait 500 ms on the main looper; until then the Info is still in
     * pendingInfos, where findInfoByPackage also looks.
     */
    private DownloadStatusListener.InstallCallback callback = new DownloadStatusListener.InstallCallback() {
        @Override
        public void onReady(final Info info) {
            if (!suppressReports) {
                getReporter().upload(StatusUploader.findReportParam(info.getReportParam(), 2));
                AdStatReporter.dispatchReport(info, 2);
            }
            InstallApkAction.installApk(KGApplication.getContext(), GdtWebDownloader.getExistingFilePath(info.getApkUrl()));
            if (!suppressReports) {
                AdStatReporter.dispatchReport(info, 5);
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    installInfos.add(info);
                    pendingInfos.remove(info);
                    GdtWebDownloader.getInstance().removeListeners(info.getApkUrl());
                }
            }, 500);
        }
    };
}
