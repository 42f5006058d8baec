package com.zaltatro.framework.lyric4.render;

import android.content.Context;
import android.graphics.Canvas;

import com.zaltatro.framework.lyric4.view.LyricElement;

/**
 * An element of a lyric view that is not a lyric line (such as the credits under the lyric): it
 * has a view type, an alignment (0 centred, 1 left, 2 right) and takes the width it is given.
 */
public class LyricItemView extends LyricElement {
    protected final int viewType;
    private int alignMode;

    public LyricItemView(Context context, int viewType) {
        super(context);
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public void applyAlignMode(int alignMode) {
        this.alignMode = alignMode;
    }

    public int getAlignMode() {
        return alignMode;
    }

    /** Whether y falls on this item. */
    public boolean containsY(float x, float y) {
        return isWithinVertical(x, y);
    }

    @Override
    public void onMeasureContent(int widthMeasureSpec, int heightMeasureSpec) {
        setSize(widthMeasureSpec, getHeight());
    }

    @Override
    public void onMeasureZoomed(int widthMeasureSpec, int heightMeasureSpec, float scale) {
        onMeasureContent(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onMeasureZoomedMode(int widthMeasureSpec, int heightMeasureSpec, float scale) {
        onMeasureContent(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onLayoutContent(int left, int top, int right, int bottom) {
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    protected void onDrawScaled(Canvas canvas, float scale) {
        onDraw(canvas);
    }
}
