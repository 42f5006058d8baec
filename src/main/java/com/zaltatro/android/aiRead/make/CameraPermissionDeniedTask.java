/*
 * Runnable used as the denial branch of the camera permission request. It shows a toast with a
 * string resource, reaching the activity through listener.helper.fragment.
 */
package com.zaltatro.android.aiRead.make;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.ToastUtils;

class CameraPermissionDeniedTask implements Runnable {
    final ImagePickerItemListener listener;

    CameraPermissionDeniedTask(ImagePickerItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ToastUtils.showToast(listener.helper.fragment.getActivity(), false, listener.helper.fragment.getString(R.string.ald));
    }
}
