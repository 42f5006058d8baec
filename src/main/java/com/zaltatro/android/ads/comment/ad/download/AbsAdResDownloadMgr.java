/*
 * Base for comment-section ad resource downloaders that turns download engine state changes into
 * EventBus events. The constructor registers a listener under the subclass's file holder key. The
 * listener maps each engine state to a small code and posts an AdStateEvent for the file key. On
 * success it also posts an AdUriEvent with the downloaded path. Download jobs are built from each
 * item's download file by AdDownloadJobs.
 */
package com.zaltatro.android.ads.comment.ad.download;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.android.ads.comment.ad.base.AdResourceDownloader;
import com.zaltatro.android.ads.comment.ad.base.AdResourceItem;
import com.zaltatro.android.ads.comment.ad.event.AdStateEvent;
import com.zaltatro.android.ads.comment.ad.event.AdUriEvent;
import com.zaltatro.common.filemanager.DownloadListenerHolder;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * @Description: 广告评论区资源下载抽象类
 */
public abstract class AbsAdResDownloadMgr implements AdResourceDownloader {
    private DownloadStateListener listener;

    /**
     * Supplies the holder whose key the listener is registered under. It is called from this
     * class's constructor, before subclass fields are assigned, so implementations must not depend
     * on those fields.
     */
    abstract FileHolder getFileHolder();

    public AbsAdResDownloadMgr() {
        listener = new DownloadStateListener(this);
        DownloadManager2.registerListener(getFileHolder().getHolderKey(), listener, true);
    }

    @Override
    public KGDownloadJob getDownloadJob(AdResourceItem adItem) {
        KGDownloadJob job = AdDownloadJobs.create(adItem.getDownloadFile());
        return job;
    }

    protected void postUriEvent(String filePath, String id) {
        // An empty or null path posts nothing, so subscribers never get a uri event without a
        // file.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        EventBus.getDefault().post(new AdUriEvent(filePath, id));
    }

    protected void postStateEvent(String id, int state) {
        EventBus.getDefault().post(new AdStateEvent(id, state));
    }

    private static class DownloadStateListener extends DownloadListenerHolder.DownloadListener2 {
        /**
         * Held weakly so this listener does not keep the manager alive. Once the manager is
         * collected, changes are still received but no events are posted.
         */
        private WeakReference<AbsAdResDownloadMgr> owner;

        private DownloadStateListener(AbsAdResDownloadMgr owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void onStateChanged(long jobId, KGDownloadingInfo info, int errorCode) throws RemoteException {
            if (DebugLog.isEnabled) {
                DebugLog.log("AbsAdResDownloadMgr" , "gif图下载状态：" + info.getState() +"--error:"+errorCode);
            }
            // 1: succeeded, 2: downloading, 3: failed or stopped
            int state = -1;
            // Any engine state outside the three groups below leaves state at -1, and that -1 is
            // still posted as an AdStateEvent.
            if (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                if (DebugLog.isEnabled) {
                    DebugLog.log("AbsAdResDownloadMgr" , "gif图 下载完成 ");
                }
                state = 1;
            } else if (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED || info.getState() == DownloadState.FILE_DOWNLOAD_STATE_STOP) {
                state = 3;
            } else if (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_WAITING ||
                    info.getState() == DownloadState.FILE_DOWNLOAD_STATE_MOCK_WAITING ||
                    info.getState() == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
                state = 2;
            }
            AbsAdResDownloadMgr absAdResDownloadMgr = owner.get();
            if (absAdResDownloadMgr != null) {
                // The state event is posted for every change before any uri event, so a success
                // delivers state 1 first and then the file path.
                absAdResDownloadMgr.postStateEvent(info.getFileKey(), state);
                if (state == 1) {
                    absAdResDownloadMgr.postUriEvent(info.getFilePath(), info.getFileKey());
                }
            }
        }

        /**
         * Progress updates are ignored; subscribers learn only of state changes.
         */
        @Override
        public void onProgressChanged(long jobId, KGDownloadingInfo kgDownloadingInfo) throws RemoteException {

        }
    }
}
