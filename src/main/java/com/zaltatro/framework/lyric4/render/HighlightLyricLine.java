/*
 * Draws one lyric line, possibly wrapped into several rows, and sweeps a highlight colour across
 * the characters being sung. onMeasureContent lets the parent split the text into segments and
 * then keeps a copy scaled by the configured zoom ratio. The current line is found by comparing
 * the config's current line index with this line's index. That line measures and draws with the
 * scaled copy, while other lines use the plain rows. onMeasureZoomedMode builds activeSegments for
 * a zoom step, and onDrawScaled reads that array, so that measurement must run first. drawSegment
 * turns the playback position and percent into a clip width that splits each row into a sung part
 * and an unsung part.
 */
package com.zaltatro.framework.lyric4.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaltatro.framework.lyric4.LyricConfig;
import com.zaltatro.framework.lyric4.render.layout.LyricChar;
import com.zaltatro.framework.lyric4.render.layout.LyricLine;
import com.zaltatro.framework.lyric.display.mode.LyricTextType;

import java.util.ArrayList;
import java.util.List;

public class HighlightLyricLine extends MultiRowLyricLine {
    /**
     * Rows scaled for the current zoom step. Only onMeasureZoomedMode assigns this field, and
     * onDrawScaled reads it without a null check.
     */
    private LyricLine[] activeSegments;
    /**
     * Copy of segments with every width, height and vertical offset multiplied by the zoom ratio.
     * It is rebuilt on each onMeasureContent.
     */
    private LyricLine[] scaledSegments;


    public HighlightLyricLine(Context c, String[] src, LyricConfig config, int index) {
        super(c, src, config, index);
    }

    @Override
    public void onMeasureContent(int parentWidth, int maxHeight) {
        // The parent fills segments first, and the scaling below reads them, so this order must
        // hold.
        super.onMeasureContent(parentWidth, maxHeight);
        // 测量缩放后的分行
        scaledSegments = scaleSegments(segments, getConfig().getZoomRatio());
    }

    @Override
    public void onMeasureZoomed(int parentWidth, int maxHeight,
                                   float r) {
        // Visibility is refreshed here because it decides whether activeSegments() returns scaled
        // or plain rows. Example: two 40px rows at zoom 1.2 with spacing 10 and no margins give
        // 48+48+10=106.
        visible = (getConfig().getCurrentLineIndex() == index);
        int contentHeight = 0;
        for (int i = 0; i < activeSegments().length; i++) {
            contentHeight += activeSegments()[i].getHeight();
        }
        this.setSize(parentWidth, contentHeight
                + (activeSegments().length - 1) * lineSpacing + getMarginTop()
                + getMarginBottom());
    }

    @Override
    public void onMeasureZoomedMode(int parentWidth, int maxHeight,
                                   float r) {
        // ZOOM_IN scales the plain rows by r, ZOOM_OUT scales the zoomed copy by 1/r, and any
        // other mode keeps the plain size.
        activeSegments = pickSegments(r);
        // 得到总高度
        int contentHeight = 0;
        for (int i = 0; i < activeSegments.length; i++) {
            contentHeight += activeSegments[i].getHeight();
        }
        setSize(parentWidth, contentHeight
                + (activeSegments.length - 1) * lineSpacing + getMarginTop()
                + getMarginBottom());
    }

