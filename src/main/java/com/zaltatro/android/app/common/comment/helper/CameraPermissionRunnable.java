/*
 * Posts a CameraLaunchRunnable to the fragment's UI thread, so the camera starts there no matter
 * which thread runs this.
 */
package com.zaltatro.android.app.common.comment.helper;

/**
 * 相机权限 Runnable：当相机权限已获取时，执行此 Runnable 以启动相机
 */
class CameraPermissionRunnable implements Runnable {
    final UploadOptionClickListener optionListener;

    CameraPermissionRunnable(UploadOptionClickListener listener) {
        this.optionListener = listener;
    }

    @Override
    public void run() {
        this.optionListener.menuListener.fragment.runOnUiThread(new CameraLaunchRunnable(this));
    }
}
