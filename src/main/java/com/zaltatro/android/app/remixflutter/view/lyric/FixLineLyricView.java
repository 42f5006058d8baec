/*
 * Draws one or two lyric lines at a time from a LyricAdapter inside a LyricContainer. The
 * container is rebuilt lazily in onDraw whenever setAdapter, setSingleLine, refresh or reset
 * clears layoutReady. refresh follows the current line from the attach info, and updateLayout
 * places that line together with the next one, or with a spacer on the last line. Even lines
 * always sit on top and odd lines below. Touch handling is a timed chain sharing touchedIndex: a
 * down posts PressStartRunnable, which highlights the line and posts LongPressRunnable, while
 * moves, ups and cancels remove the pending steps or turn the gesture into a delayed click.
 */
package com.zaltatro.android.app.remixflutter.view.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.display.mode.LyricTextType;
import com.zaltatro.framework.lyric4.BaseLyricView;
import com.zaltatro.framework.lyric4.adapter.LyricAdapter;
import com.zaltatro.framework.lyric4.adapter.LyricLineAdapter;
import com.zaltatro.framework.lyric4.view.LyricContainer;
import com.zaltatro.framework.lyric4.view.LyricElement;
import com.zaltatro.framework.lyric4.view.render.SpacerElement;

public class FixLineLyricView extends BaseLyricView {
    /**
     * Supplies one element per lyric line; replaced by setAdapter and also created on demand in
     * updateLayout when lyric data exists.
     */
    private LyricAdapter adapter;
    /**
     * Holds the one or two elements currently drawn; rebuilt from scratch on every updateLayout,
     * and null before the first draw or after reset.
     */
    private LyricContainer layout;
    /**
     * First line shown, taken from the attach info's current line; -1 means none yet, and
     * updateLayout places nothing until refresh sets it.
     */
    private int startIndex = -1;
    /**
     * Pending delayed click, kept so that a second tap can cancel the first before it fires.
     */
    private Runnable clickRunnable;
    /**
     * This is an index into the container's children (0 or 1), not a lyric line. Listeners receive
     * its line, lineIndexOf(touchedIndex).
     */
    private int touchedIndex = -1;
    /**
     * Both runnables are created on first use and reused; each gesture overwrites their stored
     * press point.
     */
    private PressStartRunnable pressStartRunnable;
    private LongPressRunnable longPressRunnable;
    private float lastTouchY,lastTouchX;
    private int touchSlop;
    /**
     * Set once the long-press runnable has run, so that the following ACTION_UP skips the click.
     */
    private boolean longPressed;
    private boolean singleLine = false;//是否一行显示
    /**
     * True while the language is translation or transliteration, which forces single-line layout
     * whatever singleLine says.
     */
    private boolean translationMode = false;

