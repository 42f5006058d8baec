/*
 * Draws a multi-row lyric line whole, row by row, without per-character progress. onMeasureContent
 * builds zoomedLines, which are copies of segments scaled by the config zoom ratio. While the view
 * is the config's current line (visible), getActiveLines returns those copies, so measuring and
 * drawing use the enlarged size. onMeasureZoomedMode picks scaled rows into lines for a zoom step,
 * and onDrawScaled draws them with paint sizes set per zoom mode. onMeasureContent must run before
 * the zoomed copies are read, and onMeasureZoomedMode must run before onDrawScaled.
 */
package com.zaltatro.framework.lyric4.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaltatro.framework.lyric.display.mode.LyricTextType;
import com.zaltatro.framework.lyric4.LyricConfig;
import com.zaltatro.framework.lyric4.render.layout.LyricChar;
import com.zaltatro.framework.lyric4.render.layout.LyricLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 多行歌词，每行整体绘制，当前播放行使用放大后的副本
 */
public class StackedLyricView extends MultiRowLyricLine {
    /**
     * Rows picked by onMeasureZoomedMode for onDrawScaled; null until that method runs.
     */
    private LyricLine[] lines;
    private LyricLine[] zoomedLines; // 放大后的文本集合

    public StackedLyricView(Context context, String[] orginText, LyricConfig style, int viewType) {
        super(context, orginText, style, viewType);
    }

    @Override
    public void onMeasureContent(int width, int height) {
        super.onMeasureContent(width, height);

        // Rebuilt on every measure, so the copies follow the measured segments and the current
        // zoom ratio.
        zoomedLines = scaleLines(segments, getConfig().getZoomRatio());
    }

    @Override
    public void onMeasureZoomed(int width, int height, float zoomRatio) {
        // visible is refreshed first because it decides whether the height below comes from the
        // zoomed rows or the normal ones.
        visible = getConfig().getCurrentLineIndex() == index;

        // 高度，各个行高度之和
        int totalHeight = 0;
        // Height is the row heights, plus spacing between rows, plus top and bottom margins. For
        // example, two rows of 40, spacing 10 and margins of 5 each give 80 + 10 + 10 = 100. Each
        // addition into the int drops the fraction.
        for (int i = 0; i < getActiveLines().length; i++) {
            totalHeight += getActiveLines()[i].getHeight();
        }
        totalHeight += (getActiveLines().length - 1) * lineSpacing + getMarginTop() + getMarginBottom();
        setSize(width, totalHeight);
    }

    /**
     * Stores the picked rows in lines for onDrawScaled and sizes the view to them, using the same
     * sum as onMeasureZoomed.
     */
    @Override
    public void onMeasureZoomedMode(int width, int height, float zoomRatio) {
        // 根据放大倍率计算大小
        lines = pickLinesForZoom(zoomRatio);

        // 高度，各个行高度之和
        int totalHeight = 0;
        for (int i = 0; i < lines.length; i++) {
            totalHeight += lines[i].getHeight();
        }
        totalHeight += (lines.length - 1) * lineSpacing + getMarginTop() + getMarginBottom();
        setSize(width, totalHeight);
    }

