package com.zaltatro.android.app.lyrics_video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The song as a strip of bars across the view, with the section a lyric video uses (WINDOW_MS
 * long) lit: dragging moves the section along the song, telling the consumer its start and end
 * (ms) as it moves and when the finger lifts; a tap without a drag asks to cut the song.
 */
public class AudioWaveView extends View {

    /** The length of the section the strip selects, ms. */
    public static final long WINDOW_MS = 15000L;

    private static final int BAR_COLOR = 0x66FFFFFF;
    private static final int SELECTED_BAR_COLOR = Color.WHITE;

    /** Hears the section chosen by dragging, the end of a drag and taps. */
    public interface Consumer {
        void onAudioRangeChanged(long from, long to);

        void onWaveTouchEnd();

        void onSongCutClicked();
    }

    /** Hears the section chosen and taps. */
    public interface OnTimeChangedListener {
        void onTimeChanged(long startTime, long endTime);

        void onSongCutClicked();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;
    private final float barGap;
    private final int touchSlop;
    private long audioLength;
    private long startTime;
    private Consumer consumer;
    private float downX;
    private long downStartTime;
    private boolean dragging;

    public AudioWaveView(Context context) {
        this(context, null);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barWidth = 2 * density;
        barGap = 2 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The song's length, ms. */
    public void setAudioLength(long audioLength) {
        this.audioLength = Math.max(0, audioLength);
        startTime = clampStart(startTime);
        invalidate();
    }

    /** Moves the section to start at startTime (ms) without telling the consumer. */
    public void setStartTime(long startTime) {
        this.startTime = clampStart(startTime);
        invalidate();
    }

    public void setConsumer(Consumer consumer) {
        this.consumer = consumer;
    }

    private long endTime() {
        return Math.min(startTime + WINDOW_MS, audioLength);
    }

    private long clampStart(long start) {
        long max = Math.max(0, audioLength - WINDOW_MS);
        return Math.max(0, Math.min(start, max));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float selectedLeft = audioLength > 0 ? startTime * 1f / audioLength * width : 0;
        float selectedRight = audioLength > 0 ? endTime() * 1f / audioLength * width : width;
        float barHeight = height * 0.6f;
        float top = (height - barHeight) / 2;
        for (float x = 0; x + barWidth <= width; x += barWidth + barGap) {
            boolean selected = x + barWidth >= selectedLeft && x <= selectedRight;
            paint.setColor(selected ? SELECTED_BAR_COLOR : BAR_COLOR);
            canvas.drawRect(x, top, x + barWidth, top + barHeight, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downStartTime = startTime;
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                if (dragging && getWidth() > 0 && audioLength > 0) {
                    long start = clampStart(downStartTime + (long) (dx / getWidth() * audioLength));
                    if (start != startTime) {
                        startTime = start;
                        invalidate();
                        if (consumer != null) {
                            consumer.onAudioRangeChanged(startTime, endTime());
                        }
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (consumer != null) {
                    if (dragging) {
                        consumer.onWaveTouchEnd();
                    } else {
                        consumer.onSongCutClicked();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (dragging && consumer != null) {
                    consumer.onWaveTouchEnd();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
