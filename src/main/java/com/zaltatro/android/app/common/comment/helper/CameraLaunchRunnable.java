/*
 * Opens the camera for a comment image upload, using the fragment reached through the permission
 * runnable. If no activity can handle the capture, the user sees a toast instead of a crash.
 */
package com.zaltatro.android.app.common.comment.helper;

import android.content.ActivityNotFoundException;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.ToastUtils;

class CameraLaunchRunnable implements Runnable {
    final CameraPermissionRunnable permissionRunnable;

    CameraLaunchRunnable(CameraPermissionRunnable that) {
        this.permissionRunnable = that;
    }

    @Override
    public void run() {
        try {
            ImageUploadHelper.captureImage(this.permissionRunnable.optionListener.menuListener.fragment);
        } catch (ActivityNotFoundException ex) {
            if (DebugLog.DEBUG)
                DebugLog.printException(ex);
            ToastUtils.show(this.permissionRunnable.optionListener.menuListener.fragment
                    .getContext(), false, "相机启动失败，稍后重试，或检测SD卡是否可用");
        }
    }
}