    @Override
    protected void onDrawScaled(Canvas canvas, float percent) {
        // 判断是否为当前播放行
        visible = getConfig().getCurrentLineIndex() == index;

        // 沿Y轴偏移
        float offsetY = 0;
        // 多行歌词每行均画
        for (int i = 0; i < lines.length; i++) {
            // Y轴 计算
            offsetY += lines[i].getHeight() / 2f;
            // drawY is the row's vertical middle plus the row's own offset; onDraw uses the same
            // half-height stepping.
            float drawY = contentBounds.top + offsetY + lines[i].getOffsetY();
            offsetY += lines[i].getHeight() / 2f + lineSpacing;
            // 字体X坐标
            float drawX;
            switch (getAlignMode()) {
                case 1:
                    // 左对齐
                    drawX = getContentBounds().left;
                    break;
                case 0:
                    // 居中
                    float gap = getContentBounds().right - getContentBounds().left - lines[i].getWidth();
                    drawX = getContentBounds().left + gap / 2;
                    break;
                case 2:
                    // 右对齐
                    drawX = getContentBounds().right - lines[i].getWidth();
                    break;
                default:
                    drawX = getContentBounds().left;
                    break;
            }
            // 字体画笔
            Paint originalPaint = getTextPaint();
            Paint translationPaint = getStrokePaint();
            // ZOOM_IN scales the base text size by percent, ZOOM_OUT scales the zoomed size by
            // percent, and STANDARD keeps the base size. Any other mode leaves the paint sizes as
            // they are.
            switch (getZoomMode()) {
                case ZOOM_IN:
                    // 放大模式
                    originalPaint.setTextSize(getConfig().getTextSize() * percent);
                    translationPaint.setTextSize(getConfig().getTextSize() * percent);
                    break;
                case ZOOM_OUT:
                    // 缩小模式，放大
                    originalPaint.setTextSize(getConfig().getTextSize() * getConfig().getZoomRatio() * percent);
                    translationPaint.setTextSize(getConfig().getTextSize() * getConfig().getZoomRatio() * percent);
                    break;
                case STANDARD:
                    originalPaint.setTextSize(getConfig().getTextSize());
                    translationPaint.setTextSize(getConfig().getTextSize());
                    break;
            }
            if(lines[i].getHeight() < 0){
                long i2 = 0;
            }
            // getStrokePaint resets the stroke text size on every call, so the size set above
            // holds only until its next call.
            if (lyricStyle.isStrokeEnabled()) {
                canvas.drawText(lines[i].getText(), drawX - lyricStyle.getStrokeOffset(), drawY + lyricStyle.getStrokeOffset(), translationPaint);
            }
            canvas.drawText(lines[i].getText(), drawX, drawY, originalPaint);

            int curLineLength = lines[i].getChars().length;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Uses the same row layout as onDrawScaled, but over getActiveLines, and builds rowBounds
        // so that rows outside the view are skipped.
        float offsetY = 0;
        float drawEntireY = 0;
        // This local index shadows the field; drawSegment reads the field to decide on
        // highlighting.
        int index = 0;
        for (int i = 0; i < getActiveLines().length; i++) {
            // 计算字体绘制的起始的Y坐标 和   整个字符串的Y坐标
            offsetY += getActiveLines()[i].getHeight() / 2f;
            float drawY = contentBounds.top + offsetY + getActiveLines()[i].getOffsetY();
            offsetY += getActiveLines()[i].getHeight() / 2f + lineSpacing;

	        /*
                对齐方式绘制
             */
            float drawX;
            switch (getAlignMode()) {
                case 1:
                    // 左对齐
                    drawX = getContentBounds().left;
                    break;
                case 0:
                    // 居中
                    float gap = getContentBounds().right - getContentBounds().left - getActiveLines()[i].getWidth();
                    drawX = getContentBounds().left + gap / 2;
                    break;
                case 2:
                    // 右对齐
                    drawX = getContentBounds().right - getActiveLines()[i].getWidth();
                    break;
                default:
                    drawX = getContentBounds().left;
                    break;
            }

	        /*
                计算绘制字体左上角的Y坐标，和绘制字体右下角的Y坐标，最终用来判断是否可视区域可见字体
             */
            rowBounds.left = drawX;
            rowBounds.top = getContentBounds().top + drawEntireY;
            rowBounds.right = drawX + getActiveLines()[i].getWidth();
            rowBounds.bottom = rowBounds.top + getActiveLines()[i].getHeight();
            drawEntireY += getActiveLines()[i].getHeight() + lineSpacing;

	        /*
                判断当前行是否在可视区域内
             */
            if (isInView(rowBounds)) {
                // 绘制当前行字体
                drawSegment(canvas, getActiveLines()[i], getActiveLines()[i].getText(), drawX, drawY, getTextPaint(),
                        index, index + getActiveLines()[i].getChars().length, rowBounds);
            }
            index += getActiveLines()[i].getChars().length;
        }
    }

    /**
     * Draws the optional stroke copy shifted by the stroke offset. Then it draws the text in the
     * highlight paint when this view is the current line, and in the text paint otherwise. The row
     * is drawn whole, with no partial fill.
     */
    @Override
    protected void drawSegment(Canvas canvas, LyricLine line, String text, float x, float y, Paint normalPaint, int startIndex, int endIndex, RectF rect) {
        // 判断是否是活动组件，活动组件和非活动组件  绘制文字内容是不一样的
        visible = getConfig().getCurrentLineIndex() == index;

        if (lyricStyle.isStrokeEnabled()) {
            canvas.drawText(text, x - lyricStyle.getStrokeOffset(), y + lyricStyle.getStrokeOffset(), getStrokePaint());
        }

        if (visible) {
            canvas.drawText(text, x, y, getHighlightPaint());
        } else {
            canvas.drawText(text, x, y, getTextPaint());
        }
    }

    /**
     * Creates the stroke paint once, then applies bold, width, color, alpha and text size again on
     * every call so style changes take effect. Translation and transliteration rows use their own
     * sizes unless those are -1. Otherwise the base size is multiplied by the zoom ratio only for
     * the current line.
     */
    @Override
    protected Paint getStrokePaint() {
        // 初始化绘制文字的画笔，并设置描边属性
        if (strokePaint == null) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
        }

        if (lyricStyle.isBold()) {
            strokePaint.setFakeBoldText(true);
        } else {
            strokePaint.setFakeBoldText(false);
        }
        strokePaint.setStrokeWidth(lyricStyle.getStrokeWidth());
        strokePaint.setColor(lyricStyle.getStrokeColor());
        strokePaint.setAlpha(getColorAlpha(lyricStyle.getStrokeColor()));

        if (LyricTextType.Translation == textType && lyricStyle.getTranslationTextSize() != -1) {
            strokePaint.setTextSize(lyricStyle.getTranslationTextSize());
        } else if (LyricTextType.Transliteration == textType && lyricStyle.getTransliterationTextSize() != -1) {
            strokePaint.setTextSize(lyricStyle.getTransliterationTextSize());
        } else {
            // 继承前景的放大倍率
            if (visible) {
                strokePaint.setTextSize(lyricStyle.getTextSize() * lyricStyle.getZoomRatio());
            } else {
                strokePaint.setTextSize(lyricStyle.getTextSize());
            }
        }
        return strokePaint;
    }

