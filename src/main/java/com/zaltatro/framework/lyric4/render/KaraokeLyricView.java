/*
 * Draws a multi-row lyric line with a word-by-word karaoke fill. onDraw stacks the rows and hands
 * each row in view its global character range. drawSegment compares that range with playedChars,
 * which computeHighlight derives from the config's position and percent. Rows before the progress
 * are drawn highlighted, rows after it plain, and the row containing it plain with a clipped
 * highlight over it. Lines that are not the config's current line are drawn plain in the text
 * paint.
 */
package com.zaltatro.framework.lyric4.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaltatro.framework.lyric4.LyricConfig;
import com.zaltatro.framework.lyric4.render.layout.LyricChar;
import com.zaltatro.framework.lyric4.render.layout.LyricLine;

/**
 * 卡拉OK逐字效果
 */
public class KaraokeLyricView extends MultiRowLyricLine {

    public KaraokeLyricView(Context context, String[] segments, LyricConfig config, int viewType) {
        super(context, segments, config, viewType);
    }

    @Override
    public void onDraw(Canvas canvas) {

        // 沿Y轴偏移
        float offsetY = 0;
        // Tracks each row's top for rowBounds, while offsetY tracks its vertical middle for the
        // baseline.
        float drawEntireY = 0;
        // Running character count. Each row gets the global range [index, index + chars), which
        // drawSegment compares with playedChars.
        int index = 0;
        // 多行歌词每行均画
        for (int i = 0; i < segments.length; i++) {
            // Y轴 计算
            offsetY += segments[i].getHeight() / 2f;
            // offsetY first advances by half this row's height, so drawY sits at the row's middle.
            // For example, heights 40 and 40 with spacing 10 put the middles at 20 and 70.
            float drawY = contentBounds.top + offsetY + segments[i].getOffsetY();
            offsetY += segments[i].getHeight() / 2f + lineSpacing;
            // 字体X坐标
            float drawX;
            switch (getAlignMode()) {
                case 1:
                    // 左对齐
                    drawX = getContentBounds().left;
                    break;
                case 0:
                    // 居中
                    float gap = getContentBounds().right - getContentBounds().left - segments[i].getWidth();
                    drawX = getContentBounds().left + gap / 2;

                    break;
                case 2:
                    // 右对齐
                    drawX = getContentBounds().right - segments[i].getWidth();
                    break;
                default:
                    drawX = getContentBounds().left;
                    break;
            }
            // 设置绘制矩形
            rowBounds.left = drawX;
            rowBounds.top = getContentBounds().top + drawEntireY;
            rowBounds.right = drawX + segments[i].getWidth();
            rowBounds.bottom = rowBounds.top + segments[i].getHeight();
            // 更新Y轴坐标  包含行与行之间的间隔
            drawEntireY += segments[i].getHeight() + lineSpacing;
            // 判断是否是可视区域
            if (isInView(rowBounds)) {
                // 逐字渲染
                drawSegment(canvas, segments[i], segments[i].getText(), drawX, drawY, getTextPaint(), index, index + segments[i].getChars().length, rowBounds);
            }
            // The count also advances for rows that isInView skips, so later rows still get the
            // correct ranges.
            index += segments[i].getChars().length;
        }

    }

    /**
     * The index in the visible test below is the view's field, not the local counter in onDraw.
     */
    @Override
    protected void drawSegment(Canvas canvas, LyricLine seg, String segmentText, float x, float y, Paint segmentPaint, int startIndex, int endIndex, RectF rect) {
        // 判断是否为当前播放行
        visible = getConfig().getCurrentLineIndex() == index;

        if (lyricStyle.isStrokeEnabled()) {
            canvas.drawText(segmentText, x - lyricStyle.getStrokeOffset(), y + lyricStyle.getStrokeOffset(), getStrokePaint());
        }

        if (visible) {
            this.computeHighlight();
            if (playedChars < startIndex) {
                canvas.drawText(segmentText, x, y, getTextPaint());
            } else if (playedChars < endIndex) {

                // The width up to the progress point is the sum of this row's earlier characters
                // plus the played share of the current one. For example, widths 10, 20, 30 with
                // charIndex 1 and playedPercent 50 give 10 + 10 = 20. That makes percent 20/60, so
                // the clip ends 20 past the row's left edge.
                int charIndex = playedChars - startIndex;
                float totalWidth = 0;
                for (int i = 0; i <= charIndex; i++) {
                    if (i == charIndex) {
                        totalWidth += seg.getChars()[i].getWidth() * playedPercent / 100;
                    } else {
                        totalWidth += seg.getChars()[i].getWidth();
                    }
                }
                // 逐字显示位置所占的百分比
                float percent = totalWidth / seg.getWidth();
                if (percent > 0) {
                    canvas.drawText(segmentText, x, y, getTextPaint());

                    // save and restore keep the clip from affecting later rows; onDraw rebuilds
                    // rowBounds for each row.
                    canvas.save();
                    rowBounds.right = rowBounds.left + (seg.getWidth() * percent);
                    canvas.clipRect(rowBounds);
                    canvas.drawText(segmentText, x, y, getHighlightPaint());
                    canvas.restore();

                } else {
                    canvas.drawText(segmentText, x, y, getTextPaint());
                }
            } else {
                canvas.drawText(segmentText, x, y, getHighlightPaint());
            }
        } else {
            canvas.drawText(segmentText, x, y, getTextPaint());
        }
    }

    /**
     * 计算当前高亮字的位置和进度
     */
    private void computeHighlight() {
        // 仅一行时直接使用当前进度
        if(segments.length == 1){
            // With a single row, the config's position and percent are used directly as the
            // character count and the progress.
            playedChars = getConfig().getCurrentPosition();
            playedPercent = getConfig().getCurrentPercent();
        }else{
            // playedChars 与 playedPercent
            int curMillSecond = 0;
            // Characters timed before the position are counted as played; those timed exactly at
            // it are counted separately.
            int beforeCurPos = 0;
            for (LyricLine line : segments) {
                for (LyricChar word : line.getChars()) {
                    if (word.getTime() < getConfig().getCurrentPosition()) { // is before seek...
                        beforeCurPos++;
                    }else if(word.getTime() == getConfig().getCurrentPosition()){//在滑动指定位置，有值
                        curMillSecond++;
                    }else if (word.getTime() > getConfig().getCurrentPosition()) { // meet first word after seek
                        break;
                    }
                }
            }


            // 滑动导致直接找到当前字，不用计算时间
            if(curMillSecond == 1){
                // Exactly one character sits at the position, so it is the one in progress and
                // uses the config's percent.
                playedChars = beforeCurPos;
                playedPercent = getConfig().getCurrentPercent();
            }else{
                // 多个字时间相同时，按百分比折算
                curMillSecond = (curMillSecond * getConfig().getCurrentPercent()) / 100;

                // When zero or several characters share the position, the config percent picks how
                // many of them count as played, by integer division, and the next one is filled
                // completely. For example, 4 before, 3 equal and percent 50 give playedChars 4 + 1
                // = 5 with playedPercent 100, so drawSegment fills character 5 in full.
                playedChars = beforeCurPos + curMillSecond;
                playedPercent = 100;
            }
        }
    }
}
