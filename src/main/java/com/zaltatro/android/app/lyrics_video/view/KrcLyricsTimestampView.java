package com.zaltatro.android.app.lyrics_video.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.framework.lyric.LyricData;

/**
 * The lyric lines of a song in a vertical list, to pick where a lyric video starts: the line in
 * the middle of the view is the selected one. When a scroll settles, the listener is told the
 * line, its start time and the end of the section that starts there: the song's end, or at most
 * the maximum selected time after the start.
 */
public class KrcLyricsTimestampView extends ScrollView {

    /** Told the line picked by scrolling, with the section's start and end in ms. */
    public interface LineChangedListener {
        void onLyricLineChanged(int line, long startTime, long endTime);
    }

    /** Told the line picked by scrolling, with the section's start and end in ms. */
    public interface OnLineChangedListener {
        void onLineChanged(int line, long startTime, long endTime);
    }

    private static final int NORMAL_COLOR = 0x99FFFFFF;
    private static final int SELECTED_COLOR = Color.WHITE;
    private static final long SETTLE_DELAY_MS = 100;

    private final LinearLayout lineContainer;
    private LyricData lyricData;
    private long songDuration;
    private long maxSelectedTime;
    private int selectedLine = -1;
    private LineChangedListener listener;

    private final Runnable settleChecker = new Runnable() {
        @Override
        public void run() {
            selectLine(findCenterLine(), true);
        }
    };

    public KrcLyricsTimestampView(Context context) {
        this(context, null);
    }

    public KrcLyricsTimestampView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        lineContainer = new LinearLayout(context);
        lineContainer.setOrientation(LinearLayout.VERTICAL);
        addView(lineContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSongDuration(long songDuration) {
        this.songDuration = songDuration;
    }

    /** The longest section a picked line starts, in ms; 0 or less: up to the song's end. */
    public void setMaxLyricSelectedTime(long maxSelectedTime) {
        this.maxSelectedTime = maxSelectedTime;
    }

    public void setLineChangedListener(LineChangedListener listener) {
        this.listener = listener;
    }

    /** Shows one row per lyric line; the first line is selected. */
    public void setLyricData(LyricData lyricData) {
        this.lyricData = lyricData;
        lineContainer.removeAllViews();
        selectedLine = -1;
        String[][] words = lyricData == null ? null : lyricData.getWords();
        if (words == null) {
            return;
        }
        for (String[] line : words) {
            TextView row = new TextView(getContext());
            StringBuilder text = new StringBuilder();
            if (line != null) {
                for (String word : line) {
                    text.append(word);
                }
            }
            row.setText(text);
            row.setTextColor(NORMAL_COLOR);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setGravity(Gravity.CENTER);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    getResources().getDisplayMetrics());
            row.setPadding(0, pad, 0, pad);
            lineContainer.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        selectLine(0, false);
    }

    /** Scrolls the line to the middle of the view and selects it, telling the listener. */
    public void scrollToLine(int line) {
        if (line < 0 || line >= lineContainer.getChildCount()) {
            return;
        }
        View row = lineContainer.getChildAt(line);
        smoothScrollTo(0, Math.max(0, row.getTop() + row.getHeight() / 2 - getHeight() / 2));
        selectLine(line, true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Room above the first and below the last line, so that each can reach the middle.
        lineContainer.setPadding(0, h / 2, 0, h / 2);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        removeCallbacks(settleChecker);
        postDelayed(settleChecker, SETTLE_DELAY_MS);
    }

    private int findCenterLine() {
        int center = getScrollY() + getHeight() / 2;
        int count = lineContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View row = lineContainer.getChildAt(i);
            if (center < row.getBottom()) {
                return i;
            }
        }
        return count - 1;
    }

    private void selectLine(int line, boolean notify) {
        if (line < 0 || line >= lineContainer.getChildCount()) {
            return;
        }
        if (selectedLine >= 0 && selectedLine < lineContainer.getChildCount()) {
            ((TextView) lineContainer.getChildAt(selectedLine)).setTextColor(NORMAL_COLOR);
        }
        ((TextView) lineContainer.getChildAt(line)).setTextColor(SELECTED_COLOR);
        boolean changed = line != selectedLine;
        selectedLine = line;
        if (notify && changed && listener != null) {
            long start = lineStart(line);
            listener.onLyricLineChanged(line, start, sectionEnd(start));
        }
    }

    private long lineStart(int line) {
        long[] starts = lyricData == null ? null : lyricData.getRowBeginTimes();
        if (starts == null || line >= starts.length) {
            return 0;
        }
        return starts[line];
    }

    private long sectionEnd(long start) {
        if (maxSelectedTime > 0) {
            long end = start + maxSelectedTime;
            return songDuration > 0 ? Math.min(end, songDuration) : end;
        }
        return songDuration;
    }
}
