package com.zaltatro.android.gallery.data;

import java.io.Serializable;

/**
 * An image or video of the device's media store: its file, mime type, size in bytes and pixel size.
 * Serializable, since picked items travel back in the result intent.
 */
public class MediaItem implements Serializable {
    private final String path;
    private final String mimeType;
    private final long size;
    private final int width;
    private final int height;

    public MediaItem(String path, String mimeType, long size, int width, int height) {
        this.path = path;
        this.mimeType = mimeType;
        this.size = size;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isGif() {
        return "image/gif".equalsIgnoreCase(mimeType);
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }
}
