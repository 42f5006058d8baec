/*
 * Uploads one local recording in slices on the thread that runs it, and reports each stage to the
 * web page as status JSON. doUpload checks that the file exists, hashes it, and asks the tracker
 * whether and where to upload. It then hands off to uploadFile, which picks the starting offset.
 * uploadPart sends one slice and calls itself with the offset the server returns, until the server
 * signals completion. A cancel flag is checked before each slice, and each failure is reported
 * with a numeric stage code and ends the upload.
 */
package com.zaltatro.android.app.flexowebview.uploadaudio;

import android.text.TextUtils;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.uploadaudio.entity.MultiPartResponse;
import com.zaltatro.android.app.flexowebview.uploadaudio.entity.PartInfoQueryResponse;
import com.zaltatro.android.app.flexowebview.uploadaudio.entity.ReqTrackerResponse;
import com.zaltatro.android.common.utils.TimeCostMonitor;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import d.ae;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 单个上传任务管理类
 */
public class UploadAudioTask implements Runnable {
    private final String logTag = "UploadAudioTask";
    /**
     * 默认超时设置
     */
    OkHttpClient requestPacket = ae.a().
            connectTimeout(UploadConfig.timeoutSeconds, TimeUnit.SECONDS).
            readTimeout(UploadConfig.timeoutSeconds, TimeUnit.SECONDS).
            build();

    private TimeCostMonitor timeCostMonitor = new TimeCostMonitor(logTag);
    private LocalAudio localAudio;
    /**
     * The field is volatile so that a cancel set from another thread is seen at the next
     * uploadPart check; a slice already being sent still completes.
     */
    private volatile boolean cancelled;
    private boolean finished = false;
    private KGFelxoWebFragment webFragment;
    private String fileHash;

    /**
     * Starts as the on-disk length and is reduced by the embedded header size in computeFileHash.
     * It is the total size sent to the server and the divisor for progress.
     */
    protected long fileSize;
    private String fileKey;
    private String filePath;
    private File file;
    private boolean fileExists;
    public UploadAudioTask(LocalAudio audio, KGFelxoWebFragment fragment) {
        localAudio = audio;
        webFragment = fragment;
        filePath = audio.getPath();
        file = new File(filePath);
        // Existence and length are captured once here; doUpload relies on fileExists and does not
        // check the disk again.
        if (file.exists()) {
            fileExists = true;
            // 文件磁盘实际长度
            fileSize = file.length();
        } else {
            fileExists = false;
        }
        // The server-side key is UploadConfig.uploadBizName and the display name's extension,
        // joined by UploadConfig.dotSeparator.
        fileKey = UploadAudioUtils.joinWithDot(UploadConfig.uploadBizName, FileUtils2.getExtension(audio.getDisplayName()));
    }

    private void notifyProgressChanged(LocalAudio audio, int progress) {
        // buildStatusJson leaves out the progress field when progress is 0, so the first report
        // carries only the uploading status.
        String json = UploadAudioUtils.buildStatusJson(audio, UploadConfig.statusUploading, progress);
        UploadAudioUtils.sendUploadStatus(webFragment, json);
        if (DebugLog.enabled) {
            DebugLog.debug(logTag, "notifyProgressChanged:" + progress);
        }
    }

    /**
     * networkType is a stage code: 0 missing file, 1 part-info query, 2 slice upload, 3 tracker, 4
     * empty upload URL, 5 anything thrown out of doUpload. The code and err are only logged; the
     * page receives the none status with no progress.
     */
    private void notifyUploadError(int networkType, String err) {
        // 失败
        String json = UploadAudioUtils.buildStatusJson(localAudio, UploadConfig.statusNone, 0);
        UploadAudioUtils.sendUploadStatus(webFragment, json);

        if (DebugLog.enabled) {
            StringBuilder sb = new StringBuilder();
            sb.append("notifyUploadError:");
            sb.append("type:").append(networkType);
            sb.append(",err:").append(err);
            DebugLog.debug(logTag, sb.toString());
        }

    }

