/*
 * Reacts to the system download-complete broadcast for WebDownloader. It finds the pending task
 * whose DownloadManager id matches the broadcast's id, drops that task from the downloader's
 * URL-keyed task map, and asks the downloader to open the installer for its file. Other actions,
 * such as the package-added one that ReceiverRegistrar also registers, fall through without
 * effect.
 */
package talvarix.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;

import sdk.SdkMark;

@SdkMark(code = 58)
final class DownloadCompleteReceiver extends BroadcastReceiver {

    /**
     * Shared with WebDownloader; its tasks map is read and changed here on the broadcast thread.
     */
    final WebDownloader downloader;

    DownloadCompleteReceiver(WebDownloader webDownloader) {
        downloader = webDownloader;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            String action = intent.getAction();
            if ("android.intent.action.DOWNLOAD_COMPLETE".equals(action)) {
                if (downloader.tasks != null && downloader.tasks.size() != 0) {
                    // This is matched against systemTaskId, the id that startDownload stored from
                    // DownloadManager.enqueue.
                    long downloadId = intent.getLongExtra(
                            "extra_download_id", -1L);
                    SoftDownInfo softDownInfo = null;
                    String downloadUrl = null;
                    for (Map.Entry<String, SoftDownInfo> entry : downloader.tasks.entrySet()) {
                        SoftDownInfo info = entry.getValue();
                        if (info.systemTaskId == downloadId) {
                            softDownInfo = info;
                            downloadUrl = entry.getKey();
                            break;
                        }
                    }
                    Logger.log("webDown", "ACTION_DOWNLOAD_COMPLETE:" + softDownInfo.systemTaskId);
                    // The task is removed first, so startDownload no longer finds its path among
                    // the in-progress tasks.
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        downloader.tasks.remove(downloadUrl);
                        downloader.openInstaller(softDownInfo);
                    }
                }
            }
        } catch (Throwable ignored) {
        }

    }
}
