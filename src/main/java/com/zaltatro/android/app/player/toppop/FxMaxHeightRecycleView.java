/*
 * Caps the list height at maxHeight after normal measuring, but only while the adapter has items;
 * an empty or missing adapter keeps the normal size.
 */
package com.zaltatro.android.app.player.toppop;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.datacollect.view.KgDataRecylerView;

//最大限制高度recyclerview
public class FxMaxHeightRecycleView extends KgDataRecylerView {

    /**
     * In pixels, compared directly with the measured height.
     */
    private int maxHeight = 300;

    public FxMaxHeightRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FxMaxHeightRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (getAdapter() != null && getAdapter().getItemCount() > 0) {
            // Example: a measured height of 500 with maxHeight 300 becomes 300, and 200 stays 200;
            // the width is unchanged.
            int height = Math.min(getMeasuredHeight(), maxHeight);
            int width = getMeasuredWidth();
            setMeasuredDimension(width, height);
        }
    }
}
