/*
 * Holds the single media-supplied downloader registered with the SDK and relays its progress
 * callbacks into the shared download state kept by audioSelectedPos. The first callback for each
 * package registers this same instance as that package's status listener. Later status updates
 * come back through onApkStatusUpdate, are deduplicated per package, and then update the stored
 * status and the task rows.
 */
package com.qq.e.comm.plugin.download.media;

import android.text.TextUtils;
import android.util.Pair;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.apk.EaseOutInterpolator;
import com.qq.e.comm.plugin.apk.audioSelectedPos;
import com.qq.e.comm.plugin.apk.status.ApkStatusListener;
import com.qq.e.comm.plugin.download.media.task.TaskRepository;
import com.qq.e.comm.plugin.apk.download.media.util.MediaCustomDownloaderUtil;
import com.qq.e.comm.util.GDTLogger;
import com.qq.e.tg.download.data.MediaCustomDownloaderCallBackInfo;
import com.qq.e.tg.download.interfaces.ITGDC;
import com.qq.e.tg.download.interfaces.ITangramDownloadCallback;
import com.qq.e.tg.download.interfaces.ITangramDownloader;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

/**
 * Des: 接收媒体自定义下载器的回调
 */
@SdkMark(code = 55)
public class MediaCustomDownloaderConfigure implements ApkStatusListener, ITGDC {

    static {
        SdkLoadIndicator_55.trigger();
    }

    /**
     * Eagerly created singleton; every package listener added from the callback is this instance,
     * so all packages share reportedPackages and lastStatuses.
     */
    private static final MediaCustomDownloaderConfigure instance = new MediaCustomDownloaderConfigure();
    /**
     * 已添加状态监听的包名
     */
    ConcurrentHashMap<String, Boolean> reportedPackages = new ConcurrentHashMap<>();
    /**
     * Session id paired with a weak reference to the downloader, so the downloader is not kept
     * alive by this field; null means nothing is registered.
     */
    Pair<String, WeakReference<ITangramDownloader>> customDownloader;
    ITangramDownloadCallback downloadCallback;
    JSONObject config;
    /**
     * Last status dispatched for each package name, which shouldDispatch uses to drop repeats.
     */
    private ConcurrentHashMap<String, Integer> lastStatuses = new ConcurrentHashMap<>();

    private MediaCustomDownloaderConfigure() {

    }

    public static MediaCustomDownloaderConfigure getInstance() {
        return instance;
    }

    @Override
    public void configure(JSONObject config) {
        this.config = config;
    }

    @Override
    public void registerCustomDownloader(String sessionId, ITangramDownloader downloader) {
        // Only the first registration takes effect. While one is held, later calls return without
        // logging; an empty session id or a null downloader is logged and rejected.
        if (TextUtils.isEmpty(sessionId) || downloader == null || customDownloader != null) {
            if (TextUtils.isEmpty(sessionId) || downloader == null) {
                GDTLogger.e("FlowDownloader_Plugin    MediaCustomDownloaderConfigureImpl  registerMediaCustomDownloader fail key:" + sessionId + " download is  null:" + (downloader == null));
            }
            return;
        }

        customDownloader = new Pair<>(sessionId, new WeakReference<>(downloader));
        downloadCallback = new ITangramDownloadCallback() {
            @Override
            public void onProgress(MediaCustomDownloaderCallBackInfo callBackInfo) {
                // Callbacks without a task id are dropped before they touch shared state.
                if (callBackInfo == null || TextUtils.isEmpty(callBackInfo.taskId)) {
                    return;
                }
                audioSelectedPos.getInstance().updateDownloadInfo(MediaCustomDownloaderUtil.convertInfo(callBackInfo));
                GDTLogger.d("FlowDownloader_Plugin    MediaCustomDownloaderConfigureImpl  onProgress status:" + callBackInfo.status + " progress:" + callBackInfo.progress);

                // reportedPackages makes sure each package name gets its status listener added
                // once per registration; clearing it on unregister lets the next registration add
                // listeners again.
                if (reportedPackages.get(callBackInfo.pkgName) == null && !TextUtils.isEmpty(callBackInfo.pkgName)) {
                    reportedPackages.put(callBackInfo.pkgName, true);
                    audioSelectedPos.getInstance().addStatusListener(callBackInfo.pkgName, MediaCustomDownloaderConfigure.getInstance());
                    GDTLogger.d("FlowDownloader_Plugin    MediaCustomDownloaderConfigureImpl  registerCustomDownloader addStatusListener!!!");
                }
            }
        };

        downloader.setTangramDownloadCallback(downloadCallback);

    }

