package com.zaltatro.android.netmusic.radio.permission;

import com.zaltatro.android.netmusic.radio.util.RunModePermissionHelper;

import java.util.List;

/**
 * How a request for the permissions a run needs ended: granted (every check passed, which is what
 * RunModePermissionHelper reports as ready), denied (isSure: the user chose not to be asked again),
 * or denied where the caller falls back to its main source.
 */
public interface OnPermissionCallback extends RunModePermissionHelper.RunModeCallback {
    void onGranted();

    void onDenied(List<String> permissions, boolean isSure);

    void onDeniedAndToMainSourceVIP(List<String> permissions);

    @Override
    default void onReady() {
        onGranted();
    }
}
