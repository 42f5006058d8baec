/*
 * Wheel picker drawing a list of strings with the selected one centered, largest and most opaque,
 * and the rest shrinking with distance. A drag changes scrollOffset, and whenever the offset
 * reaches half a row step the list itself rotates by whole items. This keeps selectedIndex on the
 * centered slot while strings move through it. On release a Timer posts to scrollHandler every 10
 * ms, and each tick walks the offset 2 px toward zero; at the end the centered string goes to the
 * listener and is announced. Detaching cancels the task and timer; attaching makes a new timer.
 */
package com.zaltatro.android.common.widget.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.zaltatro.common.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {
    public interface OnSelectListener {
        void onSelect(String text);
    }

    /**
     * Rotated in place by dragging and by setSelected, so it must be a mutable list; the list
     * passed to setData is the one changed.
     */
    protected List<String> items;
    /**
     * Index of the string drawn at the center; during drags it stays put while the list rotates
     * under it.
     */
    protected int selectedIndex;

    private int maxTextSize;
    private int minTextSize;
    protected float rowHeight = 80;// 每一行的高度
    /**
     * Recomputed in onMeasure; one row step on screen is 2.8 times this value.
     */
    protected float itemSpacing = 40;

    protected float maxAlpha = 255;// 文字的最大alpha值
    protected float minAlpha = 120;// 文字的最小alpha值

    private OnSelectListener onSelectListener;

    private Paint centerPaint;
    private Paint otherPaint;

    protected ScrollTask scrollTask;
    protected Timer timer;
    protected float lastTouchY;
    protected float scrollOffset = 0;// 滚动的距离
    private int viewHeight;
    private int viewWidth;
    private boolean isMeasured = false;
    private String unit = "";

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        init(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PickerView);
        try {
            unit = typedArray.getString(R.styleable.PickerView_unit);
        } finally {
            typedArray.recycle();
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    private AccessibilityManager accessibilityManager = null;

    private void notifySelected() {
        String selectedText = items.get(selectedIndex);
        if (onSelectListener != null) {
            onSelectListener.onSelect(selectedText);
        }
        // isAccessibilityFocused exists only from API 21, so older devices announce on every
        // selection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // only announce while this view has accessibility focus
            if (isAccessibilityFocused()) {
                announceSelection(String.format("当前已选中%s%s", selectedText, unit));
            }
        } else {
            announceSelection(String.format("当前已选中%s%s", selectedText, unit));
        }

    }

    public void setData(List<String> items) {
        this.items = items;
        // Starts at the middle index: 5 items select index 2, and 4 items also select index 2.
        selectedIndex = items.size() / 2;
        invalidate();// 重绘
    }

    public void setDataAndSelect(List<String> items, int value) {
        this.items = items;
        // value is 1-based: value 3 selects index 2, and values past the end clamp to the last
        // item. Unlike setSelected, this does not rotate the list.
        selectedIndex = value - 1;
        if (selectedIndex >= this.items.size()) {
            selectedIndex = this.items.size() - 1;
        }
        invalidate();
    }

    public void setSelected(int selected) {
        selectedIndex = selected;
        // rotate the list so that the selected item ends up in the middle
        int offset = items.size() / 2 - selectedIndex;
        // Example with 5 items and selected 4: offset is 2 - 4 = -2, so two left shifts move that
        // string from index 4 to 2 while selectedIndex follows it to 2.
        if (offset < 0) {
            for (int i = 0; i < -offset; i++) {
                shiftLeft();
                selectedIndex--;
            }
        } else if (offset > 0) {
            for (int i = 0; i < offset; i++) {
                shiftRight();
                selectedIndex++;
            }
        }
        invalidate();
    }

    public void setSelected(String selected) {
        // The first exact match wins; with no match nothing changes.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(selected)) {
                setSelected(i);
                break;
            }
        }
    }

    private void shiftLeftBy(int position) {
        for (int i = 0; i < position; i++) {
            shiftLeft();
        }
    }

    /**
     * Rotates one step: the first string moves to the end. An empty list throws here, and a
     * fixed-size list throws UnsupportedOperationException.
     */
    private void shiftLeft() {
        String first = items.get(0);
        items.remove(0);
        items.add(first);
    }

    private void shiftRightBy(int position) {
        for (int i = 0; i < position; i++) {
            shiftRight();
        }
    }

    private void shiftRight() {
        String last = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, last);
    }

    /**
     * onMeasure sets the text sizes to 18 dp and 14 dp on every measure pass, replacing values set
     * through these setters.
     */
    public void setMaxTextsize(int maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    public void setMinTextsize(int minTextSize) {
        this.minTextSize = minTextSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewHeight = this.getMeasuredHeight();
        this.viewWidth = this.getMeasuredWidth();
        // 每一行的高度
        this.rowHeight = this.viewHeight / 7.0f;
        this.maxTextSize = DisplayUtils.dpToPx(this.getContext(), 18.0f);
        this.minTextSize = DisplayUtils.dpToPx(this.getContext(), 14.0f);
        // Example: a 700 px tall view gives rowHeight 100 and itemSpacing about 45.45, so rows sit
        // about 127.3 px apart.
        this.itemSpacing = this.rowHeight / 2.2f;
        this.isMeasured = true;
        this.invalidate();
    }

    protected void init(Context context) {
        timer = new Timer();
        items = new ArrayList<>();
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Color.parseColor("#ffffff"));
        otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherPaint.setColor(Color.parseColor("#ffffff"));
        otherPaint.setStyle(Paint.Style.FILL);
        otherPaint.setTextAlign(Paint.Align.CENTER);
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cancelled Timer cannot schedule again, so the one removed by onDetachedFromWindow is
        // replaced when the view returns.
        if (timer == null) {
            timer = new Timer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the settle task and the timer thread so no more ticks post to the handler after
        // removal.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isMeasured) {
            return;
        }
        drawItems(canvas);
    }

    private void drawItems(Canvas canvas) {
        // Scale falls from 1 at zero offset to 0 at a quarter of the view height, and it drives
        // both size and alpha: at rest the center text has max size and alpha 255.
        float scale = computeScale(viewHeight / 4.0f, scrollOffset);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        centerPaint.setTextSize(size);
        centerPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        // text居中绘制，注意baseline的计算才能达到居中，y值是text中心坐标
        double x, y;
        x = viewWidth;
        y = viewHeight;
        x = x / 2.0;
        y = (float) (y / 2.0 + scrollOffset);
        Paint.FontMetricsInt fmi = centerPaint.getFontMetricsInt();
        double f1 = fmi.bottom;
        f1 /= 2.0;
        y -= f1;
        double f2 = fmi.top;
        f2 /= 2.0;
        // With top -20 and bottom 5, the baseline is center - 2.5 + 10 = center + 7.5, which puts
        // the middle of the glyph box on the center line.
        float baseline = (float) (y - f2);

        canvas.drawText(items.get(selectedIndex), (float) x, baseline, centerPaint);

        // Draws every other item, first those above and then those below; rows past the view edge
        // fall outside the canvas bounds.
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            drawItem(canvas, i, -1);
        }
        for (int i = 1; (selectedIndex + i) < items.size(); i++) {
            drawItem(canvas, i, +1);
        }
    }

    private void drawItem(Canvas canvas, int rowNumber, int offsetSum) {
        // The direction is -1 for rows above and +1 for rows below; adding direction times
        // scrollOffset gives the row's distance from the center after dragging.
        float offset = 2.8f * itemSpacing * rowNumber;
        float itemOffset = offset + offsetSum * this.scrollOffset;
        // Example with viewHeight 700 and itemSpacing 45.45: row 1 sits 127.3 px out, giving scale
        // 1 - (127.3 / 175)^2 ≈ 0.47. Row 2, at 254.5 px, is beyond the 175 px radius and clamps
        // to 0, the minimum size.
        float itemScale = computeScale(viewHeight / 4.0f, itemOffset);
        float textSize = (maxTextSize - minTextSize) * itemScale + minTextSize;
        otherPaint.setTextSize(textSize);
        otherPaint.setAlpha((int) minAlpha);

        double x, y;
        // x holds the vertical position here, half the height plus direction times itemOffset,
        // before it is reused for the horizontal center.
        x = viewHeight;
        y = offsetSum * itemOffset;
        x = x / 2.0;
        x = (float) (x + y);
        Paint.FontMetricsInt fmi = otherPaint.getFontMetricsInt();
        double f1 = fmi.bottom;
        f1 /= 2.0;
        x = x - f1;

        double f2 = fmi.top;
        f2 /= 2.0;
        float baseline = (float) (x - f2);
        int itemIndex = selectedIndex + offsetSum * rowNumber;
        String text = items.get(itemIndex);
        x = this.viewWidth;
        x = x / 2.0;
        canvas.drawText(text, (float) x, baseline, otherPaint);
    }

    private float computeScale(float radius, float displacement) {
        // A downward parabola in displacement / radius, clamped at 0 so rows beyond the radius
        // keep the minimum size.
        float scale = (float) (1.0 - Math.pow((displacement / radius), 2));
        return scale < 0 ? 0 : scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        // Returning true for every action keeps the move and up events of the gesture coming to
        // this view.
        return true;
    }

    private void onTouchDown(MotionEvent event) {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    protected void onTouchMove(MotionEvent event) {
        float move = event.getY() - lastTouchY;
        scrollBy(move);
        lastTouchY = event.getY();
    }

    protected void scrollBy(float dy) {
        scrollOffset += dy;
        float offset = 2.8f * itemSpacing;
        // Counts the whole row steps the offset covers, rounded to the nearest step. Example with
        // a step of 127.27: an offset of 70 gives (70 + 63.6) / 127.27 = 1, so there is one right
        // shift and the offset becomes 70 - 127.27 ≈ -57.3.
        int itemCount = (int) ((Math.abs(scrollOffset) + offset / 2) / offset);
        if (itemCount > 0 && scrollOffset > 0) {
            shiftRightBy(itemCount);
            scrollOffset -= 2.8f * itemSpacing * itemCount;
        } else if (itemCount > 0 && scrollOffset < 0) {
            shiftLeftBy(itemCount);
            scrollOffset += 2.8f * itemSpacing * itemCount;
        }
        invalidate();
        // 重新绘制
    }

    protected void onTouchUp(MotionEvent event) {
        // A release with no net movement resets the offset and skips the settle, so no selection
        // is reported.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
            return;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        scrollTask = new ScrollTask(scrollHandler);
        // settle the remaining offset every 10 ms
        timer.schedule(scrollTask, 0, 10);
    }

    /**
     * Timer tasks run on the timer's own thread, so ScrollTask only sends a message, and the
     * offset change and redraw happen here.
     */
    Handler scrollHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Steps of 2 px toward zero: an offset of -57.3 takes about 29 ticks, roughly 290 ms,
            // then snaps to 0.
            if (Math.abs(scrollOffset) < 2f) {
                scrollOffset = 0;
                // Clearing scrollTask on the first snap makes notifySelected run once per settle,
                // even if queued ticks still arrive.
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelected();
                }
            } else {
                scrollOffset -= scrollOffset / Math.abs(scrollOffset) * 2;
            }
            invalidate();
        }
    };

    class ScrollTask extends TimerTask {

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        Handler handler;

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    private boolean canScroll = true;

    public void setCanScroll(boolean scroll) {
        canScroll = scroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When scrolling is off, returning false leaves the touch unconsumed so it goes to other
        // views instead.
        if (canScroll) {
            return super.dispatchTouchEvent(event);
        } else {
            return false;
        }
    }

    private void announceSelection(String s) {
        // Sent only while accessibility is enabled; the event goes through the parent, so the view
        // must be attached.
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.setPackageName(getContext().getPackageName());
            event.setClassName(this.getClass().getName());
            event.setSource(this);
            event.getText().add(s);
            this.getParent().requestSendAccessibilityEvent(this, event);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        CharSequence controlDescription = info.getContentDescription();
        String selected = items.get(selectedIndex);
        info.setContentDescription(controlDescription.toString() + "当前已选中：" + selected);
    }
}
