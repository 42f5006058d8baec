/*
 * Starts the comment image-upload flow. A click is tracked, the keyboard delegate is told to hide,
 * upload permission is checked, and a two-item bottom dialog offering camera or gallery is shown.
 * Item clicks in that dialog go to an UploadOptionClickListener, which reaches the fragment
 * through this object's fragment field.
 */
package com.zaltatro.android.app.common.comment.helper;

import android.view.View;

import com.zaltatro.android.app.common.comment.CommentKeyboardDelegate;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.choice.BottomListDialog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

final class UploadMenuClickListener implements View.OnClickListener {
    final CommentKeyboardDelegate delegate;
    final DelegateFragment fragment;

    UploadMenuClickListener(CommentKeyboardDelegate delegate, DelegateFragment fragment) {
        this.delegate = delegate;
        this.fragment = fragment;
    }

    public void onImageUploadClick(View view) {
        // The trace is sent before any check, so it is recorded even when uploading turns out to
        // be blocked.
        BackgroundServiceUtil.trace(EasyTraceEvent.COMMENT_UPLOAD_IMAGE);

        // delegate may be null. fragment is used without a check and must be set.
        if (this.delegate != null) {
            this.delegate.onKeyboardHidden();
        }

        // When uploads are not allowed, a tip is shown and no dialog opens.
        if (!CommentUtils.canUploadImg()) {
            CommentUtils.showNoUploadImgTip();
            return;
        }

        // Item order matters: UploadOptionClickListener treats position 0 as the camera and 1 as
        // the gallery.
        BottomListDialog dialog = new BottomListDialog(
                this.fragment.getContext(),
                new CharSequence[]{"拍照", "相册"},
                new CharSequence[]{"0", "1"},
                -1);
        dialog.setTitle("上传图片");

        UploadOptionClickListener optionListener = new UploadOptionClickListener(this, dialog);
        dialog.setOnItemClickListener(optionListener);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        try {
            // Tracking failures are ignored, so the upload flow always runs.
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable t) {}
        onImageUploadClick(view);
    }
}
