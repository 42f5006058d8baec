/*
 * Permission callback for the share path. Once storage access is granted, it ignores the granted
 * list and calls shareImage on the dialog it was built with.
 */
package com.zaltatro.android.app.minigame.share;

import com.zaltatro.common.permission.Action;

import java.util.List;

class ShareGrantedAction implements Action {
    final ShareDialog shareDialog;

    ShareGrantedAction(ShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }

    @Override
    public void onAction(Object object) {
        onShareGranted((List<String>) object);
    }

    public void onShareGranted(List<String> permissions) {
        shareDialog.shareImage();
    }
}
