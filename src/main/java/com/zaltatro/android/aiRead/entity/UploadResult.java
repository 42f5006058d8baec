package com.zaltatro.android.aiRead.entity;

/**
 * What the upload of a radio's text gives back: the cover thumbnail, the last chapter and the chapter count.
 */
public class UploadResult {
    public byte[] thumbnailData;
    public int lastChapter;
    public int totalCount;

    public boolean isValid() {
        return totalCount > 0;
    }
}
