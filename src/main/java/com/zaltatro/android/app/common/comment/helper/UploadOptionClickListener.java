/*
 * Handles the choice made in the upload dialog. The first item requests camera permission, passing
 * a CameraPermissionRunnable that launches the camera through this listener. The second item opens
 * the image picker, limited to JPEG, PNG, BMP and WEBP. The dialog is dismissed after every
 * selection, and the fragment is always reached through menuListener, which the runnables also
 * follow through this object.
 */
package com.zaltatro.android.app.common.comment.helper;

import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.choice.BottomListDialog;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.utils.ImageUploadHelper;

import java.util.EnumSet;

/**
 * 上传选项点击监听器：拍照或相册选择
 */
class UploadOptionClickListener implements AdapterView.OnItemClickListener {
    final UploadMenuClickListener menuListener;
    final BottomListDialog dialog;

    UploadOptionClickListener(UploadMenuClickListener listener, BottomListDialog dialog) {
        this.menuListener = listener;
        this.dialog = dialog;
    }

    public void onPickerItemSelected(AdapterView<?> view, View item, int position, long id) {
        // Any position other than 0 or 1 only dismisses the dialog.
        if (position == 0) {
            PermissionHandler.requestCameraPermission(
                    this.menuListener.fragment.getContext(),
                    this.menuListener.fragment.getContext().getString(
                            R.string.permission_denied_camer_cmt),
                    new CameraPermissionRunnable(this),
                    new CameraPermissionDeniedRunnable(this));
        } else if (position == 1) {
            EnumSet<GalleryItem> filter = EnumSet.of(
                    GalleryItem.JPEG,
                    GalleryItem.PNG,
                    GalleryItem.BMP,
                    GalleryItem.WEBP);
            ImageUploadHelper.pickImage(this.menuListener.fragment, filter);
        }
        // Dismissed as soon as the request or picker call returns, whichever branch ran.
        this.dialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView view, View item, int position, long id) {
        try {
            // Tracking failures are swallowed, so the selection is always handled.
            DataCollector.getInstance().trackItemClick(view, item, position, id);
        } catch (Throwable t) {}
        onPickerItemSelected(view, item, position, id);
    }
}
