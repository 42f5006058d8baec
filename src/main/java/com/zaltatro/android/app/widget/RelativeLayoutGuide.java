/*
 * Computes rectangles for three descendant views in this layout's coordinates and passes them to a
 * LayoutRectListener. Nothing is computed without a listener, and the values only mean something
 * once the views have been laid out.
 */
package com.zaltatro.android.app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.common.R;

public class RelativeLayoutGuide extends RelativeLayout {
    private LayoutRectListener listener;
    private Rect entryRect, midRect, endRect;

    public RelativeLayoutGuide(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        entryRect = new Rect();
        midRect = new Rect();
        endRect = new Rect();
    }

    public RelativeLayoutGuide(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * The three Rect fields are reused, so the listener receives the same objects on every call,
     * and their values change with the next call.
     */
    public void getLayoutRect() {
        if (listener == null) {
            return;
        }
        View ml_entry = findViewById(R.id.kg_navigation_local_entry_fav_container_new);
        View ml_mid = findViewById(com.zaltatro.android.remix.R.id.bhk);
        View ml_end = findViewById(com.zaltatro.android.remix.R.id.bi7);

        ml_entry.getDrawingRect(entryRect);
        offsetDescendantRectToMyCoords(ml_entry, entryRect);

        ml_entry.getDrawingRect(midRect);
        offsetDescendantRectToMyCoords(ml_mid, midRect);

        ml_entry.getDrawingRect(endRect);
        offsetDescendantRectToMyCoords(ml_end, endRect);

        // For end and mid, left and right are then replaced by the view's position inside its
        // direct parent, while top and bottom keep the offset values.
        int left = ml_end.getLeft();
        int right = ml_end.getRight();
        endRect.left = left;
        endRect.right = right;

        int mid_left = ml_mid.getLeft();
        int mid_right = ml_mid.getRight();
        midRect.left = mid_left;
        midRect.right = mid_right;

        listener.onRectsComputed(entryRect, midRect, endRect);
    }

    /**
     * Callback receiving the entry, mid and end rectangles from getLayoutRect.
     */
    public static interface LayoutRectListener {
        public void onRectsComputed(Rect entry, Rect mid, Rect end);
    }
}