    private void notifyUploadSuccess() {
        // 完成
        String json = UploadAudioUtils.buildStatusJson(localAudio, UploadConfig.statusFinished, UploadConfig.pageSize);
        UploadAudioUtils.sendUploadStatus(webFragment, json);

        if (DebugLog.enabled) {
            DebugLog.debug(logTag, "notifyUploadSuccess:");
        }
    }

    private void notifyUploadCancel() {
        // 取消
        String json = UploadAudioUtils.buildStatusJson(localAudio, UploadConfig.statusPaused, 0);
        UploadAudioUtils.sendUploadStatus(webFragment, json);

        if (DebugLog.enabled) {
            DebugLog.debug(logTag, "notifyUploadCancel:");
        }

    }

    private void computeFileHash() {
        // A file carrying a non-empty embedded hash has that hash read instead of computed, and
        // the header length is subtracted from fileSize. Otherwise the hash is computed from the
        // whole file and fileSize keeps its disk length.
        if (FileUtils2.hasEmbeddedHash(filePath)
                && !TextUtils.isEmpty(FileUtils2.readEmbeddedHash(filePath))) {
            long cut = FileUtils2.extraHeaderSize;

            fileHash = FileUtils2.readHash(file.getAbsolutePath());
            fileSize -= cut;
        } else {
            //重新计算
            fileHash = FileUtils2.getFileHash(file.getAbsolutePath());
        }
    }

    @Override
    public void run() {
        // Catching Throwable turns any failure, including runtime errors from the helpers, into a
        // stage-5 error report instead of ending the worker thread with an exception.
        try {
            doUpload();
        } catch (Throwable e) {
            notifyUploadError(5, e.getMessage());
            DebugLog.logException(e);
        }
        // Reached after every exit from doUpload: success, failure or cancel.
        finished = true;
    }