    @Override
    public void unRegisterCustomDownloader(String key) {
        // The key is ignored, so any call drops the current registration. downloadCallback and
        // lastStatuses are kept, so a package's last dispatched status still suppresses a repeat
        // after re-registration.
        customDownloader = null;
        reportedPackages.clear();
    }

    public ITangramDownloader getDownloader() {
        if (customDownloader != null) {
            // Can return null even while registered, once the weakly held downloader has been
            // collected.
            return customDownloader.second.get();
        }
        return null;
    }

    @Override
    public void onApkStatusUpdate(String pkgName, int status, int progress, long speedBytes) {
        // Packages whose task id isSdkTask accepts are ignored here. Of the rest, only statuses
        // 32, 128, 64 and 4 are forwarded; any other status is dropped.
        if (audioSelectedPos.getInstance().isSdkTask(audioSelectedPos.getInstance().getTaskId(pkgName))) {
            return;
        }
        boolean paused = status == 32;
        boolean resume = status == 128;
        boolean deleted = status == 64;
        boolean downloading = status == 4;

        if (paused) {
            GDTLogger.d("FlowDownloader_Plugin    MediaCustomDownloaderConfigureImpl  onAPKStatusUpdate  pause ");
            dispatchStatus(pkgName, 32);
        } else if (resume) {
            GDTLogger.d("FlowDownloader_Plugin    MediaCustomDownloaderConfigureImpl  onAPKStatusUpdate  resume ");
            dispatchStatus(pkgName, 128);
        } else if (deleted) {
            GDTLogger.d("FlowDownloader_Plugin    MediaCustomDownloaderConfigureImpl  onAPKStatusUpdate  delete ");
            dispatchStatus(pkgName, 64);
        } else if (downloading) {
            dispatchStatus(pkgName, 4);
        }
    }

    private void dispatchStatus(String pkgName, int status) {
        // Repeats are filtered out before any lookup. For example, updates 4, 4, 32, 32, 4 for one
        // package dispatch 4, then 32, then 4.
        if (TextUtils.isEmpty(pkgName) || !shouldDispatch(pkgName, status)) {
            return;
        }
        GDTADManager.getInstance().getAppContext();
        EaseOutInterpolator task = MediaCustomDownloaderUtil.findTaskByPkgName(pkgName);
        // Status 4 changes nothing beyond the log and the lastStatuses entry. Statuses 16, 64 and
        // 128 store the status and remove the task row from the repository. Status 32 stores the
        // status and updates the task's status, keeping the row.
        switch (status) {
            case 4:
                GDTLogger.d("FlowDownloader_Plugin    MediaCustomDownloaderConfigureImpl  onAPKStatusUpdate  downloading ");
                break;
            case 16:
            case 64:
            case 128:
                audioSelectedPos.getInstance().updateStatus(pkgName, status);
                if (task != null) {
                    TaskRepository.getInstance().deleteTask(task);
                }
                break;
            case 32:
                audioSelectedPos.getInstance().updateStatus(pkgName, 32);
                if (task != null) {
                    audioSelectedPos.getInstance().updateTaskStatus(task, 32, 1);
                }
                break;
        }
    }

    private boolean shouldDispatch(String pkgName, int status) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        // The first status seen for a package always passes; after that, only a change from the
        // stored status passes.
        if (!lastStatuses.containsKey(pkgName)) {
            lastStatuses.put(pkgName, status);
            return true;
        }

        if (lastStatuses.containsKey(pkgName) && lastStatuses.get(pkgName) != status) {
            lastStatuses.put(pkgName, status);
            return true;
        }
        return false;
    }

}
