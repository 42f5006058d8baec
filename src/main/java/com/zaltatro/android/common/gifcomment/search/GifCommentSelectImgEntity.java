package com.zaltatro.android.common.gifcomment.search;

/**
 * A gif picked for a comment: its url, the smaller preview's url, its size, and the text that
 * goes with it in the input (if any).
 */
public class GifCommentSelectImgEntity {
    private String url;
    private String previewUrl;
    private int width;
    private int height;
    private String text;

    public GifCommentSelectImgEntity() {
    }

    public GifCommentSelectImgEntity(String url, String previewUrl, int width, int height) {
        this.url = url;
        this.previewUrl = previewUrl;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getText() {
        return text;
    }
}
