package com.zaltatro.android.app.additionalui.queuepanel.queuelist.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * The dots over the queue panel's pager, one a page: the selected page's dot is large and holds its
 * number, the others are small. The last page's dot shows in another color, and a swipe hint ("<")
 * follows the dots while there are history queues to swipe to.
 */
public class QueueListSpotter extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float dotInterval;
    private float dotSize;
    private float unSelectedDotSize;
    private float textSize;
    private int pageCount;
    private int page;
    private boolean dotsShown;
    private boolean hidden;
    private boolean queueHidden;
    private boolean expanded = true;
    private boolean swipeHint;
    private boolean lastPageStyle;

    public QueueListSpotter(Context context) {
        super(context);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setDotInterval(float dp) {
        dotInterval = dp(dp);
    }

    public void setDotSize(float dp) {
        dotSize = dp(dp);
    }

    public void setDotTextSizeDp(float dp) {
        textSize = dp(dp);
    }

    public void setUnSelectedDotSize(float dp) {
        unSelectedDotSize = dp(dp);
    }

    public void setPageCount(int count) {
        pageCount = count;
        if (page >= count) {
            page = Math.max(0, count - 1);
        }
        updateVisibility();
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPage(int page) {
        this.page = page;
        invalidate();
    }

    public int getPage() {
        return page;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        updateVisibility();
    }

    public void showDots() {
        dotsShown = true;
        updateVisibility();
    }

    public void hideDots() {
        dotsShown = false;
        swipeHint = false;
        updateVisibility();
    }

    public void showSwipeHint() {
        swipeHint = true;
        invalidate();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        swipeHint = swipeHint && expanded;
        invalidate();
    }

    public void setQueueHide(boolean queueHidden) {
        this.queueHidden = queueHidden;
        updateVisibility();
    }

    public void showLastPageStyle() {
        lastPageStyle = true;
        invalidate();
    }

    public void showNormalPageStyle() {
        lastPageStyle = false;
        invalidate();
    }

    private void updateVisibility() {
        setVisibility(dotsShown && !hidden && !queueHidden && pageCount > 1 ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (pageCount * (dotSize + dotInterval) + dotSize);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize((int) dotSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = dotSize / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < pageCount; i++) {
            boolean selected = i == page;
            paint.setColor(selected ? (lastPageStyle ? Color.rgb(255, 153, 0) : Color.rgb(0, 153, 255)) : Color.LTGRAY);
            canvas.drawCircle(x, y, (selected ? dotSize : unSelectedDotSize) / 2, paint);
            if (selected && expanded) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(textSize);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(String.valueOf(i + 1), x, y + textSize / 3, paint);
            }
            x += dotSize + dotInterval;
        }
        if (swipeHint) {
            paint.setColor(Color.GRAY);
            paint.setTextSize(textSize);
            canvas.drawText("<", x, y + textSize / 3, paint);
        }
    }
}
