package com.zaltatro.android.netmusic.discovery.flow.zone.event;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.UploadTaskModel;

/**
 * Posted on the EventBus whenever an upload task of a post changes: the task and what happened
 * to it (0 started, 1 upload progress, 2 failed, 3 completed, 4 cancelled, 5 transcode progress).
 * The pages that list posts read the same values under the names they use.
 */
public class ZoneTaskEvent {

    private int status;
    private UploadTaskModel task;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setItem(UploadTaskModel task) {
        this.task = task;
    }

    /** What happened to the task. */
    public int getStatus() {
        return status;
    }

    public int getState() {
        return status;
    }

    public int getAction() {
        return status;
    }

    public int getType() {
        return status;
    }

    /** The task the event is about. */
    public UploadTaskModel getTaskModel() {
        return task;
    }

    public UploadTaskModel getTask() {
        return task;
    }

    public UploadTaskModel getModel() {
        return task;
    }

    /** The task's key, which its row in a list carries until the server lists the post. */
    public long getTaskId() {
        return task == null ? 0 : task.getKey();
    }

    public long getItemId() {
        return getTaskId();
    }

    /** The id of the row the task stands for in a feed: the task's key. */
    public long getId() {
        return getTaskId();
    }

    /** The task's progress in percent, of the transcoding or of the upload. */
    public int getProgress() {
        return task == null ? 0 : task.getProgress();
    }

    /** The post's id on the server, which the task's key becomes once the upload completed. */
    public long getUgcId() {
        return getTaskId();
    }

    /** The kind of post the task uploads (the dynamic type of its feed). */
    public int getDynamicType() {
        return task == null ? 0 : task.getType();
    }

    public int getSourceType() {
        return getDynamicType();
    }

    public int getSource() {
        return getDynamicType();
    }
}