    private void doUpload() {
        if (!fileExists) {
            notifyUploadError(0, filePath);
            return;
        }
        // 初始进度为0
        notifyProgressChanged(localAudio, 0);
        // 计算hash
        computeFileHash();
        // The hash is stored on the LocalAudio so that every later status JSON built from it
        // carries the hash.
        localAudio.setHash(fileHash);
        // The tracker call is synchronous, so this method blocks the running thread until the
        // server answers or the IO fails.
        ReqTrackerResponse trackerResponse = null;
        // 请求tracker
        try {
            // 同步请求
            trackerResponse = UploadApi.queryTracker(fileHash).a().d();

        } catch (IOException e) {
            DebugLog.logException(e);
            notifyUploadError(3, e.getMessage());
            return;
        }

        if (trackerResponse == null || !trackerResponse.isSuccess()) {
            notifyUploadError(3, trackerResponse == null ? UploadConfig.nullText : trackerResponse.getError());
            return;
        }
        // After this log, a tracker that reports no upload is needed for this hash makes the task
        // jump to full progress and report success without sending any bytes.
        if (DebugLog.enabled) {
            DebugLog.debug(logTag, "requestTracker.trackerResponse:" + trackerResponse);
        }
        // 判断是否需要上传
        if (!trackerResponse.canUpload(fileHash)) {
            //直接上传完成
            notifyProgressChanged(localAudio, UploadConfig.pageSize);
            notifyUploadSuccess();
            return;
        }
        String uploadUrl = trackerResponse.getUrl();
        if (TextUtils.isEmpty(uploadUrl)) {
            notifyUploadError(4, "");
            return;
        }
        uploadFile(trackerResponse.getUrl(), trackerResponse.getUrlBlock());

    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * 上传文件
     */
    private void uploadFile(String uploadUrl, String urlBlock) {
        if (DebugLog.enabled) {
            DebugLog.debug(logTag, "uploadFile.size:" + com.zaltatro.common.utils.StringUtils.formatSize(fileSize));
        }

        PartInfoQueryResponse infoQueryResponse = null;
        // url_block不为空时需要根据info接口返回进行上传
        if (!TextUtils.isEmpty(urlBlock)) {
            // A non-empty urlBlock means the server is asked for the offset to resume from; any
            // failure here ends with code 1.
            try {
                infoQueryResponse = UploadApi.queryPartInfo(urlBlock, fileHash, fileSize, 1).a().d();
            } catch (IOException e) {
                DebugLog.logException(e);
                notifyUploadError(1, e.getMessage());
                infoQueryResponse = null;
                return;
            }

            if (infoQueryResponse == null || !infoQueryResponse.isSuccess()) {
                notifyUploadError(1, infoQueryResponse == null ? UploadConfig.nullText : infoQueryResponse.getError());
                return;
            }
        } else {
            // Without urlBlock, a response with offset 0 and status 1 is built locally, so the
            // upload starts from the first byte.
            infoQueryResponse = new PartInfoQueryResponse();
            infoQueryResponse.setOffset(0L);
            infoQueryResponse.setStatus(1);

        }
        if (DebugLog.enabled) {
            DebugLog.debug(logTag, "uploadFile.infoQueryResponse:" + infoQueryResponse);
        }

        // The first slice is the bytes left after the offset, capped at
        // UploadConfig.maxUploadSize. If the cap were 1,000,000, a 2,500,000-byte file sends
        // 1,000,000 bytes first from offset 0, and the last 500,000 when resumed at 2,000,000.
        long startOffset = infoQueryResponse.getOffset();
        int size = (int) (fileSize - startOffset);
        if (size > UploadConfig.maxUploadSize) {
            size = UploadConfig.maxUploadSize;
        }

        // The monitor brackets every slice, since uploadPart recurses until the upload ends; an
        // exception from any slice is reported as code 2.
        timeCostMonitor.start();
        try {
            uploadPart(startOffset, size, uploadUrl);
        } catch (Exception e) {
            DebugLog.logException(e);
            notifyUploadError(2, e.getMessage());
        }
        timeCostMonitor.end();
    }

    /**
     * Sends one slice and then recurses with the server's next offset, so the call depth grows by
     * one per slice until completion, cancel or error.
     */
    private void uploadPart(long startOffset, int size, String uploadUrl) throws IOException {
        if (isCancelled()) {
            notifyUploadCancel();//上传已被取消
            return;
        }
        byte[] partData = FileUtils2.readBytes(filePath, startOffset, size);
        timeCostMonitor.logCost("readFileData:");

        MultiPartResponse partResponse = UploadApi.uploadChunk(partData, fileKey, fileHash, fileSize, startOffset, uploadUrl, requestPacket).a().d();
        if (partResponse != null && partResponse.isSuccess()) {
            // Progress is computed in long arithmetic before the int cast. With fileSize
            // 2,500,000, startOffset 1,000,000, size 1,000,000 and a pageSize of 100, it gives
            // 2,000,000 × 100 / 2,500,000 = 80.
            int progress = (int) ((startOffset + size) * UploadConfig.pageSize / fileSize);
            if (DebugLog.enabled) {
                DebugLog.info(logTag, "uploadFile:已上传" + partResponse.getOffset()
                        + " ,总共长度： " + fileSize + " ,progress:" + progress + ",partResponse:" + partResponse);
                timeCostMonitor.logCost("progress:" + progress + "|");
            }

            // The server signals completion by returning an offset and a size that are both zero
            // or negative.
            if (partResponse.getOffset() <= 0 && partResponse.getSize() <= 0) {
                // 上传完成
                notifyProgressChanged(localAudio, progress);
                notifyUploadSuccess();

            } else {
                // 上传未完成
                notifyProgressChanged(localAudio, progress);
                long num = partResponse.getOffset();
                // A next offset that does not move past the current start ends with code 2, so a
                // server that repeats the same offset cannot cause endless recursion.
                if (num <= startOffset) {
                    notifyUploadError(2, "num err.");
                    return;
                }
                // The next slice length comes from the server's offset, not from startOffset plus
                // size, so the server decides where sending resumes.
                int tmpSize = (int) (fileSize - num);
                if (tmpSize > UploadConfig.maxUploadSize) {
                    tmpSize = UploadConfig.maxUploadSize;
                }
                uploadPart(num, tmpSize, uploadUrl);
            }
        } else {
            notifyUploadError(2, partResponse == null ? UploadConfig.nullText : partResponse.getError());
            return;
        }
    }
}
