package com.zaltatro.common.share.model;

import com.zaltatro.common.share.ShareContent;

/**
 * What a share panel shares when it is no song or list of the app's own: a title, texts, an image
 * (by URL or local path) and the link to open, with the source page for the statistics. A
 * mini program share also names its path and the target it opens.
 */
public class ShareCustomContent extends ShareContent {
    private String title;
    private String subTitle;
    private String description;
    private String content;
    private String imageUrl;
    private String imagePath;
    private String iconUrl;
    private String url;
    private String targetUrl;
    private String shareUrl;
    private String path;
    private String source;
    private String typeLabel;
    private String extra;
    private int shareType;
    private String channel;
    private String floatContent;
    private boolean video;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTypeLabel(String typeLabel) {
        this.typeLabel = typeLabel;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getShareType() {
        return shareType;
    }

    public String getChannel() {
        return channel;
    }

    public void setFloatContent(String floatContent) {
        this.floatContent = floatContent;
    }

    /** The link that the share opens. */
    public String getLink() {
        return url;
    }

    public String getLinkUrl() {
        return url;
    }

    /** Whether the shared thing is a video, which the targets share as one. */
    public void setVideo(boolean video) {
        this.video = video;
    }
}
