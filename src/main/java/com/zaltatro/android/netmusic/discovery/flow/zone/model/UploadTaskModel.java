package com.zaltatro.android.netmusic.discovery.flow.zone.model;

import com.zaltatro.android.netmusic.discovery.video.VideoInfo2;

/**
 * A post that this device is uploading: its key (the dynamic id once published), whose it is,
 * its state and progress, the local video and what the user wrote. Until the server lists it, the
 * feeds show it through toFlowBean.
 */
public class UploadTaskModel {

    /** The task's states: queued, uploading, failed, succeeded, and transcoding. */
    public static final int STATUS_ADDED = 0;
    public static final int STATUS_UPLOADING = 1;
    public static final int STATUS_UPLOADED = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_TRANSCODING = 5;

    private long key;
    private long ownerId;
    private int status;
    private int progress;
    private int type;
    private String title;
    private String intro;
    private String coverUrl;
    private String errorMessage;
    private long videoId;
    private int videoDuration;
    private boolean transcodeSucceed;
    private boolean published;
    private boolean fromUgcMv;
    private VideoInfo2 localVideo;

    public long getKey() { return key; }
    public void setKey(long key) { this.key = key; }
    public long getTaskKey() { return key; }
    public long getOwnerId() { return ownerId; }
    public void setUserId(long userId) { this.ownerId = userId; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    /** A new task's status, before any event of its upload. */
    public void setInitialStatus(int status) { this.status = status; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getIntro() { return intro; }
    public void setContent(String intro) { this.intro = intro; }
    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
    public long getVideoId() { return videoId; }
    public void setVideoId(long videoId) { this.videoId = videoId; }
    public int getVideoDuration() { return videoDuration; }
    public void setVideoDuration(int seconds) { this.videoDuration = seconds; }
    public boolean isTranscodeSucceed() { return transcodeSucceed; }
    public void setTranscodeSucceed(boolean succeed) { this.transcodeSucceed = succeed; }
    public boolean isPublish() { return published; }
    public void setPublished(boolean published) { this.published = published; }
    public boolean isFromUgcMv() { return fromUgcMv; }
    public void setFromUgcMv(boolean fromUgcMv) { this.fromUgcMv = fromUgcMv; }
    public VideoInfo2 getLocalVideo() { return localVideo; }
    public void setVideoInfo(VideoInfo2 video) { this.localVideo = video; }

    /** The post as a feed item: a local video whose upload state follows the task's status. */
    public VideoBean toFlowBean() {
        VideoBean bean = new VideoBean();
        bean.isNetBean = false;
        bean.flowId = key;
        bean.localId = key;
        bean.userId = ownerId;
        bean.videoId = videoId;
        bean.title = title;
        bean.content = intro;
        bean.coverUrl = coverUrl;
        bean.duration = videoDuration;
        bean.refuseReason = errorMessage;
        bean.uploadProgress = progress;
        bean.uploadState = toUploadState(status);
        bean.uploadStatus = bean.uploadState;
        bean.uploadTask = this;
        bean.publishTime = System.currentTimeMillis();
        return bean;
    }

    public VideoBean getBean() { return toFlowBean(); }
    public VideoBean getVideo() { return toFlowBean(); }

    /** The feed's upload states: 1 uploaded, 2 publishing, 3 failed, 4 transcoding. */
    private static int toUploadState(int status) {
        switch (status) {
            case STATUS_UPLOADED: return 1;
            case STATUS_FAILED: return 3;
            case STATUS_TRANSCODING: return 4;
            default: return 2;
        }
    }
}
