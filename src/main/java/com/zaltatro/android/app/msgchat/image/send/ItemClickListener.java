/*
 * Handles a tap in the selector's pick dialog. Position 0 asks for camera permission and then
 * takes a photo; position 1 obtains storage permission and then opens the gallery.
 */
package com.zaltatro.android.app.msgchat.image.send;

import android.Manifest;
import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.choice.BottomListDialog;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.fanxing.core.util.ToastUtils;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final ChatImageSelector selector;
    /**
     * Maximum number of gallery images, read by GalleryRunnable.
     */
    final int limit;
    final BottomListDialog dialog;

    ItemClickListener(ChatImageSelector selector, int limit, BottomListDialog dialog) {
        this.selector = selector;
        this.limit = limit;
        this.dialog = dialog;
    }

    /**
     * Any other position does nothing except close the dialog.
     */
    public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                // If granted, takePhoto runs; if denied, a toast is shown instead.
                // kg_request_camera_notice is passed as the notice text for the request.
                PermissionHandler.requestPermission(this.selector.fragment.getActivity(), Manifest.permission.CAMERA, R.string.kg_request_camera_notice, new Runnable() {
                    public void run() {
                        ItemClickListener.this.selector.takePhoto();
                    }
                }, new Runnable() {
                    public void run() {
                        ToastUtils.showTextWithDuration(ItemClickListener.this.selector.fragment.getActivity(), "\u62cd\u7167\u5931\u8d25\uff0c\u6ca1\u6709\u76f8\u673a\u6743\u9650", 0);
                    }
                });
                break;
            case 1:
                this.selector.runWithStoragePermission(new GalleryRunnable(this));
                break;
        }
        // The dialog is dismissed straight away, before any permission answer arrives. The pending
        // actions work through the selector and its fragment, not through the dialog.
        this.dialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Tracking is wrapped so that any Throwable it raises cannot stop the tap from being
        // handled.
        try {
            DataCollector.getInstance().onItemClick(parent, view, position, id);
        } catch (Throwable throwable) {
        }
        handleItemClick(parent, view, position, id);
    }
}
