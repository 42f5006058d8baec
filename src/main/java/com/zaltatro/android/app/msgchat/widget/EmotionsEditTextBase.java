/*
 * An edit text that retries measuring, gravity changes and setText once after an
 * ArrayIndexOutOfBoundsException, first replacing the content with its plain string form. It also
 * notifies an optional listener when its size changes after the first layout.
 */
package com.zaltatro.android.app.msgchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.widget.base.KugouEditText;

public class EmotionsEditTextBase extends KugouEditText {
    protected OnSizeChangedListener onSizeChangedListener;

    public EmotionsEditTextBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmotionsEditTextBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
        this.onSizeChangedListener = onSizeChangedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (ArrayIndexOutOfBoundsException e) {
            // toString drops any spans; the plain text is set back before a single retry, and a
            // second exception propagates.
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setGravity(int gravity) {

        try {
            super.setGravity(gravity);
        } catch (ArrayIndexOutOfBoundsException e) {
            setText(getText().toString());
            super.setGravity(gravity);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        try {
            super.setText(text, type);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Retries with the plain string form, which loses any spans carried by text.
            setText(text.toString());
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Checking oldh > 0 skips the first layout, where the old height is 0, so the listener
        // fires only on later resizes.
        if (oldh > 0 && onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged();
        }
    }

    public interface OnSizeChangedListener {
        void onSizeChanged();
    }
}
