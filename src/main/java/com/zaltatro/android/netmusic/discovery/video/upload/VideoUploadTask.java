/*
 * Takes one video post from its local file through transcoding, a chunked upload and publishing on
 * the server. startUpload calls startConvert, which reuses an earlier transcode or runs the
 * converter (or the sound-effect audio replacement); the completion callback hashes the output,
 * and waitForPublish then runs this task on a background executor. run uploads a cover image and
 * then takes one of two paths: the multipart path (auth, initiate, doUploadFile parts, complete,
 * release) or the ugc-mv path (domain fetch, doUploadUgcMvFile chunks, releaseUgcMv). The
 * VideoPostInfo, the retry counters and the volatile cancel flags are shared by all steps; each
 * status change goes out as a ZoneTaskEvent on EventBus, and progress is saved through ZoneConfig
 * under the "video_" prefix.
 */
package com.zaltatro.android.netmusic.discovery.video.upload;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.utils.upload.ImageUploader;
import com.zaltatro.android.common.utils.upload.ServiceConfigManager;
import com.zaltatro.android.common.utils.upload.UploadParams;
import com.zaltatro.android.netmusic.discovery.flow.zone.event.ZoneTaskEvent;
import com.zaltatro.android.netmusic.discovery.flow.zone.config.ZoneConfig;
import com.zaltatro.android.netmusic.discovery.flow.zone.task.UploadTaskListener;
import com.zaltatro.android.netmusic.discovery.flow.zone.task.ZoneTaskManager;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.UploadTaskModel;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.MomentsRequest;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.entity.LikeCheckResult;
import com.zaltatro.android.netmusic.discovery.video.VideoInfo2;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.kugouplayer.MediaConvert;
import com.zaltatro.common.player.kugouplayer.ReplaceAudioOfMp4;
import com.zaltatro.common.player.kugouplayer.VideoConvert;
import com.zaltatro.common.player.kugouplayer.VideoSplit;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;

public class VideoUploadTask implements UploadTaskListener, VideoConvert.OnVideoConvertListener, Runnable {
    /**
     * Created in the constructor and released after a successful transcode, or by cancel while
     * converting.
     */
    private VideoConvert videoConvert;
    /**
     * Set only when the local video has sound effects, so it stays null otherwise and every use
     * checks for null.
     */
    private MediaConvert soundEffectConvert;
    private VideoPostInfo uploadTask;
    /**
     * Same-part retries in doUploadFile, up to 3, each after a 1 s sleep; cleared on any
     * successful part and in onUploadFailed.
     */
    private int uploadRetryCount = 0;
    /**
     * Re-initiations after part error 10000, up to 3.
     */
    private int initRetryCount = 0;
    /**
     * The ugc-mv path uses its own pair of counters, each capped at 2: same-chunk retries, then
     * re-fetches of the upload domain.
     */
    private int ugcMvRetryCount = 0;
    private int ugcMvInitRetryCount = 0;
    /**
     * Progress queries after part error 10001, up to 3.
     */
    private int queryRetryCount = 0;
    /**
     * 1 MiB parts: a 2,500,000-byte file goes up as 1,048,576 + 1,048,576 + 402,848 bytes.
     */
    private int chunkSize = 1024 * 1024;
    /**
     * Volatile so that a cancel from another thread is seen by isActive, which the upload thread
     * calls before every chunk.
     */
    private volatile boolean cancelled = false;
    private volatile boolean cleanupOnCancel = false;
    /**
     * These two flags tell cancel which APM record to send and whether the converters must be
     * stopped.
     */
    private boolean uploading = false;
    private boolean converting = false;

    /**
     * A key of zero or below marks a new task: it gets its initial status from ZoneConfig and a
     * start event (status 0, progress 0). A positive key means a task rebuilt from saved state,
     * which starts in status 2, the same status onUploadFailed posts.
     */
    public VideoUploadTask(VideoPostInfo uploadTask) {
        super();
        this.uploadTask = uploadTask;
        videoConvert = VideoConvert.create();
        videoConvert.setOnVideoConvertListener(this);
        if (uploadTask != null) {
            VideoInfo2 videoInfo = uploadTask.getLocalVideo();
            if (videoInfo != null && videoInfo.isSoundEffects()) {
                soundEffectConvert = new MediaConvert();
            }
            if (this.uploadTask.getKey() <= 0) {
                DebugLog.d("hch-video", "VideoUploadTask getKey() = 0 STATUS_ADD_TASK");
                this.uploadTask.setInitialStatus(ZoneConfig.getConfig());
                postStartEvent();
            } else {
                DebugLog.d("hch-video", "VideoUploadTask getKey() ！= 0 STATUS_UPLOAD_FAILED");
                this.uploadTask.setStatus(2);
            }
        }
    }

    /**
     * Asks the server to assemble the parts up to partNumber. Publishing follows only if the
     * status is 1 and a file name comes back; otherwise the failure is reported at step 6, with
     * E1/32 when the server sent no APM data.
     */
    public void completeUpload(VideoInfo2 videoInfo, int partNumber) {
        UploadCompleter uploadCompleter = new UploadCompleter();
        UploadCompleter.CompleteResult completeResult = uploadCompleter.complete(videoInfo, partNumber);
        DebugLog.d("hch-video", "completeUpload completeResult = " + completeResult.toString() + " " +
                "fileSize = " + videoInfo.getLength());
        if (completeResult.status == 1 && !TextUtils.isEmpty(completeResult.fileName)) {
            releaseVideo(completeResult.fileName);
        } else {
            //发布失败
            onUploadFailed();
            if (completeResult.netApmData == null) {
                completeResult.netApmData = new ApmRecord();
                completeResult.netApmData.setErrorCode("E1");
                completeResult.netApmData.setErrorDetail("32");
            }
            completeResult.netApmData.setStep(6);
            reportApm(completeResult.netApmData);
        }
    }

