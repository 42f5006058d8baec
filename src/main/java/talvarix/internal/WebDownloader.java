/*
 * Downloads APK files through the system DownloadManager into a "kcwebdown" directory on external
 * storage and opens the package installer for them. download picks a save path and posts
 * startDownload to the HandlerThread2 worker. startDownload checks storage permission, in-progress
 * duplicates and existing files before it enqueues the request and records the task in the tasks
 * map under its URL. DownloadCompleteReceiver later removes the task by its system id and calls
 * openInstaller. The constructor creates that receiver on the worker and registers it on the main
 * looper through ReceiverRegistrar, and toasts are always shown from the main looper.
 */
package talvarix.internal;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUriExposedException;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public class WebDownloader {

    /**
     * Volatile for the double-checked lock in getInstance; creating the instance also starts
     * receiver registration.
     */
    private static volatile WebDownloader instance = null;

    /**
     * Keyed by download URL. A ConcurrentHashMap is used because the worker thread adds entries
     * while the broadcast receiver iterates and removes them.
     */
    Map<String, SoftDownInfo> tasks = new ConcurrentHashMap<String, SoftDownInfo>();
    /**
     * Set on the worker thread and read by ReceiverRegistrar on the main thread.
     */
    BroadcastReceiver receiver = null;

    static {
        SdkLoadIndicator_58.trigger();
    }

    public static WebDownloader getInstance() {
        if (instance == null) {
            synchronized (WebDownloader.class) {
                if (instance == null) {
                    instance = new WebDownloader();
                }
            }
        }
        return instance;
    }

    private WebDownloader() {
        try {
            // ServiceRegistry.init runs before the lookup so that HandlerThread2 can be fetched; a
            // failure is only logged.
            ServiceRegistry.init();
            ServiceRegistry.get(HandlerThread2.class).post(new Runnable() {
                @Override
                public void run() {
                    if (receiver == null) {
                        try {
                            receiver = new DownloadCompleteReceiver(WebDownloader.this);
                            new Handler(Looper.getMainLooper()).post(
                                    new ReceiverRegistrar(WebDownloader.this));
                        } catch (Throwable e) {
                            Logger.log("webDown", e);
                        }
                    }
                }
            }, "loadtask");
        } catch (Throwable ignored) {
            Logger.logError();
        }
    }

    public final void download(String downloadUrl, String userAgent) {
        String savePath = null;
        try {
            // A URL already in tasks reuses its saved path, which startDownload then finds among
            // the in-progress tasks.
            if (tasks.containsKey(downloadUrl)) {
                SoftDownInfo downInfo = tasks.get(downloadUrl);
                savePath = downInfo.filePath;
            } else {
                String filename = "Kc" + System.currentTimeMillis() + ".apk";
                if (userAgent != null) {
                    // a "filename=" part, when present, gives the name of the saved file
                    int index = userAgent.indexOf("filename=");
                    // index > 0 means a "filename=" at the very start is ignored. Example: "agent
                    // filename=a/b.apk" gives "b.apk", because File.getName keeps only the last
                    // path part of everything after the marker.
                    if (index > 0) {
                        String requested = new File(userAgent.substring(index + "filename=".length())).getName();
                        // An empty name, "." and ".." are refused, so the default name stays.
                        if (requested.length() > 0 && !".".equals(requested) && !"..".equals(requested)) {
                            filename = requested;
                        }
                    }
                }
                savePath = buildFilePath(filename);
            }
        } catch (Throwable e) {
            Logger.log("webDown", e);
        }

        final SoftDownInfo softDownInfo = SoftDownInfo.create(downloadUrl);

        softDownInfo.filePath = savePath;
        ServiceRegistry.init();
        // The enqueue runs on the worker thread, so download returns at once.
        ServiceRegistry.get(HandlerThread2.class).post(new Runnable() {
            @Override
            public void run() {
                startDownload(softDownInfo);
            }
        }, "webdownweb");
    }

    /**
     * Returns the DownloadManager id, or Long.MIN_VALUE when it stops early. It stops early when
     * storage permission is missing on API 23+, when the path is already used by a task, when the
     * file already exists (it opens the installer instead), or when anything throws. Each early
     * stop except the exception shows a toast.
     */
    private long startDownload(SoftDownInfo softDownInfo) {
        try {
            boolean hasWritePermition = true;
            if (Build.VERSION.SDK_INT >= 23) {
                hasWritePermition = SdkEnv.getAppContext().checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                        == PackageManager.PERMISSION_GRANTED;
            }
            if (!hasWritePermition) {
                showToast("请打开存储权限后重试");
                return Long.MIN_VALUE;
            }
            File saveFile = new File(softDownInfo.filePath);
            // buildFilePath yields an absolute path, so it compares directly with getAbsolutePath.
            for (SoftDownInfo info : tasks.values()) {
                if (saveFile.getAbsolutePath().equals(info.filePath)) {
                    showToast("文件已经在下载中...");
                    return Long.MIN_VALUE;
                }
            }
            if (saveFile.exists()) {
                showToast("安装包已存在，开始安装");
                openInstaller(softDownInfo);
                return Long.MIN_VALUE;
            }

            DownloadManager dm = (DownloadManager) SdkEnv
                    .getAppContext()
                    .getSystemService(Context.DOWNLOAD_SERVICE);

            Uri urlUri = Uri.parse(softDownInfo.downloadUrl);
            DownloadManager.Request request = new DownloadManager.Request(
                    urlUri);
            // The destination is the public "kcwebdown" directory plus the file name only, the
            // same location buildFilePath produces, so openInstaller finds the file at filePath.
            request.setDestinationInExternalPublicDir("kcwebdown", new File(softDownInfo.filePath).getName());
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(true);
            request.setTitle("下载" + new File(softDownInfo.filePath).getName());// 标题
            request.setDescription("王卡个人中心");// 下载提示文字
            request.setMimeType("application/vnd.android.package-archive");
            softDownInfo.systemTaskId = dm.enqueue(request);
            tasks.put(softDownInfo.downloadUrl, softDownInfo);
            showToast("开始下载");
            return softDownInfo.systemTaskId;
        } catch (Throwable e) {
            Logger.log("webDown", e);
            return Long.MIN_VALUE;
        }
    }

    /**
     * Launches ACTION_VIEW for the APK as a new task, because the application context has no
     * activity. On FileUriExposedException (API 24+) it only tells the user to install by hand and
     * keeps the file; on any other failure it shows a generic toast and deletes the file.
     */
    final void openInstaller(SoftDownInfo softDownInfo) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(
                    Uri.fromFile(new File(softDownInfo.filePath)),
                    "application/vnd.android.package-archive");
            SdkEnv.getAppContext().startActivity(intent);
        } catch (Throwable e) {
            // file:// uris are refused from Android N on; point the user to another way of installing
            if (Build.VERSION.SDK_INT >= 24 && e instanceof FileUriExposedException) {
                // Below API 26 the permission is not checked and counts as granted, which selects
                // the notification-bar hint.
                boolean canRequestInstall = Build.VERSION.SDK_INT >= 26
                        ? PermissionUtils.hasPermission(SdkEnv.getAppContext(), "android.permission.REQUEST_INSTALL_PACKAGES")
                        : true;
                showToast(canRequestInstall
                        ? "启动安装失败\n请手动点击通知栏进行安装"
                        : "启动安装失败\n请在文件管理器中查找安装包进行安装");
                return;
            }
            showToast("启动安装失败");
            try {
                File file = new File(softDownInfo.filePath);
                file.delete();
            } catch (Throwable ignore) {
            }
        }
    }

    private static String buildFilePath(String filename) {
        // Example: with external storage at /storage/emulated/0 and the name x.apk, the result is
        // /storage/emulated/0/kcwebdown/x.apk.
        String baseDir = Environment.getExternalStorageDirectory() + File.separator + "kcwebdown";
        String tempfileName = baseDir + File.separator + filename;
        return tempfileName;
    }

    private void showToast(final String msg) {
        // A Toast needs a looper thread; posting to the main looper lets startDownload call this
        // from the worker.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(SdkEnv.getAppContext(),
                            msg,
                            Toast.LENGTH_SHORT).show();
                } catch (Throwable ignored) {
                }
            }
        });
    }
}
