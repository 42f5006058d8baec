package com.zaltatro.android.musiccircle.event;

import com.zaltatro.android.musiccircle.bean.DynamicEntity;

/**
 * Posted while a dynamic is published from this device. The status is 3 when the upload starts,
 * 2 while it progresses, 1 when it succeeded and 0 when it failed (with a message and an error
 * code).
 */
public class CircleUploadEvent {

    private DynamicEntity entity;
    private int status;
    private int progress;
    private int errorCode;
    private String message;
    private String sourceTag;

    public DynamicEntity getEntity() {
        return entity;
    }

    public void setEntity(DynamicEntity entity) {
        this.entity = entity;
    }

    /** The dynamic being uploaded. */
    public DynamicEntity getUploadInfo() {
        return entity;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getState() {
        return status;
    }

    public int getType() {
        return status;
    }

    public int getResultCode() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDetail() {
        return message;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    /** The page that started the publish. */
    public String getSourceName() {
        return sourceTag;
    }
}
