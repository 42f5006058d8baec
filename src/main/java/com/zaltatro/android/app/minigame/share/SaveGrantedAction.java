/*
 * Permission callback for the save path. Once storage access is granted, it ignores the granted
 * list and calls saveImage on the dialog it was built with.
 */
package com.zaltatro.android.app.minigame.share;

import com.zaltatro.common.permission.Action;

import java.util.List;

class SaveGrantedAction implements Action {
    final ShareDialog shareDialog;

    SaveGrantedAction(ShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }

    @Override
    public void onAction(Object object) {
        onSaveGranted((List<String>) object);
    }

    public void onSaveGranted(List<String> permissions) {
        shareDialog.saveImage();
    }
}
