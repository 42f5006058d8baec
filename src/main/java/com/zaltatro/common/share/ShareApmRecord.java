package com.zaltatro.common.share;

/**
 * The two values of a shared thing that a share session is reported with (ShareApmReporter
 * .toApmRecord): its image URL, reported as the content type, and its image path, reported as the
 * content id.
 */
public class ShareApmRecord {
    private String imageUrl;
    private String imagePath;

    public ShareApmRecord setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public ShareApmRecord setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public String getContentType() {
        return imageUrl;
    }

    public String getShareType() {
        return imageUrl;
    }

    public String getContentId() {
        return imagePath;
    }

    public String getShareId() {
        return imagePath;
    }
}
