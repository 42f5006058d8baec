/*
 * Runnable that runs once camera permission is granted. It checks that a camera is available and
 * asks the helper to launch it, and shows a toast when no camera is found or the launch throws.
 */
package com.zaltatro.android.aiRead.make;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ToastUtils;

class CameraPermissionGrantedTask implements Runnable {
    final ImagePickerItemListener listener;

    CameraPermissionGrantedTask(ImagePickerItemListener listener) {
        this.listener = listener;
    }


    @Override
    public void run() {
        if (DisplayUtil.isCameraAvailable(listener.helper.fragment.getActivity())) {
            try {
                listener.helper.launchCamera();
            } catch (Exception e) {
                if (DebugLog.enabled) {
                    DebugLog.logError(e);
                }
                ToastUtils.showToast(listener.helper.fragment.getActivity(), false, "相机启动失败，稍后重试"
                        + "，或检测SD卡是否可用");
            }
        } else {
            // Uses the same string resource as the denial task.
            ToastUtils.showToast(listener.helper.fragment.getActivity(), false, listener.helper.fragment.getString(R.string.ald));
        }
    }
}
