/*
 * Click handler for the camera, gallery and cancel dialog of ImagePickerHelper. Position 0
 * requests camera permission and hands the outcome to the two permission tasks. Position 1 opens a
 * JPEG/PNG gallery picker whose result comes back with request code 11. Every position then
 * dismisses the helper's dialog.
 */
package com.zaltatro.android.aiRead.make;

import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.permission.PermissionHandler;

class ImagePickerItemListener implements AdapterView.OnItemClickListener {
    final ImagePickerHelper helper;

    ImagePickerItemListener(ImagePickerHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Analytics failures are swallowed so that they can never block the choice.
        try {
            DataCollector.getInstance().trackItemClick(parent, view, position, id);
        } catch (Throwable e) {
        }
        switch (position) {
            case 0:
                PermissionHandler.requestPermission(helper.fragment.getActivity(),
                        "android.permission.CAMERA",
                        R.string.b7m,
                        new CameraPermissionGrantedTask(this),
                        new CameraPermissionDeniedTask(this));
                break;
            case 1: // 相册
                ImagePickerBuilder.from(helper.fragment)
                        .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                        .withDefaultOptions()
                        .withConfirmText("确定")
                        .start(11);
                break;
        }
        // Runs for every position, including 2 (cancel), which has no case of its own.
        helper.dialog.dismiss();
    }
}
