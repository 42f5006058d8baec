package com.zaltatro.framework.lyric4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.display.mode.LyricTextType;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that shows the playing song's lyric: LyricManager holds the lyric and the position, and
 * redraws the views added to it as the song plays. The line at the position is drawn in the
 * highlight colour, the others in the text colour; without a lyric the default message shows.
 */
public abstract class BaseLyricView extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int textColor = 0xFFFFFFFF;
    protected int highLightColor = 0xFFFFFFFF;
    protected int pressColor = 0xFFFFFFFF;
    protected int textSize = 36;
    protected int cellRowMargin;
    protected int cellLineSpacing;
    protected int subLyricMarginTop;
    protected float breakFactor = 1f;
    protected boolean scaleHighLightWord;
    protected boolean stroke;
    protected int strokeColor;
    protected String defaultMsg = "";
    protected int defaultMessageColor = 0xFFFFFFFF;
    protected boolean disableTouchEvent;
    protected boolean canSlide = true;

    public BaseLyricView(Context context) {
        this(context, null);
    }

    public BaseLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LyricManager.getInstance().addLyricView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LyricManager.getInstance().removeLyricView(this);
    }

    /** Stops following the lyric; the view draws nothing more until it is attached again. */
    public void release() {
        LyricManager.getInstance().removeLyricView(this);
    }

    private final List<LyricTextType> canUseType = new ArrayList<>();

    /** The kinds of text (the original, a translation ...) that the playing lyric offers. */
    public List<LyricTextType> getCanUseType() {
        return canUseType;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setTextHighLightColor(int color) {
        highLightColor = color;
        invalidate();
    }

    public void setPressColor(int color) {
        pressColor = color;
    }

    public void setTextSize(int size) {
        textSize = size;
        requestLayout();
        invalidate();
    }

    /** The gap between the rows that a long line is broken into. */
    public void setCellRowMargin(int margin) {
        cellRowMargin = margin;
        requestLayout();
    }

    /** The gap between two lines. */
    public void setCellLineSpacing(int spacing) {
        cellLineSpacing = spacing;
        requestLayout();
    }

    /** The gap above the line shown under the playing one. */
    public void setSubLyricMarginTop(int margin) {
        subLyricMarginTop = margin;
        requestLayout();
    }

    /** A line wider than the view breaks into rows of at most this part of the width. */
    public void setBreakFactor(float factor) {
        breakFactor = factor;
        invalidate();
    }

    /** Whether the playing line is drawn a little larger than the others. */
    public void setScaleHighLightWord(boolean scale) {
        scaleHighLightWord = scale;
        invalidate();
    }

    public void setStroke(boolean stroke) {
        this.stroke = stroke;
        invalidate();
    }

    /** The colour of the outline drawn around the text while stroke is on. */
    public void setStrokeStyle(int color) {
        strokeColor = color;
        invalidate();
    }

    public void setDefaultMsg(String msg) {
        defaultMsg = msg == null ? "" : msg;
        invalidate();
    }

    public void setDefaultMessageStyle(int color) {
        defaultMessageColor = color;
        invalidate();
    }

    /** Whether touches pass through the view rather than being handled by it. */
    public void setDisableTouchEvent(boolean disable) {
        disableTouchEvent = disable;
    }

    /** Whether a drag moves through the lyric. */
    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    /** Whether a tap on a line reaches the view's click listener. */
    public void setCellClickEnable(boolean enable) {
        setClickable(enable);
    }

    public void setCellLongClickEnable(boolean enable) {
        setLongClickable(enable);
    }

    /** Hears taps on the view: on a lyric line (onLyricClick), and on the view as a whole. */
    public interface OnLyricViewClickListener {
        void onLyricClick();

        void onLyricViewClick(View view);
    }

    private OnLyricViewClickListener onLyricViewClickListener;
    private float downX;
    private float downY;

    public void setOnLyricViewClickListener(OnLyricViewClickListener listener) {
        onLyricViewClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disableTouchEvent) {
            return false;
        }
        if (onLyricViewClickListener != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int slop = android.view.ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    if (hasLyric()) {
                        onLyricViewClickListener.onLyricClick();
                    }
                    onLyricViewClickListener.onLyricViewClick(this);
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** Whether a lyric shows now, rather than the default message. */
    protected static boolean hasLyric() {
        LyricData data = LyricManager.getInstance().getLyricData();
        return data != null && !data.failed && data.getWords() != null && data.getWords().length > 0;
    }

    /** The index of the line playing at the position, -1 before the first; -1 without a lyric. */
    protected static int findLine(LyricData data, long position) {
        long[] starts = data == null ? null : data.getStartTimes();
        if (starts == null) {
            return -1;
        }
        int line = -1;
        for (int i = 0; i < starts.length && starts[i] <= position; i++) {
            line = i;
        }
        return line;
    }

    /** The text of a line: its words joined. */
    protected static String lineText(LyricData data, int line) {
        String[][] words = data.getWords();
        if (words == null || line < 0 || line >= words.length || words[line] == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (String word : words[line]) {
            if (word != null) {
                text.append(word);
            }
        }
        return text.toString();
    }

    /** Draws one row centred at y (its baseline), with the outline first while stroke is on. */
    protected void drawRow(Canvas canvas, String text, float y, int color, float size) {
        paint.setTextSize(size);
        if (stroke) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(1f, size / 12f));
            paint.setColor(strokeColor);
            canvas.drawText(text, getWidth() / 2f, y, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawText(text, getWidth() / 2f, y, paint);
    }
}
