package com.zaltatro.android.app.common.comment.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * An image in a comment's text (a badge after a nickname, a picture of a reply) that can be
 * clicked. SpanTouchMovementMethod hands it the touches: with dimOnPress the image dims while it
 * is pressed, and a finger lifted over it is a click.
 */
public class CmtNickNameSpan extends ImageSpan {
    private static final int PRESSED_ALPHA = 128;

    /** Told of a click on the span. */
    public interface OnSpanClickListener {
        void onClick(View v);
    }

    private final boolean dimOnPress;
    private OnSpanClickListener listener;

    public CmtNickNameSpan(Bitmap bitmap, boolean dimOnPress) {
        super(KGCommonApplication.getContext(), bitmap, ALIGN_BASELINE);
        this.dimOnPress = dimOnPress;
    }

    public void setOnSpanClickListener(OnSpanClickListener listener) {
        this.listener = listener;
    }

    /** Dims the image while pressed (when asked to) and lights it again when the touch ends. */
    public void handleTouch(MotionEvent event, View widget) {
        if (!dimOnPress || !(getDrawable() instanceof BitmapDrawable)) {
            return;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            getDrawable().setAlpha(PRESSED_ALPHA);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            getDrawable().setAlpha(255);
        } else {
            return;
        }
        widget.invalidate();
    }

    public void performClick(View widget) {
        onClick(widget);
    }

    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }
}
