/*
 * Uploads one local file in fixed-size parts, with all network work done synchronously inside
 * run(). run() fills in the file's md5, extension, length and duration, then either resumes an
 * upload whose host and id the entity already holds, by asking the server how many bytes it has,
 * or gets an authorization and initiates a new multipart upload. uploadChunk sends parts
 * recursively, each call sending the next after a success, and finally asks the server to join
 * them; the joined file name becomes downloadUrl. Server error 10000 leads to one re-initiation,
 * 10001 to one progress query, and other errors to one delayed resend. Results reach an
 * UploadCallback, and the second constructor adapts a simpler Callback.
 */
package com.zaltatro.android.app.lyrics_video.upload;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.remixflutter.channel.api.UploadAuthorizationApi;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.entity.LikeCheckResult;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.MomentsRequest;
import com.zaltatro.android.netmusic.discovery.video.VideoInfo2;
import com.zaltatro.android.netmusic.discovery.video.upload.PartNumberApi;
import com.zaltatro.android.netmusic.discovery.video.upload.PartUploader;
import com.zaltatro.android.netmusic.discovery.video.upload.UploadCompleter;
import com.zaltatro.android.netmusic.discovery.video.upload.UploadInitiator;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.player.kugouplayer.VideoSplit;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;

import java.io.File;

/**
 * 分片上传任务，支持断点续传
 */
public class UploadTask implements Runnable {

    private PartialFileEntity entity;
    private UploadCallback callback;
    private String fileExtension;
    private String bizType;

    private boolean cancelled;
    /**
     * Each counter allows one recovery of its kind. A successful part resets all three, so the
     * limit applies to each run of consecutive failures, not to the whole upload.
     */
    private int retryCount = 0;// 断点上传相关
    private int initRetryCount = 0;
    private int queryRetryCount = 0;

    // 默认分片大小
    private int chunkSize = 1024 * 1024;

    /**
     * The fileExtension given here is replaced by run() when the file exists and is non-empty.
     */
    public UploadTask(String bizType, String fileExtension, PartialFileEntity entity, UploadCallback callback) {
        this.bizType = bizType;
        this.fileExtension = fileExtension;
        this.entity = entity;
        this.callback = callback;
    }

    /** Uploads entity's path, telling callback of the end, the failure and the percentage done. */
    public UploadTask(String bizType, String fileExtension, final UploadEntity entity, final Callback callback) {
        this(bizType, fileExtension, entity, new UploadCallback() {
            public void onSuccess2(PartialFileEntity e) { callback.onUploadSuccess(entity); }

            public void onFailure(PartialFileEntity e) { callback.onUploadFail(entity); }

            public void onProgress(int finished, long total, int speed, PartialFileEntity e) {
                // Multiplies in long and guards a total of 0, e.g. 3145728 of 4194304 gives 75.
                callback.onUploadProgress(total > 0 ? (int) (finished * 100L / total) : 0, finished, entity);
            }

            public void onStarted(PartialFileEntity e) { }

            public void onUrlChanged(PartialFileEntity e, String oldUrl, String oldId) { }

            public void onInitialized(PartialFileEntity e) { }
        });
        // The UploadEntity is passed on as the PartialFileEntity, so its path is copied into the
        // filePath that run() reads.
        entity.filePath = entity.path;
    }

    private void notifySuccess(PartialFileEntity uploadedEntity) {
        if (callback != null) {
            callback.onSuccess2(uploadedEntity);
        }
    }

    private void notifyFailure(PartialFileEntity uploadedEntity) {
        if (callback != null) {
            callback.onFailure(uploadedEntity);
        }
    }

    private void notifyStarted(PartialFileEntity uploadedEntity) {
        if (callback != null) {
            callback.onStarted(uploadedEntity);
        }
    }

    /**
     * partNumber is the last part sent. Success needs status 1 and a non-empty file name, which
     * becomes downloadUrl along with the returned hash.
     */
    private void fetchUploadResult(PartialFileEntity entity, int partNumber) {
        UploadCompleter completer = new UploadCompleter();
        VideoInfo2 videoInfo = entity.toVideoEntity();

        UploadCompleter.CompleteResult result = completer.completeToBucket(bizType, videoInfo, partNumber);
        if (result != null && result.status == 1 && !TextUtils.isEmpty(result.fileName)) {
            completeWithUrl(result.fileName, result.fileHash);
        } else {
            failUpload();
        }
    }