    /**
     * Unlike getStrokePaint, this always multiplies the base size by the zoom ratio; drawSegment
     * uses this paint only when visible.
     */
    @Override
    protected Paint getHighlightPaint() {
        fillPaint.setColor(lyricStyle.getHighlightColor());
        fillPaint.setAlpha(getColorAlpha(lyricStyle.getHighlightColor()));
        if (lyricStyle.isBold()) {
            fillPaint.setFakeBoldText(true);
        } else {
            fillPaint.setFakeBoldText(false);
        }

        if (LyricTextType.Translation == textType && lyricStyle.getTranslationTextSize() != -1) {
            fillPaint.setTextSize(lyricStyle.getTranslationTextSize());
        } else if (LyricTextType.Transliteration == textType && lyricStyle.getTransliterationTextSize() != -1) {
            fillPaint.setTextSize(lyricStyle.getTransliterationTextSize());
        } else {
            // 继承前景的放大倍率
            fillPaint.setTextSize(lyricStyle.getTextSize() * lyricStyle.getZoomRatio());
        }
        return fillPaint;
    }

    /**
     * 按比例缩放LyricLine副本
     */
    private LyricLine[] scaleLines(LyricLine[] segments, float ratio) {
        // Builds new rows in the same number and order. Height, width, offsetY and each character
        // width are scaled, while text and spacing are copied as they are. For example, ratio 1.5
        // turns a row 40 high and 200 wide into one 60 by 300.
        List<LyricLine> lines = new ArrayList<>();
        for (LyricLine segment : segments) {
            LyricLine line = new LyricLine();
            line.setChars(scaleWords(segment.getChars(), ratio));
            line.setText(segment.getText());
            line.setHeight(segment.getHeight() * ratio);
            line.setWidth(segment.getWidth() * ratio);
            line.setSpacing(segment.getSpacing());
            line.setOffsetY(segment.getOffsetY() * ratio);
            lines.add(line);
        }
        return lines.toArray(new LyricLine[lines.size()]);
    }

    /**
     * 按比例缩放LyricChar副本
     */
    private LyricChar[] scaleWords(LyricChar[] words, float ratio) {
        List<LyricChar> ret = new ArrayList<>();
        for (LyricChar word : words) {
            // Character, time and position are kept, so timing lookups on the copies match the
            // originals.
            ret.add(new LyricChar(word.getChar(), word.getTime(), word.getWidth() * ratio, word.getPosition()));
        }
        return ret.toArray(new LyricChar[ret.size()]);
    }

    /**
     * Returns zoomedLines only while visible; onMeasureContent must have run before then.
     */
    private LyricLine[] getActiveLines() {
        if (visible) {
            return zoomedLines;
        } else {
            return segments;
        }
    }

    /**
     * ZOOM_IN scales the normal rows up by percent. ZOOM_OUT scales the zoomed copies down by
     * 1/percent, so a 120-wide zoomed row with percent 1.2 becomes 100 wide. Any other mode
     * returns unscaled copies of the normal rows.
     */
    private LyricLine[] pickLinesForZoom(float percent) {
        float zoomRatio = 1;
        LyricLine[] originalLine = segments;
        switch (getZoomMode()) {
            case ZOOM_IN:
                zoomRatio = percent;
                break;
            case ZOOM_OUT:
                // 从放大后的副本缩小
                zoomRatio = 1 / percent;
                originalLine = zoomedLines;
                break;
        }
        return scaleLines(originalLine, zoomRatio);
    }
}
