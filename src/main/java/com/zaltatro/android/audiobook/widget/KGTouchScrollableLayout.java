package com.zaltatro.android.audiobook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.widget.scrollayout.KGScrollableLayout;

/**
 * The long-audio pages' scrollable layout: a header that scrolls away before the tab lists, with a
 * page-side say over when the layout may take a drag and word of when the layout's own drag starts
 * and stops (the tabs pause and resume their work then).
 */
public class KGTouchScrollableLayout extends KGScrollableLayout {

    public interface TouchCallback {
        /** True while a tab handles the drag itself, so the layout must leave it alone. */
        boolean isIntercept();

        void onScrollStart();

        void onScrollStop();
    }

    private TouchCallback touchCallback;
    private View headerView;

    public KGTouchScrollableLayout(Context context) {
        super(context);
    }

    public KGTouchScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGTouchScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchCallback(TouchCallback callback) {
        this.touchCallback = callback;
    }

    /**
     * Puts header first in the layout, as the part that scrolls away. With replace, a header set
     * before is taken out; otherwise it stays under the new one.
     */
    public void setHeaderView(View header, boolean replace) {
        if (header == null) {
            return;
        }
        if (replace && headerView != null && headerView != header) {
            removeView(headerView);
        }
        if (header.getParent() instanceof ViewGroup) {
            ((ViewGroup) header.getParent()).removeView(header);
        }
        addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        headerView = header;
    }

    /** Adds foot at the end of the layout, under the lists. */
    public void addFootView(View foot) {
        if (foot == null) {
            return;
        }
        if (foot.getParent() instanceof ViewGroup) {
            ((ViewGroup) foot.getParent()).removeView(foot);
        }
        addView(foot);
    }

    @Override
    protected boolean canTakeDrag() {
        return super.canTakeDrag() && (touchCallback == null || !touchCallback.isIntercept());
    }

    @Override
    protected void onDragStart() {
        if (touchCallback != null) {
            touchCallback.onScrollStart();
        }
    }

    @Override
    protected void onDragStop() {
        if (touchCallback != null) {
            touchCallback.onScrollStop();
        }
    }

    @Override
    public void release() {
        super.release();
        touchCallback = null;
    }
}
