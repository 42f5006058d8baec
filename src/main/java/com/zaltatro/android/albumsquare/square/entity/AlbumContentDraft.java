package com.zaltatro.android.albumsquare.square.entity;

import com.zaltatro.android.albumsquare.square.content.inter.IDraftContentEntity;

/**
 * A saved draft of a music photo post: its content, the user it belongs to, the cover shown in
 * the draft list, the file it is stored in, and the result of its last publish (publishStatus 4
 * means the publish was refused and the draft waits to be edited).
 */
public class AlbumContentDraft<T extends IDraftContentEntity> {

    private T contentEntity;
    private long userId;
    private String coverPath;
    private String path;
    private int publishStatus;
    private int errorCode;
    private boolean updateStatus;

    public T getContentEntity() {
        return contentEntity;
    }

    public void setContentEntity(T contentEntity) {
        this.contentEntity = contentEntity;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPublishStatus() {
        return publishStatus;
    }

    public void setPublishStatus(int publishStatus) {
        this.publishStatus = publishStatus;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(boolean updateStatus) {
        this.updateStatus = updateStatus;
    }

    /** The draft's time is its content's last save time, 0 without content. */
    public long getCreateTime() {
        return contentEntity == null ? 0 : contentEntity.getCreateTime();
    }
}