    public FixLineLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixLineLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop();
    }

    private void initTouchSlop() {
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setAdapter(LyricAdapter adapter) {
        this.adapter = adapter;
        // Clearing layoutReady makes the next onDraw rebuild the container from the new adapter.
        layoutReady = false;
        invalidate();
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
        layoutReady = false;
        invalidate();
    }

    private boolean isSingleLineMode() {
        return translationMode || singleLine;
    }

    @Override
    public void setLanguage(LyricTextType language) {
        // Only these two text types switch to one line; any other type returns to the mode chosen
        // by setSingleLine.
        if(language == LyricTextType.Translation || language == LyricTextType.Transliteration) {
            translationMode = true;
        } else {
            translationMode = false;
        }
        super.setLanguage(language);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (useDefaultTouch) {
            return super.onTouchEvent(event);
        }
        // Line gestures need at least one click mode and a container with content.
        if (clickEnabled || longClickEnabled) {
            if (layout != null && !layout.isEmpty()) {
                int action = (event.getAction() & MotionEvent.ACTION_MASK);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        handleDown(event);
                        break;

                    case MotionEvent.ACTION_MOVE:
                       handleMove(event);
                        break;

                    case MotionEvent.ACTION_UP:
                        handleUp(event);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        handleCancel();
                        break;
                }
                // Every event is consumed while a line can be touched, so the parent never
                // receives this gesture.
                return true;
            }
        }
        // When lines cannot be touched, DOWN is still consumed so that the matching UP arrives
        // here and becomes the default click.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            performDefaultClick(event);
        }
        return true;
    }

    private void handleMove(MotionEvent event) {
        float currY = event.getY();
        float currX = event.getX();
        // Deltas are measured from the previous event, since lastTouch is updated on each move; a
        // single step beyond touchSlop clears the highlight and cancels both pending press
        // callbacks, so no long press follows.
        int deltaY = (int) (lastTouchY - currY);
        int deltaX = (int) (lastTouchX - currX);
        lastTouchY = currY;
        lastTouchX = currX;
        if (Math.abs(deltaY) > touchSlop || Math.abs(deltaX) > touchSlop) {
            if (touchedIndex != -1) {
                if (layout != null) {
                    LyricElement element = layout.getChild(touchedIndex);
                    layout.setChildSelected(element, false, this);
                }
            }
            removeCallbacks(pressStartRunnable);
            removeCallbacks(longPressRunnable);
        }
    }

    private void handleDown(MotionEvent event) {
        lastTouchY = event.getY();
        lastTouchX = event.getX();
        if (clickEnabled || longClickEnabled) {
            longPressed = false;
            if (pressStartRunnable == null) {
                pressStartRunnable = new PressStartRunnable();
            }
            pressStartRunnable.pressX = event.getX();
            pressStartRunnable.pressY = event.getY();
            // The press is confirmed only after 500 ms; a move beyond slop, an up or a cancel
            // before then removes this callback.
            postDelayed(pressStartRunnable, 500);
        }
    }

    private void handleUp(MotionEvent event) {
        removeCallbacks(pressStartRunnable);
        removeCallbacks(longPressRunnable);
        if (longPressed) {
            return; // no click if a long-press event has happened
        }
        // A highlight left by PressStartRunnable is cleared first, and the line is then hit-tested
        // again at the up position.
        if (touchedIndex != -1 && layout != null) {
            layout.setChildSelected(layout.getChild(touchedIndex), false, this);
        }
        if (clickEnabled) {
            // If the up point lies on no line, neither a line click nor the default click fires.
            touchedIndex = findLineIndexAt(event.getX(), event.getY());
            if (touchedIndex != -1) {
                if (layout != null) {
                    final LyricElement element = layout.getChild(touchedIndex);
                    // The empty-lyric check sends type 3 lyrics and checker-empty lyrics to the
                    // default click instead of a line click.
                    if (element != null && element.isWithinVertical(event.getX(), event.getY()) && !isLyricEmpty()) {
                        layout.setChildSelected(element, true, this);
                        if (clickRunnable != null) {
                            removeCallbacks(clickRunnable);
                        }
                        // The line stays highlighted for the system pressed-state duration before
                        // the listener is called; touchedIndex is read when the runnable runs and
                        // then cleared.
                        clickRunnable = new Runnable() {
                            @Override
                            public void run() {
                                clickRunnable = null;
                                if (layout != null) {
                                    layout.setChildSelected(element, false, FixLineLyricView.this);
                                }
                                if (onLineClickListener != null) {
                                    onLineClickListener.onLineClick(element, lineIndexOf(touchedIndex));
                                }
                                touchedIndex = -1;
                            }
                        };
                        postDelayed(clickRunnable, ViewConfiguration.getPressedStateDuration());
                    } else {
                        performDefaultClick(event);
                    }
                }
            }
        } else {
            performDefaultClick(event);
        }
    }

    private void handleCancel() {
        // Clears the selection on every child directly rather than only the touched one, then
        // redraws.
        removeCallbacks(pressStartRunnable);
        removeCallbacks(longPressRunnable);
        if (layout != null) {
            int count = layout.getChildCount();
            for (int i = 0; i < count; i++) {
                LyricElement element = layout.getChild(i);
                element.setSelected(false);
            }
        }
        invalidate();
    }

    /**
     * Second stage of a press: 500 ms after the down it resolves the line under the down point
     * and, on a real line of non-empty lyrics, schedules the long press 300 ms later, so a long
     * click fires 800 ms after the down unless cancelled.
     */
    private final class PressStartRunnable implements Runnable {
        float pressX, pressY;

        @Override
        public void run() {
            touchedIndex = findLineIndexAt(pressX, pressY);
            if (touchedIndex != -1) {
                if (layout != null) {
                    LyricElement element = layout.getChild(touchedIndex);
                    if (element != null && element.isWithinVertical(pressX, pressY) && !isLyricEmpty()) {
                        // The hold highlight shows only when long clicks are enabled; with clicks
                        // alone the long-press runnable is still posted, and once it runs, the
                        // following up reports no click.
                        if (longClickEnabled) {
                            layout.setChildSelected(element, true, FixLineLyricView.this);
                        }
                        if (longPressRunnable == null) {
                            longPressRunnable = new LongPressRunnable();
                        }
                        longPressRunnable.longPressX = pressX;
                        longPressRunnable.longPressY = pressY;
                        postDelayed(longPressRunnable, 300);
                    }
                }
            }
        }
    }

    private class LongPressRunnable implements Runnable {
        float longPressX, longPressY;

        @Override
        public void run() {
            // Set before any check, so even when no line or listener is found the coming ACTION_UP
            // is swallowed.
            longPressed = true;
            if (touchedIndex != -1) {
                if (layout != null) {
                    LyricElement element = layout.getChild(touchedIndex);
                    if (element != null && !isLyricEmpty()) {
                        if (longClickEnabled) {
                            layout.setChildSelected(element, false, FixLineLyricView.this);
                            if (onLineLongClickListener != null) {
                                // The listener receives the lyric line rather than the child slot,
                                // plus the y of the original down point.
                                onLineLongClickListener.onCellLongClick(element, lineIndexOf(touchedIndex), longPressY);
                            }
                        }
                    }
                }
            }
            // Cleared so that a later up or move does not act on this finished press.
            touchedIndex = -1;
        }
    }

    @Override
    protected boolean hitTest(float x, float y) {
        // Chooses the child by y alone, then leaves the precise test to that element.
        int index = this.findLineIndexAt(x, y);
        if (index != -1 && layout != null) {
            LyricElement element = layout.getChild(index);
            if (element != null) {
                return element.hitTest(x, y);
            }
        }
        return false;
    }

    @Override
    public void refresh() {
        int index = getAttachInfo().getCurrentLineIndex();
        // Only a change of line forces a rebuild; the invalidate below runs on every call.
        if (startIndex != index) {
            startIndex = index;
            //当前行大于最大行数到最后一行
            if (adapter != null) {
                // Clamps a current line past the end to the last line, e.g. index 7 with 5 lines
                // gives startIndex 4; with 0 or 1 lines nothing is clamped here, and updateLayout
                // handles the one-line case.
                if (adapter.getCount() > 1) {
                    if (isSingleLineMode()) {
                        if (startIndex > adapter.getCount() - 1) {
                            startIndex = adapter.getCount() - 1;
                        }
                    }else {
                        if (startIndex > adapter.getCount() - 1) {
                            startIndex = adapter.getCount() - 1;
                        }
                    }
                }
            }

            layoutReady = false;

        }
        invalidate();
    }

    @Override
    public void bindLyricData(LyricData data) {
        setAdapter(new LyricLineAdapter(getContext(), data, getAttachInfo()));
    }

    @Override
    public void reset() {
        super.reset();
        // Clearing is posted through handler rather than done inline, so it takes effect after
        // messages already queued there; until new data is bound the view then shows the default
        // message.
        handler.post(new Runnable() {
            @Override
            public void run() {
                layout = null;
                adapter = null;
                layoutReady = false;
                startIndex = -1;
                touchedIndex = -1;
                getAttachInfo().setLanguage(LyricTextType.Origin);
                invalidate();
            }
        });
    }

    @Override
    protected void onContentSizeChanged(int width, int height) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout work is deferred to drawing, so every setter that cleared layoutReady is applied
        // here, just before the container is drawn.
        if (!layoutReady)
            updateLayout();
        if (layout != null && !layout.isEmpty()) {
            layout.draw(canvas);
        } else {
            drawDefaultMessage(canvas);
        }
    }

    private void updateLayout() {
        // A fresh container each time drops the previous elements and their selection state.
        layout = new LyricContainer(getContext());
        // Creates the adapter lazily when data exists without bindLyricData; setAdapter clears
        // layoutReady again, but the branches below set it back once they build the layout.
        if (adapter == null && getLyricData() != null) {
            setAdapter(new LyricLineAdapter(getContext(), getLyricData(), getAttachInfo()));
        }
        // 类型为 3 的歌词只显示第一个元素
        if (getLyricData() != null && layout != null && getLyricData().getLyricType() == 3) {
            // Type 3 lyrics show only the first line, whatever the current line is, and
            // isLyricEmpty treats them as empty so they take no line clicks.
            if (adapter != null && adapter.getCount() != 0) {
                LyricElement element = adapter.createElement(0);
                layout.addChild(element);
                layout.measure(getMeasuredWidth(), getMeasuredHeight());
                layout.layout(0, 0, layout.getWidth(), layout.getHeight());
                layoutReady = true;
                if (getHeight() != layout.getHeight()) {
                    requestLayout();
                }
            }
        }else {
            // With no current line (startIndex -1) or no lines, nothing is added and layoutReady
            // stays false, so each draw retries and the default message shows meanwhile.
            if (adapter != null && layout != null && adapter.getCount() != 0 && startIndex != -1) {
                if (isSingleLineMode() || adapter.getCount() == 1) {
                    if (startIndex > adapter.getCount() - 1) {
                        startIndex = adapter.getCount() - 1;
                    }
                    LyricElement element = adapter.createElement(startIndex); // 单行
                    layout.addChild(element);
                    layout.measure(getMeasuredWidth(), getMeasuredHeight());
                    layout.layout(0, 0, layout.getWidth(), layout.getHeight());
                }else {
                    if (startIndex > adapter.getCount() - 1) {
                        startIndex = adapter.getCount() - 1;
                    }
                    LyricElement element = adapter.createElement(startIndex);
                    LyricElement element2;
                    // On the last line there is no next line, so a spacer with half the line
                    // spacing above and below fills the second slot.
                    if (startIndex + 1 < adapter.getCount()) {
                        element2 = adapter.createElement(startIndex + 1);
                    } else {
                        element2 = new SpacerElement(getContext(), getAttachInfo());
                        ((SpacerElement)element2).setMarginTop(getAttachInfo().getLineSpacing() / 2);
                        ((SpacerElement)element2).setMarginBottom(getAttachInfo().getLineSpacing() / 2);
                    }
                    // 偶数行在上，奇数行在下
                    if (startIndex % 2 == 0) {
                        layout.addChild(element);
                        layout.addChild(element2);
                    }else {
                        layout.addChild(element2);
                        layout.addChild(element);
                    }
                    // The container is measured against the view's own measured size and placed at
                    // the origin.
                    layout.measure(getMeasuredWidth(), getMeasuredHeight());
                    layout.layout(0, 0, layout.getWidth(), layout.getHeight());
                }
                layoutReady = true;
                if (getHeight() != layout.getHeight()) {
                    requestLayout();
                }
            }
        }
    }

    private boolean isLyricEmpty() {
        // Type 3 lyrics always count as empty; otherwise the optional emptyChecker decides, and
        // without one the lyrics are not empty.
        if (this.getLyricData() != null && this.getLyricData().getLyricType() == 3) {
            return true;
        }
        return emptyChecker != null ? emptyChecker.isEmpty() : false;
    }

    /**
     * Maps a child index to its lyric line, allowing for the swapped order used for odd lines.
     */
    private int lineIndexOf(int childIndex) {
        if (layout != null && layout.getChildCount() == 2 && startIndex % 2 != 0) {
            return startIndex + 1 - childIndex;
        }
        return startIndex + childIndex;
    }

    private int findLineIndexAt(float x, float y) {
        if (layout != null) {
            for (int i = 0, count = layout.getChildCount(); i < count; i++) {
                LyricElement element = layout.getChild(i);
                // Only the vertical span is checked, with both edges inclusive, and x is ignored;
                // spacers are skipped, so any result is the child index of a real line.
                if (element.getBounds().top <= y && element.getBounds().bottom >= y && !(element instanceof SpacerElement)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
