package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The served HoloColorPicker's SVBar under the name the app imports; it also tells a listener the
 * colour the user let go on, which the served bar doesn't.
 */
public class SVBar extends com.larswerkman.holocolorpicker.SVBar {
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private OnColorSelectedListener listener;

    public SVBar(Context context) {
        super(context);
    }

    public SVBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onColorSelected(getColor());
        }
        return handled;
    }
}
