package com.zaltatro.android.netmusic.discovery.flow.zone.task;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.UploadTaskModel;

/** An upload of a post that {@link ZoneTaskManager} runs and keeps track of. */
public interface UploadTaskListener {
    /** Starts (or, after a failure, restarts) the upload. */
    void startUpload();

    /** Stops the upload; deleteFiles also drops its saved state and its local files. */
    void cancel(boolean deleteFiles);

    /** The post being uploaded. */
    UploadTaskModel getUploadModel();

    /** The task's key (the post's key). */
    long getKey2();

    int getStatus();
}