    /**
     * Task type 1 publishes through AltVideoReleaseProtocol and every other type through
     * VideoPublisher. Success requires status 1 and a dynamicId of zero or more.
     */
    private void releaseVideo(String fileName) {
        uploadTask.setFilename(fileName);
        VideoPublisher.PublishResult state;
        if (uploadTask.getType() == 1) {
            VideoPublisher publisher = new AltVideoReleaseProtocol();
            state = publisher.publish(uploadTask);
        } else {
            VideoPublisher publisher = new VideoPublisher();
            state = publisher.publish(uploadTask);
        }
        DebugLog.d("hch-video", "VideoReleaseProtocol  = " + state.toString());
        if (state.status == 1 && state.dynamicId >= 0) {
            completeTask(state.dynamicId, state.videoId);
            uploading = false;
            //统计上报
            ApmRecord apmRecord = new ApmRecord();
            apmRecord.setStatus(1);
            reportApm(apmRecord);
        } else {
            // The server's error string is stored as the task title so listeners of the failure
            // event can show it.
            uploadTask.setTitle(state.errorCode);
            if (state.netApmData == null) {
                state.netApmData = new ApmRecord();
                state.netApmData.setErrorCode("E1");
                state.netApmData.setErrorDetail("33");
            }
            // A nonzero server errCode replaces the default detail with its absolute value; for
            // example, errCode -20 is reported as "20".
            if (Math.abs(state.errCode) > 0) {
                state.netApmData.setErrorDetail("" + Math.abs(state.errCode));
            }
            state.netApmData.setStep(7);
            reportApm(state.netApmData);
            //发布失败
            onUploadFailed();
        }

    }

    /**
     * Starts a multipart upload against the domain and signature that initImageUpload stored on
     * the video info.
     */
    private void initUpload(VideoInfo2 videoInfo) {
        DebugLog.d("hch-video", "initUpload");
        UploadInitiator uploadInitiator = new UploadInitiator();
        UploadInitiator.InitiateResult initResult = uploadInitiator.initiate(videoInfo.getUploadDomain(), videoInfo.getAuthority(), videoInfo.getFileName(), "");
        //上传地址与uploadId都为空且文件名一致时直接发布，否则开始分片上传
        if (initResult != null && initResult.status == 1 &&
                (!TextUtils.isEmpty(initResult.uploadHost) || !TextUtils.isEmpty(initResult.uploadId) || !TextUtils.isEmpty(initResult.fileName))) {
            // An empty host and an empty uploadId, together with a returned file name equal to the
            // local one, mean the server already holds the file, so the code publishes at once;
            // any other successful reply starts the part upload.
            if (!(TextUtils.isEmpty(initResult.uploadHost) && TextUtils.isEmpty(initResult.uploadId)
                    && !TextUtils.isEmpty(initResult.fileName) && initResult.fileName.equals(videoInfo.getFileName()))) {
                videoInfo.setUploadUrl(initResult.uploadHost);
                videoInfo.setUploadId(initResult.uploadId);
                // The host and uploadId are saved before the first part so that a later run can
                // resume through resumeUpload.
                saveTaskState();
                isActive();
                // The first part is at most one chunk; for example, a 300,000-byte file goes up as
                // a single 300,000-byte part 1.
                int realSize = videoInfo.getLength() > chunkSize ? chunkSize : (int) videoInfo.getLength();
                doUploadFile(videoInfo, 1, 0, realSize, videoInfo.getLength());
            } else {
                releaseVideo(initResult.fileName);
            }
        } else {
            //初始化失败上报统计
            onUploadFailed();
            // A failed initiation reuses the server's APM record if there is one, else E1/34, and
            // always at step 4.
            ApmRecord apmRecord = initResult != null ? initResult.netApmData : null;
            if (apmRecord == null) {
                apmRecord = new ApmRecord();
                apmRecord.setErrorCode("E1");
                apmRecord.setErrorDetail("34");
            }
            apmRecord.setStep(4);
            reportApm(apmRecord);
        }
    }

    /**
     * Reached after part error 10001. It asks the server which parts it already has and continues
     * from there; if the query fails, it falls back to a fresh initUpload.
     */
    public void queryUploadProgress(VideoInfo2 videoInfo) {
        PartNumberApi api = new PartNumberApi();
        PartNumberApi.PartNumberResult partNumberResult = api.queryPartNumber(videoInfo);
        if (partNumberResult == null || partNumberResult.status != 1) {
            initUpload(videoInfo);
        } else {
            // Resumes only when the server reports a positive stored length.
            if (partNumberResult.totalLength > 0) {
                DebugLog.d("hch-video", "queryUploadProgress : " + partNumberResult.toString());
                // For example, a 3,500,000-byte file with 2,097,152 bytes stored leaves 1,402,848
                // bytes; that is more than a chunk, so the next part is 1,048,576 bytes starting
                // at offset 2,097,152.
                int realSize = (videoInfo.getLength() - partNumberResult.totalLength) > chunkSize ? chunkSize : (int) (videoInfo.getLength() - partNumberResult.totalLength);
                doUploadFile(videoInfo, partNumberResult.partNumber + 1, partNumberResult.totalLength, realSize, videoInfo.getLength());
            }
        }
    }

