package com.zaltatro.framework.lyric4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;

/**
 * A lyric view of many lines: the playing line in the middle, highlighted and, with the zoom on,
 * drawn larger, and as many lines before and after it as the height holds.
 */
public class MultipleLineLyricView extends BaseLyricView {
    private boolean highLightZoomEnable;
    private float textHighLightZoom = 1f;
    private boolean hideHalfLine;
    private OnLyricSlideListener onLyricSlideListener;
    private OnLyricMakerClickListener onLyricMakerClickListener;
    /** How far a drag has moved the lines, in pixels (down is positive); 0 when none is on. */
    private float slideOffset;
    private boolean sliding;
    private float slideDownY;
    private long slidePosition = -1;
    private float lineStep = 1f;

    /** Hears a drag through the lyric: its start, the start time of the line it has brought to the middle, its end. */
    public interface OnLyricSlideListener {
        void onSlideStart();

        void onSlidePosition(long position);

        void onSlideEnd();
    }

    /** Hears a tap on the lyric's maker credits, with the x tapped at. */
    public interface OnLyricMakerClickListener {
        void onLyricMakerClick(int x);
    }

    public void setOnLyricSlideListener(OnLyricSlideListener listener) {
        onLyricSlideListener = listener;
    }

    public void setOnLyricMakerClickListener(OnLyricMakerClickListener listener) {
        onLyricMakerClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disableTouchEvent || !canSlide || onLyricSlideListener == null || !hasLyric()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                slideDownY = event.getY();
                super.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - slideDownY;
                if (!sliding && Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    sliding = true;
                    slidePosition = -1;
                    onLyricSlideListener.onSlideStart();
                }
                if (sliding) {
                    slideOffset = dy;
                    LyricData data = LyricManager.getInstance().getLyricData();
                    long[] starts = data == null ? null : data.getStartTimes();
                    if (starts != null && starts.length > 0) {
                        int current = Math.max(findLine(data, LyricManager.getInstance().getPosition()), 0);
                        int line = Math.min(starts.length - 1, Math.max(0, current - Math.round(dy / lineStep)));
                        if (starts[line] != slidePosition) {
                            slidePosition = starts[line];
                            onLyricSlideListener.onSlidePosition(slidePosition);
                        }
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    slideOffset = 0;
                    onLyricSlideListener.onSlideEnd();
                    invalidate();
                    return true;
                }
                return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }
    }

    public MultipleLineLyricView(Context context) {
        super(context);
    }

    public MultipleLineLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHighLightZoomEnable(boolean enable) {
        highLightZoomEnable = enable;
        invalidate();
    }

    /** Whether a line cut by the top or bottom edge is left out rather than drawn in part. */
    public void setHideHalfLine(boolean hide) {
        hideHalfLine = hide;
        invalidate();
    }

    /** How much larger the playing line is drawn while the zoom is on (1 is the same size). */
    public void setTextHighLightZoom(float zoom) {
        textHighLightZoom = zoom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasLyric()) {
            paint.setTextSize(textSize);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            drawRow(canvas, message, getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f,
                    defaultMessageColor, textSize);
            return;
        }
        LyricData data = LyricManager.getInstance().getLyricData();
        int current = Math.max(findLine(data, LyricManager.getInstance().getPosition()), 0);
        float zoom = highLightZoomEnable || getAnimationType() == 3 ? textHighLightZoom : 1f;
        float currentSize = textSize * zoom * (scaleHighLightWord ? 1.1f : 1f);
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float step = metrics.descent - metrics.ascent + cellLineSpacing + cellRowMargin;
        lineStep = step;
        float centre = getHeight() / 2f + slideOffset;
        int count = data.getWords().length;
        int reach = (int) Math.ceil(centre / step) + 1;
        for (int i = Math.max(0, current - reach); i < Math.min(count, current + reach + 1); i++) {
            boolean playing = i == current;
            float size = playing ? currentSize : textSize;
            float y = centre + (i - current) * step - (metrics.ascent + metrics.descent) / 2f;
            if (i > current) {
                y += subLyricMarginTop;
            }
            if (hideHalfLine && (y + metrics.ascent < 0 || y + metrics.descent > getHeight())) {
                continue;
            }
            drawRow(canvas, lineText(data, i), y, playing ? isPressed() ? pressColor : highLightColor : textColor, size);
        }
    }
}
