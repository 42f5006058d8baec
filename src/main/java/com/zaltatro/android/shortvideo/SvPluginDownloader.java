/*
 * Runs one check-then-download of the short-video plugin through PluginManager and reports the
 * outcome to a single DownloadCallback. startDownload sets downloading and asks for a check. When
 * the check returns a size, downloadPlugin starts the download. A check exception, download
 * completion, error or stop each notify the callback and clear downloading, and while downloading
 * is true further startDownload calls return at once. The callback is read when a result arrives,
 * so calling setCallback during a run redirects that run's result.
 */
package com.zaltatro.android.shortvideo;

import com.zaltatro.android.support.plugin.PluginManager;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import net.wequick.small.a.e_2;
import net.wequick.small.a.k;
import net.wequick.small.g_2;

public class SvPluginDownloader {

    /**
     * Created lazily with double-checked locking; volatile makes the published instance fully
     * visible to other threads.
     */
    private static volatile SvPluginDownloader instance;

    public static SvPluginDownloader getInstance() {
        if (instance == null) {
            synchronized (SvPluginDownloader.class) {
                if (instance == null) {
                    instance = new SvPluginDownloader();
                }
            }
        }

        return instance;
    }

    private boolean downloading = false;
    private DownloadCallback callback;

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public void startDownload() {
        // A repeat call starts nothing, and whatever callback is set when the run ends receives
        // its result.
        if (downloading) {
            return;
        }
        downloading = true;
        PluginManager.getInstance().checkPlugin(g_2.ANDROIDSV, createCheckCallback());
    }

    /**
     * 检查插件情况
     */
    private k.c_2 createCheckCallback() {
        // The size overload of a goes on to the download. The k.d_2 overload is the failure path
        // and ends the run.
        return new k.c_2() {
            @Override
            public void a(long size) {
                // Divides size by 1024 twice to compare it in megabytes, so 52,428,800 gives 50.
                // Low space is only logged when debug logging is on, and the download starts
                // anyway.
                if (DisplayUtils.getAvailableStorageMb() < size / 1024 / 1024 && DebugLog.enabled) {
                    DebugLog.log("SVPluginDownHelp", "\u7a7a\u95f4\u4e0d\u8db3\uff0c\u8bf7\u6e05\u7406\u624b\u673a\u7a7a\u95f4");
                }
                downloadPlugin();
            }

            @Override
            public void a(k.d_2 e) {
                if (DebugLog.enabled) {
                    if (e != null) {
                        DebugLog.log("SVPluginDownHelp", "onException --- errorMsg:" + e.toString());
                    }
                    DebugLog.logStackTrace("SVPluginDownHelp");
                }
                if (callback != null) {
                    callback.onFailure();
                }
                // Cleared last so that a later startDownload can retry.
                downloading = false;
            }
        };
    }

    /**
     * 下载视频模块插件
     */
    private void downloadPlugin() {
        if (DebugLog.enabled) {
            DebugLog.log("SVPluginDownHelp", "download plugin");
        }
        // The overloads logging onStart and progress only log. The no-argument a reports success,
        // while the error overload and b report failure, and each of these three clears
        // downloading.
        PluginManager.getInstance().download(g_2.ANDROIDSV, new e_2.a_2() {
            @Override
            public void a(KGDownloadJob job) {
                // A null job is only logged and does not end the run.
                if (job == null) {
                    if (DebugLog.enabled) {
                        DebugLog.log("SVPluginDownHelp", "onStart:null");
                    }
                    return;
                }
                if (DebugLog.enabled) {
                    DebugLog.log("SVPluginDownHelp", "onStart" + job.toString());
                }
            }

            @Override
            public void a(long downloadSize, long fileSize) {
                if (DebugLog.enabled) {
                    DebugLog.log("SVPluginDownHelp", "downloadSize:" + downloadSize + " fileSize:" + fileSize);
                }
            }

            @Override
            public void a() {
                if (DebugLog.enabled) {
                    DebugLog.log("SVPluginDownHelp", "onComplete");
                }
                if (callback != null) {
                    callback.onSuccess();
                }
                downloading = false;
            }

            @Override
            public void a(String s, int i) {
                if (DebugLog.enabled) {
                    DebugLog.log("SVPluginDownHelp", "error:" + s + " position:" + i);
                }
                if (callback != null) {
                    callback.onFailure();
                }
                downloading = false;
            }

            @Override
            public void b() {
                if (DebugLog.enabled) {
                    DebugLog.log("SVPluginDownHelp", "onStop");
                }
                if (callback != null) {
                    callback.onFailure();
                }
                downloading = false;
            }
        });
    }

    public interface DownloadCallback {
        void onSuccess();
        void onFailure();
    }
}
