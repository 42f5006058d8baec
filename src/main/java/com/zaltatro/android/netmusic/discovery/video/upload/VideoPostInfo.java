package com.zaltatro.android.netmusic.discovery.video.upload;

import android.text.TextUtils;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.UploadTaskModel;
import com.zaltatro.android.netmusic.discovery.video.VideoInfo2;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video post that this device uploads: besides the task's state (see UploadTaskModel) it carries
 * what the release page filled in (the tags, the song it was made to, the circle it goes to) and
 * what the upload learned (the file name and address of the uploaded video, its size on screen).
 */
public class VideoPostInfo extends UploadTaskModel {

    private String videoUrl;
    private String filename;
    private int videoWidth;
    private int videoHeight;
    private boolean uploadFailed;
    private String sourceId;
    /** The publisher's nickname as the post shows it. */
    private String remark;
    private long mixId;
    private boolean originCreate;
    private String singerTag;
    private String categoryTag;
    private String customTags;
    private String feedContent;
    private int circleId;

    /** The text under the title; kept as the task's intro. */
    public void setIntro(String intro) {
        setContent(intro);
    }

    public void setPublish(boolean publish) {
        setPublished(publish);
    }

    public void setLocalVideo(VideoInfo2 video) {
        setVideoInfo(video);
    }

    /** The kind of post, the dynamic type of the feed it goes to; kept as the task's type. */
    public void setDynamicType(int dynamicType) {
        setType(dynamicType);
    }

    public int getDynamicType() {
        return getType();
    }

    /** The video file on this device: the edited output once there is one, else the picked file. */
    public String getVideoPath() {
        VideoInfo2 video = getLocalVideo();
        if (video == null) {
            return null;
        }
        return TextUtils.isEmpty(video.getDestPath()) ? video.getPath() : video.getDestPath();
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public boolean isUploadFailed() {
        return uploadFailed;
    }

    public void setUploadFailed(boolean uploadFailed) {
        this.uploadFailed = uploadFailed;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getMixId() {
        return mixId;
    }

    public void setMixId(long mixId) {
        this.mixId = mixId;
    }

    public boolean isOriginCreate() {
        return originCreate;
    }

    public void setOriginCreate(boolean originCreate) {
        this.originCreate = originCreate;
    }

    public String getSingerTag() {
        return singerTag;
    }

    public void setSingerTag(String singerTag) {
        this.singerTag = singerTag;
    }

    public String getCategoryTag() {
        return categoryTag;
    }

    public void setCategoryTag(String categoryTag) {
        this.categoryTag = categoryTag;
    }

    public String getCustomTags() {
        return customTags;
    }

    public void setCustomTags(String customTags) {
        this.customTags = customTags;
    }

    public String getFeedContent() {
        return feedContent;
    }

    public void setFeedContent(String feedContent) {
        this.feedContent = feedContent;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    /**
     * The post as JSON text, as it is kept to resume or report the upload; the local video is
     * nested under "video" in VideoInfo2's form. Null when info is null or the text can't be built.
     */
    public static String toJson(VideoPostInfo info) {
        if (info == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("key", info.getKey());
            json.put("userid", info.getOwnerId());
            json.put("status", info.getStatus());
            json.put("progress", info.getProgress());
            json.put("dynamic_type", info.getType());
            json.put("title", info.getTitle());
            json.put("intro", info.getIntro());
            json.put("cover", info.getCoverUrl());
            json.put("error", info.getErrorMessage());
            json.put("video_id", info.getVideoId());
            json.put("duration", info.getVideoDuration());
            json.put("transcode_succeed", info.isTranscodeSucceed());
            json.put("publish", info.isPublish());
            json.put("from_ugc_mv", info.isFromUgcMv());
            json.put("video_url", info.videoUrl);
            json.put("filename", info.filename);
            json.put("width", info.videoWidth);
            json.put("height", info.videoHeight);
            json.put("upload_failed", info.uploadFailed);
            json.put("source_id", info.sourceId);
            json.put("remark", info.remark);
            json.put("mix_id", info.mixId);
            json.put("origin_create", info.originCreate);
            json.put("singer_tag", info.singerTag);
            json.put("category_tag", info.categoryTag);
            json.put("custom_tags", info.customTags);
            json.put("feed_content", info.feedContent);
            json.put("circle_id", info.circleId);
            if (info.getLocalVideo() != null) {
                String video = VideoInfo2.toJson(info.getLocalVideo());
                if (video != null) {
                    json.put("video", new JSONObject(video));
                }
            }
            return json.toString();
        } catch (JSONException e) {
            DebugLog.logError(e);
        }
        return null;
    }
}
