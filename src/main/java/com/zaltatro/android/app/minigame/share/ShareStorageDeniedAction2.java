/*
 * Permission callback used when storage access for sharing the image is denied. It shows the same
 * no-storage-permission toast with duration 0 and does not dismiss the dialog.
 */
package com.zaltatro.android.app.minigame.share;

import com.zaltatro.common.permission.Action;
import com.zaltatro.fanxing.core.util.ToastUtils;

import java.util.List;

class ShareStorageDeniedAction2 implements Action {
    final ShareDialog shareDialog;

    ShareStorageDeniedAction2(ShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }

    @Override
    public void onAction(Object object) {
        showNoStoragePermission((List<String>) object);
    }

    public void showNoStoragePermission(List<String> permissions) {
        ToastUtils.showTextWithDuration(shareDialog.getContext(), "没有存储权限", 0);
    }
}
