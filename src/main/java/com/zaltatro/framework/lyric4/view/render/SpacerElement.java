package com.zaltatro.framework.lyric4.view.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltatro.framework.lyric4.LyricConfig;
import com.zaltatro.framework.lyric4.view.LyricElement;

/**
 * An empty slot the height of one lyric row (at the config's text size) plus its margins: it
 * keeps the place of a line where there is none, and draws nothing.
 */
public class SpacerElement extends LyricElement {
    private final LyricConfig config;

    public SpacerElement(Context context, LyricConfig config) {
        super(context);
        this.config = config;
    }

    @Override
    public void onMeasureContent(int widthMeasureSpec, int heightMeasureSpec) {
        Paint paint = new Paint();
        paint.setTextSize(config.getTextSize());
        Paint.FontMetrics metrics = paint.getFontMetrics();
        setSize(widthMeasureSpec, (int) (metrics.bottom - metrics.top) + getMarginTop() + getMarginBottom());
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
    }
}