    /**
     * Gets a fresh upload domain for the ugc-mv path and restarts from offset 0. The state
     * argument is 1 when the whole file fits in one chunk and 0 when more chunks will follow.
     */
    private void initUgcMvUpload(VideoInfo2 videoInfo) {
        UploadDomainFetcher uploadDomainFetcher = new UploadDomainFetcher();
        UploadDomainFetcher.DomainResult domainResult = uploadDomainFetcher.fetch();
        if (domainResult == null || domainResult.status != 1
                || TextUtils.isEmpty(domainResult.uploadDomain)) {
            onUploadFailed();
            return;
        }
        DebugLog.d("hch-video", "initUgcMvUpload : " + domainResult.uploadDomain);
        videoInfo.setUploadUrl(domainResult.uploadDomain);
        saveTaskState();
        isActive();
        if (videoInfo.getLength() > chunkSize) {
            doUploadUgcMvFile(videoInfo, 0, 0, chunkSize, videoInfo.getLength());
        } else {
            doUploadUgcMvFile(videoInfo, 1, 0, (int) videoInfo.getLength(), videoInfo.getLength());
        }
    }

    /**
     * Sends one chunk and then calls itself for the next one, so the stack grows by one frame per
     * chunk (about 100 frames for a 100 MiB file). The server's uploadedOffset, not the local
     * offset, sets where the next chunk starts.
     */
    public void doUploadUgcMvFile(VideoInfo2 videoInfo, int state, int offset, int realSize, long totalSize) {
        if (!isActive()) return;
        DebugLog.d("hch-video", "doUploadUgcMvFile offset = " + offset + " realSize = " + realSize + " " +
                "totalSize = " + totalSize);
        UploadUgcMvRequest request = new UploadUgcMvRequest();
        UploadUgcMvRequest.UploadUgcMvResult uploadResult = request.upload(videoInfo, state, offset, realSize);
        if (uploadResult != null && uploadResult.status == 1) {
            ugcMvRetryCount = 0;
            ugcMvInitRetryCount = 0;
            // The upload continues while the server reports fewer bytes than the total and
            // uploadState 0. With uploadState 1 and a releaseToken, the upload is complete and
            // gets published.
            if (uploadResult.uploadedOffset < totalSize && uploadResult.uploadState == 0) {
                updateProgress(uploadResult.uploadedOffset, totalSize);
                // For example, with a total of 2,500,000 and 2,097,152 bytes uploaded, the 402,848
                // bytes left fit in one chunk, so they go as the final chunk with state 1.
                if ((totalSize - uploadResult.uploadedOffset) > chunkSize) {
                    doUploadUgcMvFile(videoInfo, 0, uploadResult.uploadedOffset, chunkSize, totalSize);
                } else {
                    doUploadUgcMvFile(videoInfo, 1, uploadResult.uploadedOffset, (int)
                            (totalSize - uploadResult.uploadedOffset), totalSize);
                }
            } else if (uploadResult.uploadState == 1 && !TextUtils.isEmpty(uploadResult.releaseToken)) {
                DebugLog.d("hch-video", "doUploadUgcMvFile uploadResult = " + uploadResult.toString());
                updateProgress(totalSize, totalSize);
                releaseUgcMv(uploadResult.releaseToken);
            }
        } else {
            DebugLog.d("hch-video", "doUploadUgcMvFile failed retry offset = " + offset + " realSize = "
                    + realSize + " totalSize = " + totalSize);
            // Failure handling escalates in stages: up to two retries of the same chunk after a 1
            // s pause, then up to two restarts through initUgcMvUpload, then a final failure
            // reported at step 9 (E1/40 when the server sent nothing).
            if (ugcMvRetryCount < 2) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    DebugLog.e(e);
                }
                ugcMvRetryCount++;
                doUploadUgcMvFile(videoInfo, state, offset, realSize, totalSize);
            } else if (ugcMvInitRetryCount < 2) {
                ugcMvInitRetryCount++;
                initUgcMvUpload(videoInfo);
            } else {
                //上传失败
                ApmRecord apmRecord;
                if (uploadResult != null && uploadResult.netApmData != null) {
                    uploadResult.netApmData.setStep(9);
                    apmRecord = uploadResult.netApmData;
                } else {
                    apmRecord = new ApmRecord();
                    apmRecord.setErrorCode("E1");
                    apmRecord.setErrorDetail("40");
                }
                reportApm(apmRecord);
                uploadTask.setErrorMessage("上传视频失败");
                onUploadFailed();
            }
            // By this point the nested calls have already run to success or final failure, so both
            // counters are cleared for the next failing chunk.
            ugcMvRetryCount = 0;
            ugcMvInitRetryCount = 0;
        }
    }

    /**
     * The releaseToken from the last chunk is stored as the video URL before publishing. Task type
     * 1 uses AltUgcMvReleaseProtocol.
     */
    private void releaseUgcMv(String fileName) {
        uploadTask.setVideoUrl(fileName);
        UgcMvReleaseProtocol.UgcMvReleaseResult state;
        if (uploadTask.getType() == 1) {
            UgcMvReleaseProtocol protocol = new AltUgcMvReleaseProtocol();
            state = protocol.release(uploadTask);
        } else {
            UgcMvReleaseProtocol protocol = new UgcMvReleaseProtocol();
            state = protocol.release(uploadTask);
        }
        DebugLog.d("hch-video", "releaseUgcMv  = " + state.toString());
        // On failure, the title and message come from the server. E1/35 at step 7 is the default
        // APM record, and a generic message is used when the server gave none.
        if (state.status != 1) {
            uploadTask.setTitle(state.errorTitle);
            uploadTask.setErrorMessage(state.errorMessage);
            if (state.netApmData == null) {
                state.netApmData = new ApmRecord();
                state.netApmData.setErrorCode("E1");
                state.netApmData.setErrorDetail("35");
            }
            state.netApmData.setStep(7);
            reportApm(state.netApmData);
            if (TextUtils.isEmpty(uploadTask.getErrorMessage())) {
                uploadTask.setErrorMessage("发布视频失败");
            }
            onUploadFailed();
        } else {
            // The ugc-mv release returns no video id, so -1 is stored.
            completeTask(state.dynamicId, -1);
            uploading = false;
            //统计上报
            ApmRecord apmRecord = new ApmRecord();
            apmRecord.setStatus(1);
            reportApm(apmRecord);
        }
    }

    /**
     * Uploads one part and calls itself for the next. The server's partNumber + 1 and its
     * totalLength become the next part number and offset, so the server's count is what drives
     * progress.
     */
    public void doUploadFile(VideoInfo2 videoInfo, int partNumber, int offset, int realSize, long totalSize) {
        if (!isActive()) return;
        DebugLog.d("hch-video", "doUploadFile");
        PartUploader uploader = new PartUploader();
        PartUploader.PartUploadResult uploadResult = uploader.uploadPart(videoInfo, partNumber, offset, realSize);
        // A reply only counts as success if it also carries a positive partNumber.
        if (uploadResult != null && uploadResult.status == 1 && uploadResult.partNumber > 0) {
            uploadRetryCount = 0;
            initRetryCount = 0;
            queryRetryCount = 0;
            if (uploadResult.totalLength < totalSize) {
                updateProgress(uploadResult.totalLength, totalSize);
                if ((totalSize - uploadResult.totalLength) > chunkSize) {
                    doUploadFile(videoInfo, uploadResult.partNumber + 1, uploadResult.totalLength, chunkSize, totalSize);
                } else {
                    doUploadFile(videoInfo, uploadResult.partNumber + 1, uploadResult.totalLength, (int)
                            (totalSize - uploadResult.totalLength), totalSize);
                }
            } else {
                updateProgress(totalSize, totalSize);
                // The completion request passes the number of the part this call just sent.
                completeUpload(videoInfo, partNumber);
            }
        } else {
            // Error 10000 restarts the upload through initUpload, and error 10001 resyncs with the
            // server through queryUploadProgress. Each is capped at 3 tries, and once the cap is
            // reached the upload fails without an APM report.
            if (uploadResult != null && uploadResult.errorCode == 10000) {
                DebugLog.d("hch-video", "doUploadFile uploadResult.errorCode == 10000 ---> init");
                if (initRetryCount < 3) {
                    initRetryCount++;
                    initUpload(videoInfo);
                } else {
                    onUploadFailed();
                }
            } else if (uploadResult != null && uploadResult.errorCode == 10001) {
                DebugLog.d("hch-video", "doUploadFile uploadResult.errorCode == 10001 ---> queryUploadProgress");
                if (queryRetryCount < 3) {
                    queryRetryCount++;
                    queryUploadProgress(videoInfo);
                } else {
                    onUploadFailed();
                }
            } else {
                DebugLog.d("hch-video", "doUploadFile retry ---> retryCount = " + uploadRetryCount);
                // Other errors retry the same part with the same offset and size, up to 3 times.
                // After that the failure is reported at step 5, with E1/36 when the server sent no
                // record.
                if (uploadRetryCount < 3) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        DebugLog.e(e);
                    }
                    uploadRetryCount++;
                    doUploadFile(videoInfo, partNumber, offset, realSize, totalSize);
                } else {
                    //上传分片失败上报统计
                    ApmRecord apmRecord = uploadResult != null ? uploadResult.netApmData : null;
                    if (apmRecord == null) {
                        apmRecord = new ApmRecord();
                        apmRecord.setErrorCode("E1");
                        apmRecord.setErrorDetail("36");
                    }
                    apmRecord.setStep(5);
                    reportApm(apmRecord);
                    onUploadFailed();
                }
            }
        }
    }


    /**
     * 开始上传,如果上传过则从uploadId开始续传。
     */
    @Override
    public void run() {
        // Starts APM event "42134"; reportApm ends it on every outcome that reports.
        DebugLog.d("hch-video", "VideoUploadTask run");
        ApmManager.getInstance().startEvent("42134");
        if (uploadTask == null || uploadTask.getLocalVideo() == null) {
            onUploadFailed();
            ZoneTaskManager.getInstance().cancelTask(uploadTask.getKey());
            return;
        }
        // The task is saved before the network check, so it persists even when the run stops right
        // away.
        saveTaskState();
        if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
            uploadTask.setErrorMessage("未找到可用的网络连接");
            onUploadFailed();
            return;
        }
        if (!isActive()) {
            return;
        }
        // Set so that a cancel from now on sends the upload-phase APM record.
        uploading = true;
        VideoInfo2 videoInfo = uploadTask.getLocalVideo();
        updateProgress(0, videoInfo.getLength());
        // The ugc-mv path uploads the cover and then the chunks. The other path first tries to
        // resume a saved multipart upload and otherwise starts from auth.
        if (uploadTask.isFromUgcMv()) {
            if (!uploadPhoto(videoInfo)) {
                return;
            }
            initUgcMvUpload(videoInfo);
        } else {
            if (!resumeUpload(videoInfo)) {
                initImageUpload(videoInfo);
            }
        }
    }

    /**
     * check是否续传
     */
    private boolean resumeUpload(VideoInfo2 videoInfo) {
        // Resuming needs a saved upload host and uploadId. The server must also report at least
        // one stored part and a positive length, and a cover URL must already be set, since this
        // path never calls uploadPhoto.
        if (!TextUtils.isEmpty(videoInfo.getUploadUrl()) && !TextUtils.isEmpty(videoInfo.getUploadId())) {
            PartNumberApi api = new PartNumberApi();
            PartNumberApi.PartNumberResult partNumberResult = api.queryPartNumber(videoInfo);
            if (partNumberResult != null && partNumberResult.status == 1
                    && partNumberResult.partNumber > 0 && partNumberResult.totalLength > 0
                    && !TextUtils.isEmpty(uploadTask.getCoverUrl())) {
                DebugLog.d("hch-video", "任务已存在，断点续传");
                // If the server holds every byte, the file name is checked with MomentsRequest.
                // Non-empty data leads to publishing at once; otherwise the method returns false,
                // and run starts over through initImageUpload.
                if (partNumberResult.totalLength == videoInfo.getLength()) {//任务已完成，直接发布
                    LikeCheckResult result = new MomentsRequest().query(videoInfo.getFileName());
                    if (result != null && !TextUtils.isEmpty(result.data)) {
                        releaseVideo(videoInfo.getFileName());
                    } else {
                        return false;
                    }
                } else {
                    int realSize = (videoInfo.getLength() - partNumberResult.totalLength) > chunkSize ? chunkSize : (int) (videoInfo.getLength() - partNumberResult.totalLength);
                    doUploadFile(videoInfo, partNumberResult.partNumber + 1, partNumberResult.totalLength, realSize, videoInfo.getLength());
                }
                // True means this method handled the upload itself, whether that was publishing or
                // continuing the parts.
                return true;
            }
        }
        return false;
    }

    private void initImageUpload(VideoInfo2 videoInfo) {
        // Requests an upload signature for "vmobile". A usable reply needs status 1, an upload
        // domain and a sign; anything else fails at step 1 (E1/31 by default).
        UploadAuthApi.AuthResult2 authResult = UploadAuthApi.requestAuth("vmobile", videoInfo.getFileName());
        if (authResult == null || authResult.status != 1 ||
                TextUtils.isEmpty(authResult.uploadDomain) || TextUtils.isEmpty(authResult.sign)) {
            onUploadFailed();
            //上报统计
            ApmRecord apmRecord = authResult != null ? authResult.apmResponse : null;
            if (apmRecord == null) {
                apmRecord = new ApmRecord();
                apmRecord.setErrorCode("E1");
                apmRecord.setErrorDetail("31");
            }
            apmRecord.setStep(1);
            reportApm(apmRecord);
            return;
        }
        // The download URL from auth becomes the video URL, and the domain and sign are stored on
        // the video info for initUpload to use.
        uploadTask.setVideoUrl(authResult.downloadUrl);
        videoInfo.setUploadDomain(authResult.uploadDomain);
        videoInfo.setAuthority(authResult.sign);
        if (!uploadPhoto(videoInfo)) return; //图片上传
        DebugLog.d("hch-video", "图片上传");
        // The state is saved after the cover upload so that the cover URL also persists before
        // initiation.
        saveTaskState();
        if (!isActive()) return;
        initUpload(videoInfo);
    }

    /**
     * 上传封面图并赋值封面图URL
     */
    private boolean uploadPhoto(VideoInfo2 videoInfo) {
        // Requires the "mobileservice" config to be enabled and to have an app id, a domain and a
        // token; otherwise the upload fails at step 2 with E1/30.
        ServiceConfigManager.ServiceConfig config = ServiceConfigManager.getConfig("mobileservice");
        if (config == null || !config.isEnabled() || StringUtils.isEmpty(config.getAppId()) || StringUtils.isEmpty(config.getDomain()) ||
                StringUtils.isEmpty(config.getToken())) {
            onUploadFailed();
            ApmRecord apmRecord = new ApmRecord();
            apmRecord.setErrorDetail("30");
            apmRecord.setStep(2);
            apmRecord.setErrorCode("E1");
            //上报统计
            reportApm(apmRecord);
            return false;
        }
        // A cover URL that already starts with "http" came from an earlier attempt, so it is
        // reused without uploading again.
        if (!TextUtils.isEmpty(uploadTask.getCoverUrl()) && uploadTask.getCoverUrl().startsWith("http")) {
            return true;
        }
        UploadParams params = new UploadParams(config.getAppId(), "UPLOAD_PHOTO");
        ImageUploader.ImageUploadOutcome imageUpload = ImageUploader.upload(resolvePath(videoInfo.getCover()), 1048576, false, config.getToken(), params);
        // A failed cover upload is reported at step 3 with the uploader's status (0 when there was
        // no reply) and no detail string.
        if (imageUpload == null || StringUtils.isEmpty(imageUpload.path)) {//图片上传失败
            onUploadFailed();
            //图片上传失败，上报统计
            ApmRecord apmRecord = new ApmRecord();
            apmRecord.setStatus(imageUpload == null ? 0 : imageUpload.status);
            apmRecord.setStep(3);
            apmRecord.setErrorCode("E1");
            reportApm(apmRecord);
            return false;
        }
        // The cover URL is the config domain and the returned path joined with no separator added
        // between them.
        uploadTask.setCoverUrl(config.getDomain() + imageUpload.path);
        return true;
    }

    /**
     * Falls back to the task's cover URL when the path is empty or names a missing file.
     * Otherwise, and when there is no cover URL, the path is returned unchanged.
     */
    private String resolvePath(String path) {
        if (TextUtils.isEmpty(path)) {
            if ((uploadTask != null && !TextUtils.isEmpty(uploadTask.getCoverUrl()))) {
                path = uploadTask.getCoverUrl();
            }
        } else {
            File f = new File(path);
            if (!f.exists()) {
                if ((uploadTask != null && !TextUtils.isEmpty(uploadTask.getCoverUrl()))) {
                    path = uploadTask.getCoverUrl();
                }
            }
        }
        return path;
    }

    /**
     * 判断是否取消，若取消，发送取消事件，清理相关文件
     */
    private boolean isActive() {
        // This method has three outcomes. A cancelled task posts the cancel event, deletes its
        // files if cleanupOnCancel is set, and returns false. A task whose owner differs from the
        // current valid user is marked cancelled and failed. Any other task returns true.
        if (cancelled) {
            postCancelEvent();

            if (cleanupOnCancel) {
                deleteTaskFiles();
            }
            return false;
        } else if (UserPrefs.getValidUserId() != uploadTask.getOwnerId()) {
            // Setting cancelled here means any later call takes the first branch and posts a
            // cancel event.
            cancelled = true;
            ZoneTaskManager.getInstance().cancelTask(getKey2());
            onUploadFailed();
            return false;
        } else {
            return true;
        }
    }

    /**
     * totalLength must be positive. The percentage uses integer division and is capped at 100; for
     * example, 1,048,576 of 2,500,000 gives 104,857,600 / 2,500,000 = 41.
     */
    private void updateProgress(long uploadedLength, long totalLength) {
        ZoneTaskEvent event;
        event = createEvent(1);
        int progress = (int) (uploadedLength * 100 / totalLength);
        if (progress <= 100) uploadTask.setProgress(progress);
        else uploadTask.setProgress(100);
        EventBus.getDefault().post(event);
    }

    /**
     * The manager entry and the saved state are removed under the old key before setKey replaces
     * it with dynamicId, because deleteTaskFiles looks up the key through getKey2. The event is
     * created first but holds the same task object, so listeners see the new key, videoId and
     * progress 100.
     */
    private void completeTask(long dynamicId, long videoId) {
        ZoneTaskManager.getInstance().cancelTask(uploadTask.getKey());
        deleteTaskFiles();
        ZoneTaskEvent event = createEvent(3);
        uploadTask.setKey(dynamicId);
        uploadTask.setVideoId(videoId);
        uploadTask.setProgress(100);
        EventBus.getDefault().post(event);
    }

    /**
     * Posts status 2 and resets the part-upload counters and both phase flags; the ugc-mv counters
     * are not reset here. A toast shows the task's error message, or a generic one when there is
     * none.
     */
    public void onUploadFailed() {
        ZoneTaskEvent event = createEvent(2);
        EventBus.getDefault().post(event);
        uploadRetryCount = 0;
        initRetryCount = 0;
        queryRetryCount = 0;
        converting = false;
        uploading = false;
        if (uploadTask != null && !TextUtils.isEmpty(uploadTask.getErrorMessage())) {
            ToastUtils.show(KGCommonApplication.getContext(), uploadTask.getErrorMessage());
        } else {
            ToastUtils.show(KGCommonApplication.getContext(), "发布视频动态失败");
        }
    }

    /**
     * Reports transcode progress as status 5; upload progress uses status 1.
     */
    private void postProgress(int progress) {
        ZoneTaskEvent event = createEvent(5);
        uploadTask.setProgress(progress);
        EventBus.getDefault().post(event);
    }

    private void postStartEvent() {
        ZoneTaskEvent event = createEvent(0);
        uploadTask.setProgress(0);
        EventBus.getDefault().post(event);
    }

    /**
     * Removes the task from ZoneTaskManager before posting status 4. Both cancel and isActive use
     * this method.
     */
    private void postCancelEvent() {
        ZoneTaskManager.getInstance().cancelTask(uploadTask.getKey());
        ZoneTaskEvent event = createEvent(4);
        EventBus.getDefault().post(event);
    }

    private long convertStartTime, convertEndTime;

    /**
     * A finished transcode is reused only if the flag is set, the output file exists and an MD5
     * was recorded. In that case run is scheduled directly, without waiting in waitForPublish.
     */
    private void startConvert() {
        if (uploadTask.isTranscodeSucceed() && new File(uploadTask.getLocalVideo().getDestPath()).exists()
                && !TextUtils.isEmpty(uploadTask.getLocalVideo().getMd5())) {
            DebugLog.d("hch-video", "已经转码成功，开始上传");
            BackgroundExecutor.getInstance().execute(this);
        } else {
            DebugLog.d("hch-video", "开始转码");
            saveTaskState();
            isActive();
            // The start time is paired with convertEndTime in onMessage for the duration log, and
            // "42133" is ended by reportUploadResult or reportUploadError.
            convertStartTime = System.currentTimeMillis();
            ApmManager.getInstance().startEvent("42133");
            VideoInfo2 videoInfo = uploadTask.getLocalVideo();
            if (videoInfo != null) {
                if (!FileUtils2.isDirectory(StoragePaths.dynamicVideoDir)) {
                    new File(StoragePaths.dynamicVideoDir).mkdir();
                }
                converting = true;
                if (videoInfo.isSoundEffects()) {
                    replaceAudio(videoInfo);
                } else {
                    String srcPath = uploadTask.getLocalVideo().getPath();
                    // The source file size serves as the length until onMessage replaces it with
                    // the size of the output.
                    uploadTask.getLocalVideo().setLength(new File(srcPath).length());
                    VideoConvert.Param param = new VideoConvert.Param(videoInfo.getPath(), videoInfo.getDestPath(),
                            videoInfo.getStartPosition(), videoInfo.getEndPosition());
                    videoConvert.startConvert(param);
                }
            } else {
                //转码出错
                reportUploadResult("42133", false, "E4", String.valueOf(0));
            }

        }
    }

    /**
     * Builds the effect audio first and then muxes it into destPath. The existence check right
     * after startConvertAnimalese relies on the effect file being written by the time that call
     * returns.
     */
    private void replaceAudio(final VideoInfo2 videoInfo) {
        if (!FileUtils2.exists(StoragePaths.dynamicVideoEffectsDir)) {
            FileUtils2.mkdirs(StoragePaths.dynamicVideoEffectsDir);
        }
        //生成音频
        soundEffectConvert.startConvertAnimalese(videoInfo.getPath(), videoInfo.getSoundEffectsPath(),
                StoragePaths.videoLettersStripDir, 0, videoInfo.getDuration(), videoInfo.getStartPosition(),
                videoInfo.getEndPosition(), 2000);
        if (!new File(videoInfo.getSoundEffectsPath()).exists()) {
            uploadTask.setErrorMessage("声音特效处理失败");
            onUploadFailed();
            return;
        }
        ReplaceAudioOfMp4 replaceAudioOfMp4 = ReplaceAudioOfMp4.create();
        replaceAudioOfMp4.setOnRAEventListener(new ReplaceAudioOfMp4.OnRAEventListener() {
            @Override
            public void onMessage(WeakReference<ReplaceAudioOfMp4> mp4WeakReference, int msg, int arg1, int arg2, byte[] parcel) {
                // Message 0 from the muxer is passed to onMessage as message 1, so sound-effect
                // output goes through the same hashing and publishing as a plain transcode.
                switch (msg) {
                    case 0:
                        DebugLog.i("ReplaceAudioOfMp4 RA_MSG_COMPLETE——");

                        //音频替换完毕
                        VideoUploadTask.this.onMessage(1, 0, 0, null);
                        //刷新媒体库
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videoInfo.getDestPath())));
                        KGApplication.getContext().sendBroadcast(intent);
                        break;
                    case 2:
                        DebugLog.i("ReplaceAudioOfMp4 RA_MSG_INFO——progress:" + arg2);
                        break;
                    case 1:
                        DebugLog.d("ReplaceAudioOfMp4 RA_MSG_ERROR——");
                        //声音特效合成失败
                        uploadTask.setErrorMessage("声音特效合成失败");
                        VideoUploadTask.this.onUploadFailed();
                        break;
                }
            }
        });
        // The muxed output takes its video from the source file and its audio from the effect WAV,
        // written at 44,100 Hz stereo.
        ReplaceAudioOfMp4.Param param = new ReplaceAudioOfMp4.Param();
        param.srcMp4Path = videoInfo.getPath();
        param.startMs = 0;
        param.durationMs = 0;
        param.srcWavPath = videoInfo.getSoundEffectsPath();
        param.destMp4Path = videoInfo.getDestPath();
        param.destMp4AudioSampleRate = 44100;
        param.destMp4AudioChannels = 2;
        replaceAudioOfMp4.start2Step(param);
    }

    @Override
    public void onMessage(int msg, int arg1, int arg2, byte[] parcel) {
        if (msg == 1) {
            //转码完成,生成md5,上传
            convertEndTime = System.currentTimeMillis();
            DebugLog.d("hch-video", "onMessage VC_MSG_COMPLETE time = " + (convertEndTime - convertStartTime));
            File file = new File(uploadTask.getLocalVideo().getDestPath());
            // A missing or empty output fails the task with E4/44 even though the converter
            // reported success.
            if (!file.exists() || file.length() <= 0) {
                uploadTask.setErrorMessage("转码失败");
                onUploadFailed();
                reportUploadResult("42133", false, "E4", "44");
            } else {
                // The upload file name is the output's MD5 plus ".mp4", so the same content always
                // gets the same name, which initUpload and resumeUpload compare.
                String md5 = Md5Utils.getFileMd5(file);
                uploadTask.getLocalVideo().setFileName(md5 + ".mp4");
                uploadTask.getLocalVideo().setMd5(md5);
                uploadTask.getLocalVideo().setLength(new File(uploadTask.getLocalVideo().getDestPath()).length());
                uploadTask.setTranscodeSucceed(true);

                VideoSplit vs = VideoSplit.create();
                vs.open(uploadTask.getLocalVideo().getDestPath());
                // The duration is stored in whole seconds with truncation; for example, 61,900 ms
                // becomes 61.
                uploadTask.setVideoDuration((int) (vs.getDurationMs() / 1000));
                vs.release();

                videoConvert.release();
                if (soundEffectConvert != null) {
                    soundEffectConvert.release();
                }
                converting = false;
                reportUploadResult("42133", true, "", "");
                //转码完成后再开始上传
                waitForPublish();
            }
        } else if (msg == 2) {
            //转码出错
            uploadTask.setErrorMessage("转码失败");
            onUploadFailed();
            // Any bytes in the error parcel are sent as a string in the "transaction" field, and
            // arg2 is sent as the error detail.
            String md5 = null;
            if (parcel != null && parcel.length > 0) {
                try {
                    md5 = new String(parcel);
                } catch (Exception e) {
                    DebugLog.e(e);
                }
            }
            if (md5 == null) {
                md5 = "";
            }
            reportUploadError("42133", "E4", String.valueOf(arg2), md5);
        } else { //VC_MSG_PROGRESS
            //转码进度通知
            DebugLog.d("hch-video", "onMessage progress = " + arg2);
            postProgress(arg2);
        }
    }

    /**
     * Loops without pausing on the thread that delivered onMessage until the task is marked for
     * publishing, then schedules run. A null task ends the loop.
     */
    private void waitForPublish() {
        while (true) {
            DebugLog.d("wateForUpload", "wateForUpload --------");
            if (uploadTask == null) return;
            if (!uploadTask.isPublish()) {
                continue;
            } else {
                DebugLog.d("wateForUpload", "isPublish isTrue title = " + uploadTask.getTitle() + " intro = " + uploadTask.getIntro() +
                        " CoverUrl =  " + uploadTask.getCoverUrl());
                BackgroundExecutor.getInstance().execute(this);
                return;
            }
        }
    }

    /**
     * Whatever event is passed in, the size ("ss") and type ("para": 2 for type 0, 3 otherwise)
     * parameters are always added to "42133".
     */
    private void reportUploadResult(String event, boolean status, String te, String fs) {
        if (status) {
            ApmManager.getInstance().addParam(event, "state", String.valueOf(1));
        } else {
            ApmManager.getInstance().addParam(event, "state", String.valueOf(0));
            ApmManager.getInstance().addParam(event, "te", te);
            ApmManager.getInstance().addParam(event, "position", "1");
            ApmManager.getInstance().addParam(event, "fs", fs);
        }
        ApmManager.getInstance().addParam("42133", "ss", String.valueOf(uploadTask.getLocalVideo().getLength()));
        ApmManager.getInstance().addParam("42133", "para", String.valueOf((uploadTask.getType() == 0 ? 2 : 3)));
        ApmManager.getInstance().endEvent(event);
    }

    /**
     * Works like a failed reportUploadResult but also sends a "transaction" value, which is empty
     * when no md5 string is given.
     */
    private void reportUploadError(String event, String te, String fs, String md5) {
        ApmManager.getInstance().addParam(event, "state", String.valueOf(0));
        ApmManager.getInstance().addParam(event, "te", te);
        ApmManager.getInstance().addParam(event, "position", "1");
        ApmManager.getInstance().addParam(event, "fs", fs);
        ApmManager.getInstance().addParam(event, "transaction", TextUtils.isEmpty(md5) ? "" : md5);
        ApmManager.getInstance().addParam("42133", "ss", String.valueOf(uploadTask.getLocalVideo().getLength()));
        ApmManager.getInstance().addParam("42133", "para", String.valueOf((uploadTask.getType() == 0 ? 2 : 3)));
        ApmManager.getInstance().endEvent(event);
    }

    /**
     * Status 1 sends only the success state. Any other status adds the error code, the step as
     * "position" and the detail as "fs", and then ends "42134".
     */
    private void reportApm(ApmRecord apmRecord) {
        if (apmRecord.getStatus() == 1) {
            ApmManager.getInstance().addParam("42134", "state", String.valueOf(1));
        } else {
            ApmManager.getInstance().addParam("42134", "state", String.valueOf(0));
            ApmManager.getInstance().addParam("42134", "te", apmRecord.getErrorCode());
            ApmManager.getInstance().addParam("42134", "position", String.valueOf(apmRecord.getStep()));
            ApmManager.getInstance().addParam("42134", "fs", apmRecord.getErrorDetail());
        }
        ApmManager.getInstance().addParam("42134", "ss", String.valueOf(uploadTask.getLocalVideo().getLength()));
        ApmManager.getInstance().addParam("42134", "para", String.valueOf((uploadTask.getType() == 0 ? 2 : 3)));
        ApmManager.getInstance().endEvent("42134");
    }


    /**
     * Sets the task status as a side effect. The event carries the live task object rather than a
     * copy, so later changes to the task are visible to listeners.
     */
    ZoneTaskEvent createEvent(int what) {
        uploadTask.setStatus(what);
        ZoneTaskEvent event = new ZoneTaskEvent();
        event.setStatus(what);
        event.setItem(uploadTask);
        return event;
    }

    @Override
    public void startUpload() {
        startConvert();
    }

    @Override
    public synchronized void cancel(boolean deleteFiles) {
        this.cancelled = true;
        cleanupOnCancel = true;
        if (converting) {
            reportUploadResult("42133", false, "E6", String.valueOf(5));
        }
        if (uploading) {
            ApmRecord apmRecord = new ApmRecord();
            apmRecord.setStatus(0);
            apmRecord.setErrorCode("E6");
            apmRecord.setStep(8);
            apmRecord.setErrorDetail(String.valueOf(5));
            reportApm(apmRecord);
        }
        // The converters are stopped and released on the background executor, and only while
        // converting is still set.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (videoConvert != null && converting) {
                    videoConvert.stopConvert();
                    videoConvert.release();
                }
                if (soundEffectConvert != null && converting) {
                    soundEffectConvert.stop();
                    soundEffectConvert.release();
                }
            }
        });
        if (deleteFiles) {
            deleteTaskFiles();
        }
        postCancelEvent();
    }

    /**
     * Stores the task as JSON under "video_" and its key; resumeUpload later reads the saved
     * upload host and id from a task rebuilt from this state.
     */
    public void saveTaskState() {
        ZoneConfig.save("video_",getKey2(), VideoPostInfo.toJson(uploadTask));
    }


    /**
     * Removes the saved state and the transcoded output.
     */
    public void deleteTaskFiles() {
        ZoneConfig.remove("video_",getKey2());
        deleteSourceFile();
    }

    /**
     * Deletes the file at destPath, not the original video, and only for videos without sound
     * effects.
     */
    public void deleteSourceFile() {
        if (!uploadTask.getLocalVideo().isSoundEffects()) {
            FileUtils2.deleteFile(new File(uploadTask.getLocalVideo().getDestPath()));
        }
    }

    @Override
    public UploadTaskModel getUploadModel() {
        return uploadTask;
    }

    @Override
    public long getKey2() {
        return uploadTask.getKey();
    }

    @Override
    public int getStatus() {
        return uploadTask.getStatus();
    }
}
