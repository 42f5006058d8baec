/*
 * Lays out a lyric line that may wrap into several rows and draws it with an optional offset
 * stroke. onMeasureContent has a LineBreakLayout split the texts into rows that fit the width
 * minus the side margins. onDraw walks the same rows, places each one by the alignment mode and
 * skips rows outside the visible range. The zoom variants here reuse the unscaled rows; subclasses
 * can replace the row source and drawSegment.
 */
package com.zaltatro.framework.lyric4.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaltatro.framework.lyric4.LyricConfig;
import com.zaltatro.framework.lyric4.render.layout.LineBreakLayout;
import com.zaltatro.framework.lyric4.render.layout.LyricLine;
import com.zaltatro.framework.lyric4.render.layout.SegmentLayout;

public class MultiRowLyricLine extends BaseLyricLine {
    /**
     * Rows from the last onMeasureContent. The measure, draw, hit-test and height methods read
     * this field, so measuring must come first.
     */
    protected LyricLine[] segments;
    protected SegmentLayout layouter;
    /**
     * Pixel gap between rows, 0 until setLineSpacing is called.
     */
    protected int lineSpacing;
    /**
     * One rectangle reused for every row, so drawing allocates no new bounds. Subclasses may
     * narrow it while drawing a row.
     */
    protected RectF rowBounds = new RectF();

    public MultiRowLyricLine(Context c, String[] src, LyricConfig config, int index) {
        super(c, src, config);
        this.index = index;
        //分行布局器
        layouter = new LineBreakLayout();
    }

    @Override
    public void onMeasureContent(int parentWidth, int maxHeight) {
        // 把歌词分成多段
        segments = layouter.split(texts, parentWidth - getMarginLeft()
                        - getMarginRight(), getTextPaint(),
                lyricStyle.getBreakWidth());
        // 得到总高度
        int contentHeight = 0;
        for (int i = 0; i < segments.length; i++) {
            contentHeight += segments[i].getHeight();
        }
        // Spacing counts only between rows. For example, three 30px rows with spacing 8 and
        // margins of 5 give 90+16+10=116.
        this.setSize(parentWidth, contentHeight
                + (segments.length - 1) * lineSpacing + getMarginTop()
                + getMarginBottom());
    }

    @Override
    public void onMeasureZoomed(int parentWidth, int maxHeight,
                                   float r) {
        LyricLine[] src = segments;
        // 得到总高度
        int contentHeight = 0;
        for (int i = 0; i < src.length; i++) {
            contentHeight += src[i].getHeight();
        }
        this.setSize(parentWidth, contentHeight
                + (src.length - 1) * lineSpacing + getMarginTop()
                + getMarginBottom());
    }

    @Override
    public void onMeasureZoomedMode(int parentWidth, int maxHeight,
                                   float r) {
        // Ignores r and measures with the unscaled rows.
        onMeasureZoomed(parentWidth , maxHeight , 1);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float baseY = 0;
        float contentHeight = 0;
        float contentWidth = 0;
        float drawX = 0;
        float absY = 0;
        int charIndex = 0;
        for (int i = 0; i < segments.length; i++) {
            baseY += segments[i].getHeight() / 2;
            absY = drawRect.top + baseY + segments[i].getOffsetY();
            baseY += segments[i].getHeight() / 2 + lineSpacing;
            contentWidth = getContentBounds().right - getContentBounds().left;
            // 对齐方式: 0 居中, 2 右对齐, 其余左对齐
            switch (getAlignMode()) {
                case 0:
                    drawX = getContentBounds().left
                            + (contentWidth - segments[i].getWidth()) / 2;
                    break;
                case 2:
                    drawX = getContentBounds().right - segments[i].getWidth();
                    break;
                case 1:
                default:
                    drawX = getContentBounds().left;
                    break;
            }
            rowBounds.left = drawX;
            rowBounds.top = getContentBounds().top + contentHeight;
            rowBounds.right = rowBounds.left + segments[i].getWidth();
            rowBounds.bottom = rowBounds.top + segments[i].getHeight();
            contentHeight += segments[i].getHeight() + lineSpacing;
            //绘制可见部分的歌词
            if (isInView(rowBounds)) {
                drawSegment(canvas, segments[i], segments[i].getText(), drawX, absY , getTextPaint(),charIndex , charIndex + segments[i].getChars().length , rowBounds);
            }
            charIndex += segments[i].getChars().length;
        }
    }

    @Override
    protected void onDrawScaled(Canvas canvas, float r) {
        onDraw(canvas);
    }

    protected void drawSegment(Canvas canvas, LyricLine segment, String text,
                               float offsetX, float offsetY, Paint fillPaint,int i0,int count,RectF rowBounds) {
        if (lyricStyle.isStrokeEnabled()) {
            canvas.drawText(text, offsetX - lyricStyle.getStrokeOffset(),
                    offsetY + lyricStyle.getStrokeOffset(), getStrokePaint());
        }
        canvas.drawText(text, offsetX, offsetY, getTextPaint());
    }

    @Override
    public void onLayoutContent(int l, int t, int r, int b) {
    }

    @Override
    public int getMeasuredHeight() {
        // Reports only the first row plus the margins, even when the line wraps. With no rows it
        // falls back to the base height.
        if (segments.length > 0)
            return (int) segments[0].getHeight() + getMarginTop() + getMarginBottom();
        return super.getMeasuredHeight();
    }

    protected boolean isInView(RectF rowBounds) {
        // When the visible top or the bottom margin is -1, every row counts as visible. In
        // double-line mode a row must lie fully inside the range; otherwise its top must lie
        // within the range.
        if(getVisibleTop() != -1 && getMarginBottom() != -1){
        	if (lyricStyle.isDoubleLineMode()) {
	            return (rowBounds.bottom <= getVisibleBottom() && rowBounds.top >= getVisibleTop());
	        } else {
	            return getVisibleTop() <= rowBounds.bottom && rowBounds.top <= getVisibleBottom() && rowBounds.top >= getVisibleTop();
	        }
        }
        return true;
    }

    @Override
    public boolean hitTest(float x, float y) {
        float contentHeight = 0;
        float drawX = 0;
        for (int i = 0; i < segments.length; i++) {
            switch (getAlignMode()) {
                case 0:
                    drawX = getContentBounds().left
                            + (getContentBounds().right - getContentBounds().left - segments[i]
                            .getWidth()) / 2;
                    break;
                case 2:
                    drawX = getContentBounds().right - segments[i].getWidth();
                    break;
                case 1:
                default:
                    drawX = getContentBounds().left;
                    break;
            }
            float top = getBounds().top + contentHeight;
            float right = segments[i].getWidth() + drawX;
            float bottom = segments[i].getHeight() + top + lineSpacing;
            if (i == segments.length - 1) {
                bottom = getBounds().bottom;
            }
            contentHeight += segments[i].getHeight() + lineSpacing;
            // 点击位置在该行高度内、文字左右两侧
            if (y > top && y < bottom && (x < drawX || x > right)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getIndex() {
        return index;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

}
