/*
 * Extends the comment nickname span so that, after the parent's click handling, a linked
 * PressFadeSpan gets its press alpha reset and redraws at full opacity.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.graphics.Bitmap;
import android.view.View;

import com.zaltatro.android.app.common.comment.widget.CmtNickNameSpan;

public class BitmapClickSpan
        extends CmtNickNameSpan {
    private PressFadeSpan listener; // 灰色变化结束

    public BitmapClickSpan(Bitmap bitmap, boolean dimOnPress, PressFadeSpan listener) {
        super(bitmap, dimOnPress);
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        super.onClick(widget);
        // The linked span may be null, in which case only the parent's click runs.
        if (listener != null) {
            listener.resetPressState(widget);
        }
    }
}
