package com.zaltatro.android.app.common.comment.helper;

/**
 * Runs when the camera permission is refused. PermissionHandler has already shown the denial hint,
 * so nothing is started here: the album option stays open to the user.
 */
class CameraPermissionDeniedRunnable implements Runnable {
    final UploadOptionClickListener optionListener;

    CameraPermissionDeniedRunnable(UploadOptionClickListener listener) {
        this.optionListener = listener;
    }

    @Override
    public void run() {
        // The camera was never started, so there is nothing to undo.
    }
}
