package com.zaltatro.android.common.gifcomment.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/** A RelativeLayout that tells a listener each time its own visibility changes. */
public class VisibilityChangedRelativeLayout extends RelativeLayout {

    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(int dstPos);
    }

    private OnVisibilityChangedListener changedInterface;

    public VisibilityChangedRelativeLayout(Context context) {
        super(context);
    }

    public VisibilityChangedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisibilityChangedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChangedInterface(OnVisibilityChangedListener listener) {
        this.changedInterface = listener;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this && changedInterface != null) {
            changedInterface.onVisibilityChanged(visibility);
        }
    }
}