    private void completeWithUrl(String downloadUrl, String fileHash) {
        entity.downloadUrl = downloadUrl;
        entity.fileHash = fileHash;
        notifySuccess(entity);
    }

    /**
     * Used when initiation shows the server already has this file name; the hash is left empty.
     */
    private void completeWithUrl(String downloadUrl) {
        completeWithUrl(downloadUrl, "");
    }

    private void initUpload(PartialFileEntity entity, boolean fromResume) {
        if (cancelled) {
            failUpload();
            return;
        }

        // The initiate URL comes from config, with a built-in default when the value is empty.
        String url = ConfigManager.getInstance().getConfig(KtvConfigKeys.bssMultipartInit);
        if (TextUtils.isEmpty(url)) {
            url = "http://upload.example/v2/multipart/initiate";
        }
        DebugLog.debug("upload-video", "initUpload");
        UploadInitiator initiator = new UploadInitiator();
        UploadInitiator.InitiateResult uploadResult = initiator.initiateUpload(
                bizType,
                url,
                entity.auth,
                entity.fileName,
                entity.fileExtension,
                false);
        // Fails unless status is 1 and at least one of upload host, upload id or file name is
        // present.
        if (uploadResult == null || uploadResult.status != 1
                || (TextUtils.isEmpty(uploadResult.uploadHost)
                && TextUtils.isEmpty(uploadResult.uploadId)
                && TextUtils.isEmpty(uploadResult.fileName))) {

            failUpload();
            return;
        }

        // Any host or id means parts must be sent. Without them, only a returned name equal to
        // entity.fileName completes at once; e.g. no host, no id and a different name falls
        // through to uploading parts.
        boolean immediateSuccess = true;
        if ((!TextUtils.isEmpty(uploadResult.uploadHost) || !TextUtils.isEmpty(uploadResult.uploadId))) {// 需要等待
            immediateSuccess = false;
        }
        if (immediateSuccess && !TextUtils.isEmpty(uploadResult.fileName)) {// 直接完成
            immediateSuccess = uploadResult.fileName.equals(entity.fileName);
        }

        if (immediateSuccess) {
            completeWithUrl(uploadResult.fileName);
            return;
        }

        // The new host and id are stored only when a callback exists. onUrlChanged gets the old
        // values when re-initiating after error 10000; a first initiation calls onInitialized.
        if (callback != null) {
            if (fromResume) {
                String oldUploadUrl = entity.uploadUrl;
                String oldUploadId = entity.uploadId;
                entity.uploadUrl = uploadResult.uploadHost;
                entity.uploadId = uploadResult.uploadId;
                callback.onUrlChanged(entity, oldUploadUrl, oldUploadId);
            } else {
                entity.uploadUrl = uploadResult.uploadHost;
                entity.uploadId = uploadResult.uploadId;
                callback.onInitialized(entity);
            }
        }

        // The first part is the whole file when it fits in one chunk, e.g. a 300000-byte file is
        // one part of 300000 bytes at offset 0.
        int chunkLength = chunkSize;
        if (entity.fileLength <= chunkSize) {
            chunkLength = (int) entity.fileLength;
        }
        notifyStarted(entity);
        uploadChunk(entity, 1, 0, chunkLength, entity.fileLength);
    }

    /**
     * A failed query starts a fresh initiation. A stored length of 0 or less returns without
     * sending anything, and otherwise sending continues from the part after the last one stored.
     */
    public void queryUploadProgress(PartialFileEntity entity) {
        PartNumberApi api = new PartNumberApi();
        VideoInfo2 videoInfo = entity.toVideoEntity();

        PartNumberApi.PartNumberResult result = api.queryPartNumber(bizType, videoInfo);

        if (result == null || result.status != 1) {
            initUpload(entity, false);
            return;
        }

        if (result.totalLength <= 0) {
            return;
        }

        DebugLog.debug("upload-video", "queryUploadProgress : " + result.toString());
        int chunkLength = chunkSize;
        int totalLength;
        // The remaining bytes decide the next part's size, e.g. 2621440 in total with 2097152
        // stored leaves 524288, sent as the last part.
        long fileLength = entity.fileLength - result.totalLength;
        if (fileLength <= chunkSize) {
            chunkLength = (int) (entity.fileLength - result.totalLength);
        }
        totalLength = result.totalLength;
        uploadChunk(entity, result.partNumber + 1, totalLength, chunkLength, entity.fileLength);
    }

