/*
 * A text span with no underline that fades to 30% opacity while pressed and returns to full
 * opacity on release, cancel or resetPressState; onPress and onRelease do nothing.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.android.app.common.comment.widget.TouchableSpan;

public class PressFadeSpan
        extends TouchableSpan {

    private float alpha = 1.0f;

    public PressFadeSpan() {
    }

    @Override
    public void onPress(MotionEvent event) {
    }

    @Override
    public void onTouch(MotionEvent event, View widget) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                alpha = 0.3f;
                widget.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                alpha = 1.0f;
                widget.invalidate();
                break;
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
        // An alpha of 0.3 becomes paint alpha 76; the invalidate calls in onTouch and
        // resetPressState make this run again.
        ds.setAlpha((int) (alpha * 255));
    }

    public void resetPressState(View widget) {
        alpha = 1.0f;
        widget.invalidate();
    }

    @Override
    public void onRelease() {
    }
}
