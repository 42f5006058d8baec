/*
 * Plain holder for an album's display and share details: names, cover paths, counts, description,
 * last chapter and thumbnail bytes.
 */
package com.zaltatro.android.audiobook.entity;

/**
 * 节目相关信息
 */

public class ProgramMetaBean {
    public String tagName;
    public String coverUrl;
    public String srcImgPath;
    public int totalCount;
    public String description;
    public int lastChapter;
    public String author;
    public String albumName;
    /** The id of the radio's category. */
    public String shareUrl;
    public byte[] thumbnailData;
}
