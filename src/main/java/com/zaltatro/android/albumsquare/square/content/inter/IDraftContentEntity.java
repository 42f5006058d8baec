package com.zaltatro.android.albumsquare.square.content.inter;

/**
 * The content of a saved draft: its id names the draft's file, its root folder holds that file
 * and whatever the draft keeps beside it, and its create time orders the drafts.
 */
public interface IDraftContentEntity {

    String getAlbumContentId();

    String getTitle();

    String getRootFolder();

    long getCreateTime();

    void setCreateTime(long createTime);
}
