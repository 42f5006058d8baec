package com.zaltatro.framework.lyric4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.display.mode.LyricTextType;
import com.zaltatro.framework.lyric4.view.LyricElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that shows the playing song's lyric: LyricManager holds the lyric and the position, and
 * redraws the views added to it as the song plays. The line at the position is drawn in the
 * highlight colour, the others in the text colour; without a lyric the default message shows.
 * The style set here also goes to the attach info, the LyricConfig that the lyric lines of a view
 * built on LyricElements are drawn with; before each draw it takes the playing line and word from
 * LyricManager, and a view of elements hears of a new lyric (bindLyricData) and of a new playing
 * line (refresh).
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
    protected String message = "";
    protected int defaultMessageColor = 0xFFFFFFFF;
    protected boolean disableTouchEvent;
    protected boolean canSlide = true;
    private final LyricConfig attachInfo = new LyricConfig();
    /** Whether the elements are laid out for the current lyric, line and size. */
    protected boolean layoutReady;
    /** Whether touches go to View's own handling rather than to the lines. */
    protected boolean useDefaultTouch;
    protected boolean clickEnabled;
    protected boolean longClickEnabled;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected OnLineClickListener onLineClickListener;
    protected OnCellLongClickListener onLineLongClickListener;
    protected EmptyChecker emptyChecker;
    private LyricData boundData;
    /** Where the view takes its lyric and position from: the playing song's, unless a page gives its own. */
    private LyricManager lyricManager = LyricManager.getInstance();
    private int animationType = 1;

    public BaseLyricView(Context context) {
        this(context, null);
    }

    public BaseLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setTextAlign(Paint.Align.CENTER);
        attachInfo.setTextSize(textSize);
    }

    /** The style and the playing position that the lines of this view are drawn with. */
    public LyricConfig getAttachInfo() {
        return attachInfo;
    }

    /** Whether a lyric is there to show. */
    public boolean isLoaded() {
        return showsLyric();
    }

    /** The lyric this view shows; null before one is bound. */
    public LyricData getLyricData() {
        return boundData;
    }

    /** A new lyric: a view of elements builds its lines for it. */
    public void bindLyricData(LyricData data) {
    }

    /** The playing line changed: a view of elements lays its lines out again. */
    public void refresh() {
        invalidate();
    }

    /** Forgets the lyric shown. */
    public void reset() {
        boundData = null;
        layoutReady = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LyricData data = lyricManager.getLyricData();
        if (data != boundData) {
            boundData = data;
            layoutReady = false;
            if (data != null) {
                bindLyricData(data);
                if (onLyricDataLoadListener != null) {
                    onLyricDataLoadListener.onLyricDataLoaded(data);
                }
            }
        }
        int line = attachInfo.getCurrentLineIndex();
        attachInfo.updatePlayState(data, lyricManager.getPosition());
        if (line != attachInfo.getCurrentLineIndex()) {
            refresh();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutReady = false;
        onContentSizeChanged(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
    }

    /** The room inside the padding changed. */
    protected void onContentSizeChanged(int width, int height) {
    }

    /** Which text of the lyric shows: the original, the translation or the transliteration. */
    public void setLanguage(LyricTextType language) {
        attachInfo.setLanguage(language);
        layoutReady = false;
        invalidate();
    }

    /** Draws the default message in the middle of the view. */
    protected void drawDefaultMessage(Canvas canvas) {
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        drawRow(canvas, message, getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f,
                defaultMessageColor, textSize);
    }

    public void setNewDefaultMsg(String msg) {
        setDefaultMsg(msg);
    }

    /** Whether a line lies under (x, y); views of elements ask their lines. */
    protected boolean hitTest(float x, float y) {
        return false;
    }

    /** A tap that no line took: it goes to the view's click listener. */
    protected void performDefaultClick(MotionEvent event) {
        if (onLyricViewClickListener != null) {
            onLyricViewClickListener.onLyricViewClick(this);
        } else {
            performClick();
        }
    }

    /** 1 no animation, 2 the playing line scales its words, 3 the playing line is zoomed. */
    public void setAnimationType(int animationType) {
        this.animationType = animationType;
        invalidate();
    }

    public int getAnimationType() {
        return animationType;
    }

    /** 0 centred, 1 left, 2 right, 3 left and right by turns. */
    public void setCellAlignMode(int alignMode) {
        attachInfo.setAlignment(alignMode);
        layoutReady = false;
        invalidate();
    }

    public void setIsBoldText(boolean bold) {
        attachInfo.setBold(bold);
        paint.setFakeBoldText(bold);
        invalidate();
    }

    /** The width of the outline drawn around the text while stroke is on. */
    public void setStrokePenSize(int size) {
        attachInfo.setStrokeWidth(size);
        invalidate();
    }

    public void setTranslationTextSize(int size) {
        attachInfo.setTranslationTextSize(size);
        layoutReady = false;
        invalidate();
    }

    public void setTransliterationTextSize(int size) {
        attachInfo.setTransliterationTextSize(size);
        layoutReady = false;
        invalidate();
    }

    /** The colour and size of the translation shown under a line. */
    public void setTranslationTextStyle(int color, int size) {
        translationColor = color;
        setTranslationTextSize(size);
    }

    protected int translationColor = 0xFFFFFFFF;

    /** Hears a tap on a line: the element drawn for it and its index in the lyric. */
    public interface OnLineClickListener {
        void onLineClick(LyricElement element, int index);
    }

    /** Hears a long press on a line: the element drawn for it, its index and the y pressed at. */
    public interface OnCellLongClickListener {
        void onCellLongClick(LyricElement element, int index, float y);
    }

    /** Hears taps on the lines: a tap (with the view) and a long press. */
    public interface OnCellClickListener {
        void onCellClick(View view);

        void onCellLongClick();
    }

    /** Asked before a tap or long press on a line is handled: true keeps it from the lines. */
    public interface OnClickInterceptListener {
        boolean shouldIntercept();
    }

    /** Hears a tap on the view while it shows no lyric. */
    public interface OnBlankAreaClickListener {
        void onBlankAreaClick();
    }

    /** Hears of each lyric the view starts to show. */
    public interface OnLyricDataLoadListener {
        void onLyricDataLoaded(LyricData data);
    }

    protected OnClickInterceptListener onClickInterceptListener;
    private OnBlankAreaClickListener onBlankAreaClickListener;
    private OnLyricDataLoadListener onLyricDataLoadListener;

    public void setOnCellLongClickListener(OnCellLongClickListener listener) {
        onLineLongClickListener = listener;
        longClickEnabled = listener != null;
    }

    public void setOnClickInterceptListener(OnClickInterceptListener listener) {
        onClickInterceptListener = listener;
    }

    public void setOnLyricViewBlankAreaClickListener(OnBlankAreaClickListener listener) {
        onBlankAreaClickListener = listener;
    }

    public void setOnLyricDataLoadListener(OnLyricDataLoadListener listener) {
        onLyricDataLoadListener = listener;
    }

    /** Whether the interceptor keeps this tap from the lines. */
    protected boolean isClickIntercepted() {
        return onClickInterceptListener != null && onClickInterceptListener.shouldIntercept();
    }

    /** Tells whether the lyric shown is empty, so that its lines take no taps. */
    public interface EmptyChecker {
        boolean isEmpty();
    }

    public void setOnLineClickListener(OnLineClickListener listener) {
        onLineClickListener = listener;
    }

    public void setEmptyChecker(EmptyChecker checker) {
        emptyChecker = checker;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        lyricManager.addLyricView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        lyricManager.removeLyricView(this);
    }

    public LyricManager getLyricManager() {
        return lyricManager;
    }

    /** Makes the view follow the lyric and position of manager (a lyric shown beside the playing one). */
    public void setLyricManager(LyricManager manager) {
        LyricManager target = manager == null ? LyricManager.getInstance() : manager;
        if (target == lyricManager) {
            return;
        }
        lyricManager.removeLyricView(this);
        lyricManager = target;
        if (isAttachedToWindow()) {
            lyricManager.addLyricView(this);
        }
        invalidate();
    }

    /** Stops following the lyric; the view draws nothing more until it is attached again. */
    public void release() {
        lyricManager.removeLyricView(this);
    }

    private final List<LyricTextType> canUseType = new ArrayList<>();

    /** The kinds of text (the original, a translation ...) that the playing lyric offers. */
    public List<LyricTextType> getCanUseType() {
        return canUseType;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        attachInfo.setTypeface(typeface);
        layoutReady = false;
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        attachInfo.setTextColor(color);
        invalidate();
    }

    public void setTextHighLightColor(int color) {
        highLightColor = color;
        attachInfo.setHighlightColor(color);
        invalidate();
    }

    public void setPressColor(int color) {
        pressColor = color;
    }

    public void setTextSize(int size) {
        textSize = size;
        attachInfo.setTextSize(size);
        layoutReady = false;
        requestLayout();
        invalidate();
    }

    /** The gap between the rows that a long line is broken into. */
    public void setCellRowMargin(int margin) {
        cellRowMargin = margin;
        attachInfo.setLineSpacing(margin);
        layoutReady = false;
        requestLayout();
    }

    /** As {@link #setCellRowMargin(int)}, with the gap in fractional pixels (rounded). */
    public void setCellRowMargin(float margin) {
        setCellRowMargin(Math.round(margin));
    }

    /** The gap between two lines. */
    public void setCellLineSpacing(int spacing) {
        cellLineSpacing = spacing;
        attachInfo.setItemSpacing(spacing);
        layoutReady = false;
        requestLayout();
    }

    /** The gap above the line shown under the playing one. */
    public void setSubLyricMarginTop(int margin) {
        subLyricMarginTop = margin;
        attachInfo.setTopPadding(margin);
        layoutReady = false;
        requestLayout();
    }

    /** A line wider than the view breaks into rows of at most this part of the width. */
    public void setBreakFactor(float factor) {
        breakFactor = factor;
        attachInfo.setBreakWidth(factor);
        layoutReady = false;
        invalidate();
    }

    /** Whether the playing line is drawn a little larger than the others. */
    public void setScaleHighLightWord(boolean scale) {
        scaleHighLightWord = scale;
        invalidate();
    }

    public void setStroke(boolean stroke) {
        this.stroke = stroke;
        attachInfo.setStrokeEnabled(stroke);
        invalidate();
    }

    /** The colour of the outline drawn around the text while stroke is on. */
    public void setStrokeStyle(int color) {
        strokeColor = color;
        attachInfo.setStrokeColor(color);
        invalidate();
    }

    public void setDefaultMsg(String msg) {
        message = msg == null ? "" : msg;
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
        clickEnabled = enable;
    }

    public void setCellLongClickEnable(boolean enable) {
        setLongClickable(enable);
        longClickEnabled = enable;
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
        if (onLyricViewClickListener != null || onBlankAreaClickListener != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int slop = android.view.ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    if (!showsLyric()) {
                        if (onBlankAreaClickListener != null) {
                            onBlankAreaClickListener.onBlankAreaClick();
                        }
                    } else if (onLyricViewClickListener != null && !isClickIntercepted()) {
                        onLyricViewClickListener.onLyricClick();
                    }
                    if (onLyricViewClickListener != null) {
                        onLyricViewClickListener.onLyricViewClick(this);
                    }
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** Whether a lyric shows now, rather than the default message. */
    public static boolean hasLyric() {
        LyricData data = LyricManager.getInstance().getLyricData();
        return data != null && !data.failed && data.getWords() != null && data.getWords().length > 0;
    }

    /** Whether the lyric of this view's manager shows now, rather than the default message. */
    protected boolean showsLyric() {
        LyricData data = lyricManager.getLyricData();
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