    /**
     * Sends one part starting at byte offset totalLength and recurses for the next, so each part
     * adds a stack frame. Offsets and part lengths are int, so byte counts must stay within int
     * range.
     */
    private void uploadChunk(PartialFileEntity entity,
                             int partNumber,
                             int totalLength,
                             int chunkLength,
                             long fileLength
                             ) {

        if (cancelled) {
            failUpload();
            return;
        }

        PartUploader uploader = new PartUploader();
        VideoInfo2 videoInfo = entity.toVideoEntity();
        // toVideoEntity does not copy the extension, so it goes in the sourceUrl field.
        videoInfo.setSourceUrl(entity.fileExtension);

        long startTime = System.currentTimeMillis();
        PartUploader.PartUploadResult uploadResult = uploader.uploadPartToBucket(bizType, videoInfo, partNumber, totalLength, chunkLength);
        long endTime = System.currentTimeMillis();

        // A part counts as sent only with status 1 and a positive part number. The reply's
        // totalLength is the number of bytes the server holds so far.
        if (uploadResult != null && uploadResult.status == 1 && uploadResult.partNumber > 0) {
            retryCount = 0;
            initRetryCount = 0;
            queryRetryCount = 0;

            if (callback != null) {
                long diffTime = endTime - startTime;
                // Bytes per second from the bytes added and the elapsed ms, using integer
                // division, e.g. 1048576 bytes in 500 ms gives 2097 times 1000, which is 2097000.
                float speed = (uploadResult.totalLength - totalLength) / diffTime * 1000f;
                callback.onProgress(uploadResult.totalLength, fileLength, Math.round(speed), entity);
            }

            // The next part is a full chunk while more than one chunk remains, and the exact
            // remainder otherwise.
            if (uploadResult.totalLength < fileLength) {
                int chunk = chunkSize;
                long last = fileLength - uploadResult.totalLength;
                if (last > chunk) {
                    uploadChunk(entity, uploadResult.partNumber + 1, uploadResult.totalLength, chunk, fileLength);
                } else {
                    uploadChunk(entity, uploadResult.partNumber + 1, uploadResult.totalLength, (int) fileLength - uploadResult.totalLength, fileLength);
                }
            } else {
                // 成功上传完成
                fetchUploadResult(entity, partNumber);
            }

        } else if (uploadResult == null) {
            failUpload();
        } else if (uploadResult.errorCode == 10000) {
            DebugLog.debug("upload-video", "doUploadFile uploadResult.errorCode == 10000 ---> init");
            if (initRetryCount < 1) {
                initRetryCount++;
                initUpload(entity, true);
            } else {
                failUpload();
            }
        } else if (uploadResult.errorCode == 10001) {
            DebugLog.debug("upload-video", "doUploadFile uploadResult.errorCode == 10001 ---> queryUploadProgress");
            if (queryRetryCount < 1) {
                queryRetryCount++;
                queryUploadProgress(entity);
            } else {
                failUpload();
            }
        } else {
            DebugLog.debug("upload-video", "doUploadFile retry ---> retryCount = " + retryCount);
            if (retryCount < 1) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    DebugLog.e(e);
                }
                retryCount++;
                uploadChunk(entity, partNumber, totalLength, chunkLength, fileLength);
            } else {
                failUpload();
            }
        }
    }

    @Override
    public void run() {
        // Everything below, including every part upload, runs on the calling thread until a
        // callback fires.
        if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
            failUpload();
            return;
        }

        if (cancelled) {
            failUpload();
            return;
        }

        File file = new File(entity.filePath);
        //计算md5、文件扩展名
        if (file.exists() && file.length() > 0) {

            String fileMD5 = Md5Utils.getFileMd5(file);
            String fileExtension = getFileExtension(file);
            this.fileExtension = "" + fileExtension;

            if (TextUtils.isEmpty(entity.fileName)) {
                // 文件名称，使用时间戳代替
                this.entity.fileName = System.currentTimeMillis() + fileMD5 + fileExtension;
            }
            entity.fileMd5 = fileMD5;
            entity.fileExtension = fileExtension;
            entity.fileLength = new File(entity.filePath).length();

            // Duration in ms is read through VideoSplit, which is released right after.
            VideoSplit split = VideoSplit.create();
            split.open(entity.filePath);
            entity.duration = split.getDurationMs();
            split.release();
        }

        if (!(new File(entity.filePath).exists())) {
            failUpload();
            return;
        }

        if (cancelled) {
            failUpload();
            return;
        }

        // 断点续传
        if (tryResumeUpload(entity)) {
            return;
        }

        // 首次上传，先授权
        requestAuth(entity);
    }

    protected String getFileExtension(File file) {
        if (file != null && file.exists() && !file.isDirectory()) {// 判断文件为文件且存在
            String fileName = file.getName();
            int index = fileName.lastIndexOf('.');
            if (index > -1 && index < fileName.length() - 1) {
                String ext = fileName.substring(index + 1);
                return ext;
            }
        }
        return "";
    }

    /**
     * Takes over only when the entity already has an upload host and id and the server reports a
     * positive part count and length. When every byte is stored, a lookup by file name decides:
     * non-empty data completes with the stored name and hash, while empty data returns false so a
     * new upload starts. Otherwise sending continues from the next part.
     */
    private boolean tryResumeUpload(PartialFileEntity entity) {
        if (!TextUtils.isEmpty(entity.uploadUrl) && !TextUtils.isEmpty(entity.uploadId)) {
            // 查询之前的进度
            PartNumberApi api = new PartNumberApi();
            VideoInfo2 videoInfo = entity.toVideoEntity();
            PartNumberApi.PartNumberResult result = api.queryPartNumber(bizType, videoInfo);
            if (result != null && result.status == 1 && result.partNumber > 0 && result.totalLength > 0) {

                DebugLog.debug("upload-video", "任务已存在，断点续传");

                if (result.totalLength == entity.fileLength) {
                    MomentsRequest request = new MomentsRequest();
                    LikeCheckResult checkResult = request.query(entity.fileName);
                    if (checkResult != null && !TextUtils.isEmpty(checkResult.data)) {
                        completeWithUrl(entity.fileName, entity.fileHash);
                    } else {
                        return false;
                    }
                } else {
                    int chunkLength = chunkSize;
                    long fileLength = entity.fileLength - result.totalLength;
                    if (fileLength <= chunkSize) {
                        chunkLength = (int) (entity.fileLength - result.totalLength);
                    }

                    uploadChunk(entity, result.partNumber + 1, result.totalLength, chunkLength, entity.fileLength);
                }
                return true;
            }
        }
        return false;
    }

    private void requestAuth(PartialFileEntity entity) {
        UploadAuthorizationApi api = new UploadAuthorizationApi();
        // Authorization uses the fixed "mixesaudio" type rather than bizType, along with the file
        // name. The token is kept in entity.auth for initiation.
        UploadAuthorizationApi.AuthorizationResult result = api.requestUploadAuthorization(
                "mixesaudio",
                entity.fileName,
                "POST",
                2);

        if (result == null || result.status != 1 || TextUtils.isEmpty(result.authorization)) {
            failUpload();
            return;
        }
        entity.auth = result.authorization;
        initUpload(entity, false);
    }

    private void failUpload() {
        notifyFailure(this.entity);
    }

    /**
     * The simpler listener adapted by the second constructor; progress arrives as a percentage
     * plus uploaded bytes.
     */
    public interface Callback {
        void onUploadSuccess(UploadEntity entity);

        void onUploadFail(UploadEntity entity);

        void onUploadProgress(int progress, long uploadPos, UploadEntity entity);
    }

    /**
     * onProgress receives the bytes stored so far, the file length and bytes per second.
     */
    public interface UploadCallback {
        void onSuccess2(PartialFileEntity entity);

        void onFailure(PartialFileEntity entity);

        void onProgress(int finished, long total, int speed, PartialFileEntity entity);

        void onStarted(PartialFileEntity entity);

        void onUrlChanged(PartialFileEntity entity, String oldUrl, String oldId);

        void onInitialized(PartialFileEntity entity);
    }
}
