/*
 * Hands each new upload task to the shared scheduler after cancelling the one before it.
 */
package com.zaltatro.android.app.flexowebview.uploadaudio;

import com.zaltatro.common.utils.ThreadUtils;

// Keeps at most one upload task running; starting a new one cancels the previous one.
public class SingleTaskHolder {

    private UploadAudioTask currentTask;

    public void start(UploadAudioTask uploadAudioTask) {
        // A null task is ignored, and the current task keeps running.
        if (uploadAudioTask == null) {
            return;
        }
        cancelIfRunning(this.currentTask);
        this.currentTask = uploadAudioTask;
        ThreadUtils.executeOnScheduler(uploadAudioTask);
    }

    public void cancel() {
        cancelIfRunning(this.currentTask);
        this.currentTask = null;
    }

    private void cancelIfRunning(UploadAudioTask uploadAudioTask) {
        // Cancelling only sets the task's flag; nothing here stops the task or waits for it.
        if (uploadAudioTask != null && !uploadAudioTask.isFinished() && !uploadAudioTask.isCancelled()) {
            uploadAudioTask.setCancelled(true);
        }
    }
}
