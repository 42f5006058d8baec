package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric4.MultipleLineLyricView;

/**
 * The many-line lyric of the player page, whose top and bottom rows fade out while the fading
 * edge is on (a quarter of the height at each edge).
 */
public class FadingMultipleLineLyricView extends MultipleLineLyricView {

    public FadingMultipleLineLyricView(Context context) {
        super(context);
    }

    public FadingMultipleLineLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableFadingEdge(boolean enable) {
        setVerticalFadingEdgeEnabled(enable);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setFadingEdgeLength(h / 4);
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return 1f;
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return 1f;
    }
}
