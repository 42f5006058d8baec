package com.zaltatro.framework.lyric4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric4.render.CreditLinesView;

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
    private float slideStartOffset;
    private long slidePosition = -1;
    private float lineStep = 1f;
    /** Whether the lines go back to the playing one when a drag ends. */
    private boolean autoScrollBack = true;
    private String headerText;
    private boolean headerVisible = true;
    private String footerText;
    /** The lyric's makers, shown under its last line. */
    private CreditLinesView creditLines;
    private final LyricConfig makerStyle = new LyricConfig();
    private int makerLineSpacing = -1;

    /** Hears a drag through the lyric: its start, the start time of the line it has brought to the middle, its end. */
    public interface OnLyricSlideListener {
        void onSlideStart();

        void onSlidePosition(long position);

        void onSlideEnd();
    }

    /** Hears a tap on the lyric's makers' lines, with the index of the line tapped. */
    public interface OnLyricMakerClickListener {
        void onLyricMakerClick(int index);
    }

    public void setOnLyricSlideListener(OnLyricSlideListener listener) {
        onLyricSlideListener = listener;
    }

    public void setOnLyricMakerClickListener(OnLyricMakerClickListener listener) {
        onLyricMakerClickListener = listener;
    }

    /** Hears a tap on the header line shown above the lyric's first line. */
    public interface OnHeaderItemClickListener {
        void onHeaderItemClick();
    }

    private OnHeaderItemClickListener onHeaderItemClickListener;
    /** Where the header line was last drawn; NaN while it is not shown. */
    private float headerTop = Float.NaN;
    private float headerBottom = Float.NaN;

    public void setOnHeaderItemClickListener(OnHeaderItemClickListener listener) {
        onHeaderItemClickListener = listener;
    }

    /** A tap on the header line goes to the header click listener. */
    private boolean tapOnHeader(MotionEvent event) {
        if (onHeaderItemClickListener == null || Float.isNaN(headerTop)
                || event.getY() < headerTop || event.getY() > headerBottom) {
            return false;
        }
        onHeaderItemClickListener.onHeaderItemClick();
        return true;
    }

    /** A tap on the makers' lines goes to the maker click listener, with the line's index. */
    private boolean tapOnMakers(MotionEvent event) {
        if (onLyricMakerClickListener == null || creditLines == null
                || !creditLines.containsY(event.getX(), event.getY())) {
            return false;
        }
        onLyricMakerClickListener.onLyricMakerClick(creditLines.getLineIndexAt(event.getX(), event.getY()));
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disableTouchEvent || !canSlide || onLyricSlideListener == null || !showsLyric()) {
            if (!disableTouchEvent && event.getActionMasked() == MotionEvent.ACTION_DOWN && onLyricMakerClickListener != null
                    && creditLines != null && creditLines.containsY(event.getX(), event.getY())) {
                return true;
            }
            if (!disableTouchEvent && event.getActionMasked() == MotionEvent.ACTION_DOWN && onHeaderItemClickListener != null
                    && !Float.isNaN(headerTop) && event.getY() >= headerTop && event.getY() <= headerBottom) {
                return true;
            }
            if (!disableTouchEvent && event.getActionMasked() == MotionEvent.ACTION_UP && (tapOnHeader(event) || tapOnMakers(event))) {
                return true;
            }
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                slideDownY = event.getY();
                slideStartOffset = slideOffset;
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
                    slideOffset = slideStartOffset + dy;
                    LyricData data = getLyricManager().getLyricData();
                    long[] starts = data == null ? null : data.getStartTimes();
                    if (starts != null && starts.length > 0) {
                        int current = Math.max(findLine(data, getLyricManager().getPosition()), 0);
                        int line = Math.min(starts.length - 1, Math.max(0, current - Math.round(slideOffset / lineStep)));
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
                    if (autoScrollBack) {
                        slideOffset = 0;
                    }
                    onLyricSlideListener.onSlideEnd();
                    invalidate();
                    return true;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP && (tapOnHeader(event) || tapOnMakers(event))) {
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

    /** Whether the lines go back to the playing one by themselves when a drag ends. */
    public void setIsAutoScrollBackToCurrentPosition(boolean autoScrollBack) {
        this.autoScrollBack = autoScrollBack;
    }

    /** Brings the playing line back to the middle. */
    public void scrollToCurrentRow() {
        slideOffset = 0;
        invalidate();
    }

    /** A line shown above the lyric's first line (null for none). */
    public void setHeaderText(String text) {
        headerText = text;
        invalidate();
    }

    public void setHeaderVisible(boolean visible) {
        headerVisible = visible;
        invalidate();
    }

    /** A line shown under the lyric and its makers, such as its copyright (null for none). */
    public void setFooterText(String text) {
        footerText = text;
        invalidate();
    }

    /** The colour and size of the makers' lines. */
    public void setLyricMakerTextStyle(int color, int size) {
        makerStyle.setTextColor(color);
        makerStyle.setTextSize(size);
        creditLines = null;
        invalidate();
    }

    /** The gap between the makers' lines. */
    public void setLyricMakerLineSpacing(int spacing) {
        makerLineSpacing = spacing;
        if (creditLines != null) {
            creditLines.setLineGap(spacing);
        }
        invalidate();
    }

    private String makerEdit;
    private String makerCollect;
    private String makerPush;
    private int makerIconRes;

    /**
     * The lyric's makers: who made it, translated it and timed it (null where nobody did), with the
     * icon shown after each name. A tap on one of their lines reaches the maker click listener.
     */
    public void setLyricMakers(String edit, String collect, String push, int iconRes) {
        makerEdit = edit;
        makerCollect = collect;
        makerPush = push;
        makerIconRes = iconRes;
        creditLines = null;
        invalidate();
    }

    private CreditLinesView creditLines() {
        if (creditLines == null && (makerEdit != null || makerCollect != null || makerPush != null)) {
            makerStyle.setAlignment(getAttachInfo().getAlignment());
            makerStyle.setTypeface(getAttachInfo().getTypeface());
            creditLines = new CreditLinesView(getContext(), 0, makerEdit, makerCollect, makerPush, makerStyle, makerIconRes);
            if (makerLineSpacing >= 0) {
                creditLines.setLineGap(makerLineSpacing);
            }
        }
        return creditLines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showsLyric()) {
            paint.setTextSize(textSize);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            drawRow(canvas, message, getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f,
                    defaultMessageColor, textSize);
            return;
        }
        LyricData data = getLyricManager().getLyricData();
        int current = Math.max(findLine(data, getLyricManager().getPosition()), 0);
        float zoom = highLightZoomEnable || getAnimationType() == 3 ? textHighLightZoom : 1f;
        float currentSize = textSize * zoom * (scaleHighLightWord ? 1.1f : 1f);
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float step = metrics.descent - metrics.ascent + cellLineSpacing + cellRowMargin;
        lineStep = step;
        float centre = getHeight() / 2f + slideOffset;
        int count = data.getWords().length;
        headerTop = Float.NaN;
        headerBottom = Float.NaN;
        if (headerVisible && headerText != null && headerText.length() > 0) {
            float headerY = centre - (current + 1) * step - (metrics.ascent + metrics.descent) / 2f;
            drawRow(canvas, headerText, headerY, textColor, textSize);
            headerTop = headerY + metrics.ascent;
            headerBottom = headerY + metrics.descent;
        }
        // the makers and the footer come after the last line
        float bottom = centre + (count - 1 - current) * step + subLyricMarginTop + step / 2f;
        CreditLinesView credits = creditLines();
        if (credits != null) {
            credits.measure(getWidth(), getHeight());
            credits.layout(getPaddingLeft(), (int) bottom, getWidth() - getPaddingRight(), (int) bottom + credits.getHeight());
            credits.draw(canvas);
            bottom += credits.getHeight();
        }
        if (footerText != null && footerText.length() > 0) {
            drawRow(canvas, footerText, bottom + step / 2f - (metrics.ascent + metrics.descent) / 2f, textColor, textSize * 0.8f);
        }
        int reach = (int) Math.ceil((getHeight() + Math.abs(slideOffset)) / step) + 1;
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
