/*
 * Base span for text that reacts to touch. SpanTouchMovementMethod calls onPress and onTouch with
 * every event on it, and onRelease on ACTION_UP.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.view.MotionEvent;
import android.view.View;

public abstract class TouchableSpan extends CharacterStyle
        implements UpdateAppearance {
    public void onTouch(MotionEvent event, View widget) {

    }

    public abstract void onPress(MotionEvent event);

    public abstract void onRelease();

}
