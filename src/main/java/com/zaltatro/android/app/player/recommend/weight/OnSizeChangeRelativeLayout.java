package com.zaltatro.android.app.player.recommend.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout that tells its listener each time its size changes. */
public class OnSizeChangeRelativeLayout extends RelativeLayout {

    /** Hears the new width and height. */
    public interface OnChangedListener {
        void onChanged(int w, int h);
    }

    private OnChangedListener onChangedListener;

    public OnSizeChangeRelativeLayout(Context context) {
        super(context);
    }

    public OnSizeChangeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.onChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onChangedListener != null) {
            onChangedListener.onChanged(w, h);
        }
    }
}