    @Override
    protected void onDrawScaled(Canvas canvas, float r) {
    	visible = (getConfig().getCurrentLineIndex() == index);
        float baseY = 0;
        float contentHeight = 0;
        float contentWidth = 0;
        float drawX = 0;
        float absY = 0;
        for (int i = 0; i < activeSegments.length; i++) {
            // Half the row height is added before absY and the other half plus the spacing after
            // it, so each baseline sits at the middle of its row slot.
            baseY += activeSegments[i].getHeight() / 2;
            absY = drawRect.top + baseY + activeSegments[i].getOffsetY(); // 偏移校正
            baseY += activeSegments[i].getHeight() / 2 + lineSpacing;
            contentWidth = getContentBounds().right - getContentBounds().left;
            // 对齐方式: 0 居中, 2 右对齐, 其余左对齐
            switch (getAlignMode()) {
                case 0:
                    drawX = getContentBounds().left
                            + (contentWidth - activeSegments[i].getWidth()) / 2;
                    break;
                case 2:
                    drawX = getContentBounds().right - activeSegments[i].getWidth();
                    break;
                case 1:
                default:
                    drawX = getContentBounds().left;
                    break;
            }
            // 根据不同的缩放模式，对字体进行调整
            Paint fillPaint = getTextPaint();
            Paint strokePaint = getStrokePaint();
            // The text size follows the zoom mode so the glyphs match the scaled rows. For
            // example, ZOOM_OUT with base 20, zoom 1.5 and r 0.8 gives 24; STANDARD resets to the
            // base size.
            switch (getZoomMode()) {
                case ZOOM_IN:
                    fillPaint.setTextSize(getConfig().getTextSize() * r);
                    strokePaint.setTextSize(getConfig().getTextSize() * r);
                    break;
                case ZOOM_OUT:
                    fillPaint.setTextSize(getConfig().getTextSize()
                            * getConfig().getZoomRatio() * r);
                    strokePaint.setTextSize(getConfig().getTextSize()
                            * getConfig().getZoomRatio() * r);
                    break;
                case STANDARD:
                    fillPaint.setTextSize(getConfig().getTextSize());
                    strokePaint.setTextSize(getConfig().getTextSize());
                    break;
            }
            float lineHeight = activeSegments[i].getHeight();
            contentHeight += lineHeight + lineSpacing;//单位行之间的距离
            // The stroke copy is shifted left and down by the stroke offset and drawn before the
            // fill, so the fill lands on top.
            if (lyricStyle.isStrokeEnabled()) {
                canvas.drawText(
                        activeSegments[i].getText(),
                        drawX - lyricStyle.getStrokeOffset(),
                        lyricStyle.getStrokeOffset() + absY,
                        strokePaint);
            }
            canvas.drawText(activeSegments[i].getText(), drawX, absY, fillPaint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Same row walk as the parent's onDraw, but the rows come from activeSegments(), so the
        // current line uses the zoomed layout.
        float baseY = 0;
        float contentHeight = 0;
        float contentWidth = 0;
        float drawX = 0;
        float absY = 0;
        // Running character count that gives each row its [start, end) range within the whole
        // line. For example, rows of 5 and 3 chars get 0..5 and 5..8.
        int charIndex = 0;
        for (int i = 0; i < activeSegments().length; i++) {
            baseY += activeSegments()[i].getHeight() / 2;
            absY = drawRect.top + baseY + activeSegments()[i].getOffsetY(); // 偏移校正
            baseY += activeSegments()[i].getHeight() / 2 + lineSpacing;
            contentWidth = getContentBounds().right - getContentBounds().left;
            switch (getAlignMode()) {
                case 0:
                    drawX = getContentBounds().left
                            + (contentWidth - activeSegments()[i].getWidth()) / 2;
                    break;
                case 2:
                    drawX = getContentBounds().right - activeSegments()[i].getWidth();
                    break;
                case 1:
                default:
                    drawX = getContentBounds().left;
                    break;
            }
            // rowBounds starts from the content top for the visibility test, and drawSegment
            // reuses it as the clip base.
            rowBounds.left = drawX;
            rowBounds.top = getContentBounds().top + contentHeight;
            rowBounds.right = rowBounds.left + activeSegments()[i].getWidth();
            rowBounds.bottom = rowBounds.top + activeSegments()[i].getHeight();
            contentHeight += activeSegments()[i].getHeight() + lineSpacing;
            if (isInView(rowBounds)) {
                drawSegment(canvas, activeSegments()[i], activeSegments()[i].getText(), drawX, absY
                        , getTextPaint(), charIndex, charIndex + activeSegments()[i].getChars().length, rowBounds);
            }
            charIndex += activeSegments()[i].getChars().length;
        }
    }

    @Override
    protected void drawSegment(Canvas canvas, LyricLine segment, String text,
                               float offsetX, float offsetY, Paint paint, int start, int end, RectF segmentBounds) {
        // Only the current line gets the sung/unsung split; every other line is drawn in the plain
        // text paint.
        visible = (getConfig().getCurrentLineIndex() == index);
        // 需要描边
        if (lyricStyle.isStrokeEnabled()) {
            canvas.drawText(text, offsetX - lyricStyle.getStrokeOffset(),
                    offsetY + lyricStyle.getStrokeOffset(), getStrokePaint());
        }
		//当前行
        if (visible) {
            updateHighlight();
            // playedChars counts the sung characters across the whole line and is compared with
            // this row's range.
            if (playedChars < start) {
                // 刚准备唱到本行的情况
                canvas.drawText(text, offsetX, offsetY, getActivePaint());
            } else if (playedChars < end) {
				//正在唱着当前行的情况
                float highlitTextWidth = 0;
                // Earlier chars in the row add their full width, and the char being sung adds
                // playedPercent of its width. For example, widths 30,30,30 with start 0,
                // playedChars 1 and 50% give 45, which is 0.5 of a 90-wide row.
                int idx = playedChars - start;
                for (int i = 0; i <= idx; i++) {
                    if (i == idx) {
						//当前行处于高亮中的字符部分
                        highlitTextWidth += segment.getChars()[i].getWidth()
                                * playedPercent / 100;
                    } else {
                        highlitTextWidth += segment.getChars()[i].getWidth();
                    }
                }
                float percent = highlitTextWidth / segment.getWidth();
                if (percent > 0) {
					//A部分
                    canvas.drawText(text, offsetX, offsetY, getActivePaint());
					//B部分 按矩形值 裁剪画布部分
                    canvas.save();
                    // This narrows the shared rowBounds; onDraw resets all four sides before the
                    // next row.
                    rowBounds.right = rowBounds.left + segment.getWidth()
                            * percent;
                    canvas.clipRect(rowBounds);
                    canvas.drawText(text, offsetX, offsetY, getHighlightPaint());
                    canvas.restore();
                } else {
                    canvas.drawText(text, offsetX, offsetY, getActivePaint());
                }
            } else {
				//完全唱完当前行
                canvas.drawText(text, offsetX, offsetY, getHighlightPaint());
            }
        } else {
            canvas.drawText(text, offsetX, offsetY, getTextPaint());
        }
    }

    /**
     * Returns the scaled rows when visible is true and the plain rows otherwise, so callers must
     * refresh visible first.
     */
    private LyricLine[] activeSegments() {
        if (visible) {
            return scaledSegments;
        }
        return segments;
    }

    /**
     * A single row takes the config's current position and percent directly. Several rows count
     * chars timed before the current position (handleCount) and chars timed exactly at it (count),
     * and each row's scan stops at its first later char.
     */
    private void updateHighlight() {
        if (activeSegments().length == 1) {
            // 这是正常的一行歌词情况
            playedChars = getConfig().getCurrentPosition();
            playedPercent = getConfig().getCurrentPercent();
        } else {
			//这是双行以上歌词的情况
            int count = 0, handleCount = 0;
            LyricLine[] arrayOfLyricLine = activeSegments();
            for (int i = 0; i < arrayOfLyricLine.length; i++) {
                for (LyricChar lyricChar : arrayOfLyricLine[i].getChars()) {
                    if (lyricChar.getTime() < getConfig().getCurrentPosition()) {
						//遍历当前行中文字的渲染时间小于当前时间的歌词部分
                        ++handleCount;
                    } else if (lyricChar.getTime() == getConfig().getCurrentPosition()) {
						//遍历当前行中文字的渲染时间等于当前时间的歌词部分
                        ++count;
                    } else if (lyricChar.getTime() > getConfig().getCurrentPosition()) {
						//遍历当前行中文字的渲染时间大于当前时间的歌词部分
                        break;
                    }
                }
            }
            // One matching char is the one being sung and gets the partial percent. Otherwise the
            // percent spreads over the matches in whole chars: handleCount 4, count 3 and 50% give
            // 4+150/100=5, with playedPercent 100.
            if (count == 1) {
                this.playedChars = handleCount;
                this.playedPercent = getConfig().getCurrentPercent();
            } else {
				//获取当前应该高亮的部分
                playedChars = handleCount + count * getConfig().getCurrentPercent()
                        / 100;
                playedPercent = 100;
            }
        }
    }

    /**
     * 当前歌词的画笔
     */
    private Paint getActivePaint() {
        // getHighlightPaint shares fillPaint, so each call overwrites the colour, bold flag and
        // size. Fetch the paint right before each drawText. The translation or transliteration
        // size is used when it is not -1; otherwise the size is the base size times the zoom
        // ratio.
        fillPaint.setColor(lyricStyle.getTextColor());
        fillPaint.setAlpha(getColorAlpha(lyricStyle.getTextColor()));
        if (lyricStyle.isBold())
            fillPaint.setFakeBoldText(true);
        else
            fillPaint.setFakeBoldText(false);
        if (LyricTextType.Translation == textType
                && lyricStyle.getTranslationTextSize() != -1) {
            fillPaint.setTextSize(lyricStyle.getTranslationTextSize());
        } else if (LyricTextType.Transliteration == textType
                && lyricStyle.getTransliterationTextSize() != -1) {
            fillPaint.setTextSize(lyricStyle.getTransliterationTextSize());
        } else {
            fillPaint.setTextSize(lyricStyle.getTextSize() * lyricStyle.getZoomRatio());
        }
        return fillPaint;
    }

    /**
     * 按缩放模式获取缩放后的分行。
     */
    private LyricLine[] pickSegments(float ratio) {
        LyricLine[] src;
        switch (getZoomMode()) {
            case ZOOM_IN:
                src = segments;
                break;
            case ZOOM_OUT:
                // Inverting the ratio lets the enlarged copy shrink back. For example, rows scaled
                // by 1.5 and then by 1/1.5 return to the base size.
                ratio = 1 / ratio;
                src = scaledSegments;
                break;
            default:
                src = segments;
                ratio = 1;
                break;
        }
        return scaleSegments(src, ratio);
    }

    /**
     * Builds new LyricLine and LyricChar objects, so the source rows are left unchanged. Text and
     * the horizontal offset are kept, and height, width, vertical offset and each char width are
     * multiplied by r. An empty input gives an empty array.
     */
    private LyricLine[] scaleSegments(LyricLine[] segments, float r) {
        List<LyricLine> result = new ArrayList<LyricLine>();
        for (LyricLine line : segments) {
            LyricLine l = new LyricLine();
            l.setChars(scaleChars(line.getChars(), r));
            l.setText(line.getText());
            l.setHeight(line.getHeight() * r);
            l.setWidth(line.getWidth() * r);
            l.setOffsetX(line.getOffsetX());
            l.setOffsetY(line.getOffsetY() * r);
            result.add(l);
        }
        return result.toArray(new LyricLine[result.size()]);
    }

    private LyricChar[] scaleChars(LyricChar[] chars, float r) {
        List<LyricChar> result = new ArrayList<LyricChar>();
        for (LyricChar lc : chars) {
            result.add(new LyricChar(lc.getChar(), lc.getTime(), lc.getWidth() * r, lc
                    .getPosition()));
        }
        return result.toArray(new LyricChar[result.size()]);
    }

    @Override
    protected Paint getStrokePaint() {
        // The paint is created once and then reconfigured from the current style on every call.
        if (strokePaint == null) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
        }
        if (lyricStyle.isBold())
            strokePaint.setFakeBoldText(true);
        else
            strokePaint.setFakeBoldText(false);
        strokePaint.setStrokeWidth(lyricStyle.getStrokeWidth());
        strokePaint.setColor(lyricStyle.getStrokeColor());
        strokePaint.setAlpha(getColorAlpha(lyricStyle.getStrokeColor()));
        if (LyricTextType.Translation == textType
                && lyricStyle.getTranslationTextSize() != -1) {
            strokePaint.setTextSize(lyricStyle.getTranslationTextSize());
        } else if (LyricTextType.Transliteration == textType
                && lyricStyle.getTransliterationTextSize() != -1) {
            strokePaint.setTextSize(lyricStyle.getTransliterationTextSize());
        } else if (visible) {
            strokePaint.setTextSize(lyricStyle.getTextSize() * lyricStyle.getZoomRatio());
        } else {
            strokePaint.setTextSize(lyricStyle.getTextSize());
        }
        return strokePaint;
    }

    @Override
    protected Paint getHighlightPaint() {
        // Same sizing as getActivePaint but in the highlight colour, and it writes the same
        // fillPaint object.
        fillPaint.setColor(lyricStyle.getHighlightColor());
        fillPaint.setAlpha(getColorAlpha(lyricStyle.getHighlightColor()));
        if (lyricStyle.isBold())
            fillPaint.setFakeBoldText(true);
        else
            fillPaint.setFakeBoldText(false);
        if (LyricTextType.Translation == textType
                && lyricStyle.getTranslationTextSize() != -1) {
            fillPaint.setTextSize(lyricStyle.getTranslationTextSize());
        } else if (LyricTextType.Transliteration == textType
                && lyricStyle.getTransliterationTextSize() != -1) {
            fillPaint.setTextSize(lyricStyle.getTransliterationTextSize());
        } else {
            fillPaint.setTextSize(lyricStyle.getTextSize() * lyricStyle.getZoomRatio());
        }
        return fillPaint;
    }

}
