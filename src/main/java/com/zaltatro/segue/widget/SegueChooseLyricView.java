/*
 * Overlays a draggable selection band on a list: a start handle and an end handle, each drawn as a
 * full-width line with an icon and a label, with a tinted fill between them. Handle positions are
 * kept in content coordinates (startY, endY) and turned into view coordinates by subtracting the
 * scroll offset built from the scroll listener's snapshot. Touch moves drag a handle, clamped by
 * the view edges, by the other handle and by optional pixel limits, and dragging against an edge
 * can start a repeating auto-scroll. On every draw the handle positions are mapped back to row
 * indices and reported through the callback's onProgress, so the range follows both drags and
 * scrolling.
 */
package com.zaltatro.segue.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.view.KgListView;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.segue.callback.SegueCallback;
import com.zaltatro.segue.callback.SegueStateCallback;

/**
 * Skin-aware: updateSkin re-reads the widget colour and reapplies it to the handle lines through
 * setMainColor.
 */
public class SegueChooseLyricView extends KgListView implements SkinAware {


    /**
     * Pixel limits on the band height (endY - startY); zero disables a limit, and a zero
     * maxDistance is also the condition for edge drags to start auto-scroll.
     */
    private int maxDistance;
    private int minDistance;
    /**
     * Kept equal to endY - startY by the setters and drag handlers; drawing reads startY and endY
     * directly.
     */
    private int selectionHeight;
    /**
     * Pixels per dp, used to scale the row thresholds and the auto-scroll duration.
     */
    private int dpUnit;
    private int mainColor;

    private Paint linePaint;
    private int touchSlop;
    /**
     * Extra pixels around each handle and the play button that still count as a hit.
     */
    private int hitSlop;
    private TextPaint textPaint;


    private int iconSize;
    private int startIconX;
    private int endIconX;
    private int leftMargin;
    private int rightMargin;

    private int handleSize;
    private Drawable selectionDrawable;
    private float lastX;
    private float lastY;
    private boolean autoScrollUp;
    private boolean autoScrollDown;
    /**
     * Distance from a row's bottom within which the start handle is treated as belonging to the
     * next row; see updateSelectedPositions.
     */
    private int itemBottomThreshold;
    private int startIndex;
    private int endIndex;
    /**
     * endY at the end handle's last onCancel or onComplete, so hitting a limit at the same
     * position reports once; reset to zero when the gesture ends.
     */
    private int lastNotifiedOffset;
    /**
     * Reposts itself every 30 ms while autoScrollUp stays set, scrolling 20 px up over 8 dp worth
     * of milliseconds each step, and clears the flag once the list reaches its top.
     */
    private Runnable autoScrollUpTask = new Runnable() {
        @Override
        public void run() {
            if(isAtTop()){
                autoScrollUp = false;
                return;
            }
            smoothScrollBy(-20, 8 * dpUnit);
            if(autoScrollUp){
                postDelayed(this, 30);
            }
        }
    };
    private Runnable autoScrollDownTask = new Runnable() {
        @Override
        public void run() {
            if(isAtBottom()){
                autoScrollDown = false;
                return;
            }
            smoothScrollBy(20, 8 * dpUnit);
            if(autoScrollDown){
                postDelayed(this, 30);
            }
        }
    };
    private boolean toggleTouched;
    /**
     * Marks the press as long once the system long-press timeout elapses, so handleLongPressUp
     * skips the play toggle.
     */
    private Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            longPressFired = true;
        }
    };
    private boolean longPressFired;
    private boolean playing;
    private Bitmap startIcon;
    private Bitmap endIcon;
    /**
     * When false, nothing is overlaid and touches go straight to the list.
     */
    private boolean visible = true;

    /**
     * hitPlayButton reports no hit unless this is true, so the play toggle only works when it is
     * set.
     */
    public boolean dragEnabled = false;



    public SegueChooseLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    public SegueChooseLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setShow(boolean visible)
    {
        this.visible = visible;
        invalidate();
    }

    public void setMinDistance(int distance){
        minDistance = distance;
    }
    public void setMaxDistance(int distance){
        maxDistance = distance;
    }

    /**
     * Does nothing unless the row is laid out. startY is the row top, plus the divider for any row
     * but the first, minus half the handle so its line sits on the row edge, plus the scroll
     * offset to reach content coordinates. Example: top 100, divider 2, handleSize 50, offset 0
     * gives 77.
     */
    public void setStartPosition(int startIndex) {
        if (getChildCount() == 0) {
            return;
        }
        View child = getChildAt(startIndex - getFirstVisiblePosition());
        if (child != null) {
            this.startIndex = startIndex;
            startY = child.getTop() + (startIndex != 0 ? getDividerHeight() : 0) - handleSize / 2 + getScrollFixHeight();
            // The first row can sit partly above the padding; the handle is kept from going above
            // it.
            if(startIndex == 0 && startY < -getPaddingTop()){
                startY = -getPaddingTop();
            }
            selectionHeight = endY - startY;
        }
    }

    /**
     * Turns row counts into pixel limits for the drag handlers. endy receives the start row's
     * handle position and starty the end row's. When isPlayin is true the gap between the current
     * endY and starty is added; otherwise the gap between the current startY and endy is
     * subtracted. Example: itemHeight 60, min 2, endY 500, starty 480 gives minDistance 140.
     */
    public void computeDistances(int min, int max, boolean isPlayin)
    {
           int endy = startY;
           int starty = endY;
        View view = getChildAt(startIndex - getFirstVisiblePosition());
        if(view != null)
        {
            endy  = view.getTop() +(startIndex != 0 ? getDividerHeight() : 0) - handleSize / 2 + getScrollFixHeight();
            if(startIndex == 0 && endy < -getPaddingTop()){
                endy = -getPaddingTop();
            }
        }

        View view1 = getChildAt(endIndex - getFirstVisiblePosition());
        if(view1 != null)
        {
            starty  = view1.getBottom() -getDividerHeight() - 4 - handleSize / 2 + getScrollFixHeight();
        }

       if(isPlayin)
       {
           minDistance = itemHeight*min + (this.endY - starty);
           maxDistance = itemHeight*max + (this.endY - starty);
       }
       else
       {
           minDistance = itemHeight*min - (this.startY - endy);
           maxDistance = itemHeight*max - (this.startY - endy);
       }

    }

    /**
     * endY comes from the row bottom minus the divider, 4 px and half the handle, plus the scroll
     * offset; nothing changes if the row is not laid out.
     */
    public void setEndPosition(int endIndex) {
        if (getChildCount() == 0) {
            return;
        }
        View child = getChildAt(endIndex - getFirstVisiblePosition());
        if (child != null) {
            this.endIndex = endIndex;
            endY = child.getBottom() - getDividerHeight()-4 - handleSize / 2 + getScrollFixHeight();
            selectionHeight = endY - startY;
        }
    }

    /**
     * The start handle is placed from its row as in setStartPosition, but the end is computed by
     * arithmetic, so the end row may be off-screen. It needs itemHeight from a prior onScroll.
     * Example: start 3, end 5, itemHeight 60 puts endY 180 px below startY, without divider
     * heights.
     */
    public void setRange(int startIndex, int endIndex) {
          if (getChildCount() == 0) {
            return;
        }
        View child = getChildAt(startIndex - getFirstVisiblePosition());
        if (child != null) {
            this.startIndex = startIndex;
            startY = child.getTop() +(startIndex != 0 ? getDividerHeight() : 0) - handleSize / 2 + getScrollFixHeight();
            if(startIndex == 0 && startY < -getPaddingTop()){
                startY = -getPaddingTop();
            }
            this.endIndex = endIndex;
            endY = startY + (endIndex -startIndex + 1) * itemHeight;
            selectionHeight = endY - startY;
        }
    }



    /**
     * Snapshot written by ScrollTracker.onScroll; getScrollFixHeight and the top and bottom checks
     * read it.
     */
    private int firstVisiblePosition;
    private int visibleItemCount;
    private int totalItemCount;
    private int firstChildTop;
    private int itemHeight;
    private int itemTopThreshold;
    /**
     * When true, the next draw rebuilds both handles from startIndex and endIndex, then clears it.
     */
    private boolean pendingLayout;
    private int endY;
    private int startY;
    /**
     * Estimated height of all rows, used to keep the end handle inside short content.
     */
    private float listContentHeight;
    private int thumbWidth;

    private void initView() {
        dpUnit = DisplayUtil.dip2px(getContext(), 1f);
        mainColor = SkinManager2.getInstance().getColor("skin_common_widget", R.color.skin_common_widget);

        linePaint = new Paint();
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG); //设置抗锯齿
        linePaint.setStrokeWidth(4);
        linePaint.setColor(mainColor);
        linePaint.setColorFilter(new PorterDuffColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP));

        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG); //设置抗锯齿
        textPaint.setTextSize(DisplayUtil.dip2px(getContext(), 12f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#ffffff"));
        // Offset from a centre line to the baseline, so each label is vertically centred on its
        // handle line. Example: ascent -20, descent 5 gives 12.5 - 5 = 7.5.
        textBaseline = (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent();

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        iconSize = DisplayUtil.dip2px(getContext(), 46f);
        handleSize = DisplayUtil.dip2px(getContext(), 25f);

        leftMargin = DisplayUtil.dip2px(getContext(), 0f);
        hitSlop = DisplayUtil.dip2px(getContext(), 5f);

        // Both row thresholds come from the font metrics of a 16 px paint plus 10 dp.
        Paint mg = new Paint();
        mg.setTextSize(16);
        Paint.FontMetrics fm = mg.getFontMetrics();
        itemBottomThreshold = (int) (fm.bottom - fm.descent + 8 * dpUnit + 2 * dpUnit);
        itemTopThreshold = (int) (fm.ascent - fm.top + 8 * dpUnit + 2 * dpUnit);

        startIconX = leftMargin;
        startY = 0;

        selectionHeight = DisplayUtil.dip2px(getContext(), 70f);
        // Initial band, used until a row position is set.
        endY = startY + iconSize / 2 + selectionHeight;

        // Without this listener the scroll snapshot stays zero and view and content coordinates
        // would coincide.
        setOnScrollListener(new ScrollTracker());

        pendingLayout = false;

        startIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ktv_part_record_start_drag_icon);
        // Icons are scaled to iconSize by handleSize, the same height the hit tests use for a
        // handle.
        startIcon = BitmapUtil.scaleBitmap(startIcon, iconSize, handleSize);
        endIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ktv_part_record_end_drag_icon);
        endIcon = BitmapUtil.scaleBitmap(endIcon, iconSize, handleSize);

        selectionDrawable = new ColorDrawable(Color.parseColor("#24ffffff"));
        thumbWidth = DisplayUtil.dip2px(getContext(), 23f);
        rightMargin = DisplayUtil.dip2px(getContext(), 10f);
        minDistance = 0;
        maxDistance = 0;
    }

    private float textBaseline;

    class ScrollTracker implements OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            Log.d("segue_choose", "onScroll firstVisibleItem:" + firstVisibleItem + " visibleItemCount:" + visibleItemCount);
            if(getChildCount() > 0){
                // Row height is taken from the first child only; all row arithmetic assumes rows
                // of equal height.
                itemHeight = getChildAt(0).getHeight();
                firstChildTop = getChildAt(0).getTop();
            }
            firstVisiblePosition = firstVisibleItem;
            SegueChooseLyricView.this.visibleItemCount = visibleItemCount;
            SegueChooseLyricView.this.totalItemCount = totalItemCount;
            // Example: 20 rows of 60 with divider 2, handleSize 50 and no top padding give 1240 +
            // 25 = 1265.
            listContentHeight = SegueChooseLyricView.this.totalItemCount * (itemHeight + getDividerHeight()) + handleSize / 2 + getPaddingTop();
        }
    }

    /**
     * Rebuilds both handles from the stored indices using the row pitch (height plus divider). If
     * the start would go above the top padding, it is clamped and endY is recomputed from the row
     * count without the scroll offset.
     */
    private void recalcPositions(){
        if(pendingLayout){
            pendingLayout = false;
            startY = firstChildTop + (startIndex - firstVisiblePosition) * (itemHeight + getDividerHeight()) - handleSize / 2 + getScrollFixHeight();
            endY = startY + (endIndex + 1 - startIndex) * (itemHeight + getDividerHeight());
            if(startY < -getPaddingTop()){
                startY = -getPaddingTop();
                endY = (endIndex + 1 - startIndex) * (itemHeight + getDividerHeight()) - handleSize / 2;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the band and handles appear over the rows.
        super.dispatchDraw(canvas);
        if(!visible)
        {
            return;
        }

        // During auto-scroll the dragged handle is pinned to the view's top, so it stays under the
        // finger while the content moves beneath it.
        if(autoScrollUp){
            startY = getScrollFixHeight();
        }
        if(autoScrollDown){
            // Likewise the end handle is pinned one handle height above the view's bottom.
            endY = getHeight() + getScrollFixHeight() - handleSize;
        }
        recalcPositions();
        drawSelectionBackground(canvas);
        drawStartHandle(canvas);
        drawEndHandle(canvas);
        // Reporting follows drawing so the indices match the positions just drawn.
        notifySelectionChanged();
        // Rows are found by the tag "tag" plus their adapter position; rows without such a tag are
        // skipped.
        for (int i = firstVisiblePosition; i < firstVisiblePosition + visibleItemCount; i++) {
            View childView = findViewWithTag("tag" + i);
            if (childView != null && chooseCallback != null) {
                chooseCallback.onViewAttached(childView, i);
            }
        }
    }

    private void drawSelectionBackground(Canvas canvas) {
        int top = startY - getScrollFixHeight();
        int bottom = endY - getScrollFixHeight();
        // The fill runs full width from the start handle's centre line to the end handle's centre
        // line.
        selectionDrawable.setBounds(0, top + handleSize / 2, getWidth(), bottom + handleSize / 2);
        selectionDrawable.draw(canvas);
    }

    private void drawStartHandle(Canvas canvas) {
        int top = startY - getScrollFixHeight();
        canvas.drawLine(0, handleSize / 2 + top, getWidth(), handleSize / 2 + top, linePaint);
        canvas.drawBitmap(startIcon, startIconX, top, linePaint);
        // The label is centred horizontally on the icon and vertically on the handle line.
        canvas.drawText("开始", startIconX + iconSize / 2, top + handleSize / 2 + textBaseline, textPaint);
    }

    private void drawEndHandle(Canvas canvas) {
        int top = endY - getScrollFixHeight();
        canvas.drawLine(0, handleSize / 2 + top, getWidth(), handleSize / 2 + top, linePaint);
        canvas.drawBitmap(endIcon, endIconX, top, linePaint);
        canvas.drawText("结束", endIconX + iconSize / 2, top + handleSize / 2 + textBaseline, textPaint);
    }

    // Scrolled content offset, used to convert between content and view coordinates
    private int getScrollFixHeight(){
        // Example: first visible position 3, itemHeight 60, divider 2, first child top -10 gives
        // 186 + 10 = 196 px scrolled.
        return firstVisiblePosition * (itemHeight + getDividerHeight()) - firstChildTop;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Mirrors the start icon's left inset so the end icon sits against the right edge; it is
        // recomputed on each measure because it depends on the width.
        endIconX = getMeasuredWidth() - iconSize - leftMargin;
    }


    private boolean draggingStart;
    private boolean draggingEnd;
    private float pressY;
    private float pressX;

    /**
     * lastX and lastY are the reference for the next move's offset.
     */
    private void recordTouch(MotionEvent event) {
        pressX = event.getX();
        pressY = event.getY();
        lastX = pressX;
        lastY = pressY;
    }

    public void setMainColor(int color) {
        mainColor = color;
        linePaint.setColor(mainColor);
        linePaint.setColorFilter(new PorterDuffColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }

    /**
     * On down all three hit areas are tested independently, so overlapping handles can set both
     * drag flags; move then prefers the start handle. A move consumed by a drag or a play-button
     * press does not reach the list, so it doesn't scroll, while down, up and cancel always pass
     * through.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(visible) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (hitStartHandle(event.getX(), event.getY())) {
                        draggingStart = true;
                        recordTouch(event);
                        if (chooseCallback != null)
                            chooseCallback.onStateChanged(true);
                    }
                    if (hitEndHandle(event.getX(), event.getY())) {
                        draggingEnd = true;
                        recordTouch(event);
                        if (chooseCallback != null)
                            chooseCallback.onStateChanged(false);
                    }
                    if (hitPlayButton(event.getX(), event.getY())) {
                        toggleTouched = true;
                        recordTouch(event);
                        // If this fires before the finger lifts, the press no longer counts as a
                        // tap.
                        postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (draggingStart) {
                        moveStartHandle(event);
                        invalidate();
                        return true;
                    } else if (draggingEnd) {
                        moveEndHandle(event);
                        invalidate();
                        return true;
                    } else if (toggleTouched) {
                        handleLongPressMove(event);
                        return true;
                    }
                    break;
                // A second finger ends any drag or press.
                case MotionEvent.ACTION_POINTER_DOWN:
                    resetTouchState();
                    break;
                case MotionEvent.ACTION_UP:
                    // The tap check must run before the reset, which clears toggleTouched and
                    // longPressFired.
                    handleLongPressUp();
                    resetTouchState();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    resetTouchState();
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * A move is applied only after the finger travels more than touchSlop from the last applied
     * point; lastY updates only then, so small moves accumulate. The offset is then clamped to the
     * view top, kept off the bottom and the end handle, and checked against the limits.
     */
    private void moveStartHandle(MotionEvent event) {
        float offsetY = event.getY() - lastY;
        int scrollFixHeight = getScrollFixHeight();
        // Moving back down by half the slop stops upward auto-scroll.
        if(autoScrollUp && offsetY > touchSlop / 2){
            autoScrollUp = false;
        }
        if (Math.abs(offsetY) > touchSlop) {
            // Clamp to the view's top in content coordinates. Example: startY 210, offset 200,
            // finger up 30 gives offsetY -10.
            if(startY + offsetY <= scrollFixHeight){
                if(offsetY < 0 && maxDistance == 0 && !autoScrollUp){
                    autoScrollUp = true;
                    post(autoScrollUpTask);
                }
                offsetY = scrollFixHeight - startY;
            }
            // Near the bottom: if the end handle is off-screen, the start may go down to one
            // handle above the bottom; otherwise it stays one handle above the end.
            if(startY + offsetY + 2 * handleSize >= getHeight() + scrollFixHeight){
                if(endY >= getHeight() + scrollFixHeight){
                    if(startY + offsetY >= getHeight() + scrollFixHeight - handleSize){
                        offsetY = getHeight() + scrollFixHeight - handleSize - startY;
                    }
                }else {
                    if(endY - (startY + offsetY) <= handleSize){
                        offsetY = endY - handleSize - startY;
                    }
                }
            }
            // A downward move shrinking the band to minDistance or less is cancelled, with
            // onCancel reported once per startY.
            if (minDistance > 0 && (endY - (startY + offsetY)) <= minDistance && offsetY > 0) {
                if (chooseCallback != null && lastReportedIndex != startY) {
                    lastReportedIndex = startY;
                    chooseCallback.onCancel();
                }
                offsetY = 0;
            }
            // An upward move growing the band to maxDistance or more is cancelled, with onComplete
            // reported once per startY.
            if (maxDistance > 0 && (endY - (startY + offsetY)) >= maxDistance && offsetY < 0) {
                if (chooseCallback != null && lastReportedIndex != startY) {
                    lastReportedIndex = startY;
                    chooseCallback.onComplete();
                }
                offsetY = 0;
            }
            this.startY += offsetY;
            selectionHeight -= offsetY;

            // The handles are kept at least one handle height apart by pushing the end down.
            if (endY - startY < handleSize)
                endY = startY + handleSize;
            lastX = event.getX();
            lastY = event.getY();
            // Any applied move stops playback.
            updatePlaying();
        }
    }

    /**
     * Mirrors moveStartHandle for the end handle; pressing against the bottom may start downward
     * auto-scroll.
     */
    private void moveEndHandle(MotionEvent event) {
        float offsetY = event.getY() - lastY;
        int scrollFixHeight = getScrollFixHeight();
        if(autoScrollDown && offsetY < -touchSlop / 2){
            autoScrollDown = false;
        }
        if (Math.abs(offsetY) > touchSlop) {
            if(endY + offsetY + handleSize >= getHeight() + scrollFixHeight){
                if(offsetY > 0 && maxDistance == 0 && !autoScrollDown){
                    autoScrollDown = true;
                    post(autoScrollDownTask);
                }
                offsetY = getHeight() + scrollFixHeight - handleSize - endY;
            }
            // When all content fits in the view, endY is set so that after the offset is added
            // below, the handle lands at listContentHeight - handleSize, unless a limit zeroes the
            // offset.
            if(listContentHeight <= getHeight() && endY + offsetY >= listContentHeight - handleSize){
                endY = (int) (listContentHeight - offsetY - handleSize);
            }
            // Near the top: if the start handle is a full handle above the view, the end may go to
            // the view's top; otherwise it stays one handle below the start.
            if(endY + offsetY - handleSize <= scrollFixHeight){
                if(startY <= -handleSize + scrollFixHeight){
                    if(endY + offsetY <= scrollFixHeight){
                        offsetY = scrollFixHeight - endY;
                    }
                }else if(endY + offsetY - startY <= handleSize){
                    offsetY = startY + handleSize - endY;
                }
            }
            // Upward moves at or under minDistance are cancelled, with onCancel reported once per
            // endY.
            if (minDistance > 0 && ((endY + offsetY - startY) <= minDistance) && offsetY < 0) {
                if (chooseCallback != null && lastNotifiedOffset != endY) {
                    lastNotifiedOffset = endY;
                    chooseCallback.onCancel();
                }
                offsetY = 0;
            }
            // Downward moves at or over maxDistance are cancelled, with onComplete reported once
            // per endY.
            if (maxDistance > 0 && (endY + offsetY - startY) >= maxDistance && offsetY > 0) {
                if (chooseCallback != null && lastNotifiedOffset != endY) {
                    lastNotifiedOffset = endY;
                    chooseCallback.onComplete();
                }
                offsetY = 0;
            }
            this.endY += offsetY;
            selectionHeight += offsetY;

            // Handles that come too close are separated by pulling the start up.
            if (endY - startY < handleSize)
                startY = endY - handleSize;

            lastY = event.getY();
            lastX = event.getX();
            updatePlaying();
        }
    }

    /**
     * Sliding off the play button cancels the pending tap.
     */
    private void handleLongPressMove(MotionEvent event) {
        if (!hitPlayButton(event.getX(), event.getY())) {
            toggleTouched = false;
        }
    }

    /**
     * Acts only while playing: clears it and, for a SegueStateCallback, reports
     * onEarbackChanged(false).
     */
    private void updatePlaying() {

        if(playing)
        {
            playing = !playing;
            if(chooseCallback != null && chooseCallback instanceof SegueStateCallback) {
                ((SegueStateCallback)chooseCallback).onEarbackChanged(playing);
            }
        }
    }

    /**
     * A short tap on the play button flips playing and reports the new state through both
     * SegueStateCallback methods.
     */
    private void handleLongPressUp() {
        if (toggleTouched && !longPressFired) {
            playing = !playing;
            invalidate();
            if(chooseCallback != null && chooseCallback instanceof SegueStateCallback) {
                ((SegueStateCallback)chooseCallback).onDownloadChanged(playing);
                ((SegueStateCallback)chooseCallback).onEarbackChanged(playing);
            }
        }
    }

    private boolean isAtTop(){
        // The top is reached when position 0 is first and its top is flush with the top padding.
        return firstVisiblePosition == 0 && firstChildTop == getPaddingTop();
    }

    private boolean isAtBottom(){
        // The bottom is reached when the last adapter item is visible and the last child is flush
        // with the bottom padding.
        return (firstVisiblePosition + visibleItemCount) == totalItemCount && getChildAt(getChildCount() - 1).getBottom() == getHeight() - getPaddingBottom();
    }

    /**
     * Maps each handle's centre line, at x lastX, to a row with pointToPosition. A start line
     * within itemBottomThreshold above a row's bottom counts as the next row; an end line within
     * itemTopThreshold below a row's top counts as the previous one. Example: line at 295, row
     * bottom 300, threshold 30 gives offset 5, so the next row. An invalid lookup keeps the stored
     * index.
     */
    private boolean updateSelectedPositions() {
        boolean changed = false;
        int y = startY - getScrollFixHeight() + handleSize / 2;
        int position = pointToPosition((int) lastX, y);
        if (position != INVALID_POSITION) {
            View child = getChildAt(position - getFirstVisiblePosition());
            if (child != null) {
                int offset = child.getBottom() - y;
                if (offset <= itemBottomThreshold && offset >= 0) {
                    position++;
                }
            }
        }
        // Compared before the invalid case is filtered, so the result is true whenever the lookup
        // differs from the stored index.
        changed |= startIndex != position;
        startIndex = position == INVALID_POSITION ? startIndex : position;

        y = endY - getScrollFixHeight() + handleSize / 2;
        position = pointToPosition((int) lastX, y);
        if (position != INVALID_POSITION) {
            View child = getChildAt(position - getFirstVisiblePosition());
            if (child != null) {
                int offset = y - child.getTop();
                if (offset <= itemTopThreshold && offset >= 0) {
                    position--;
                }
            }
        }
        changed |= endIndex != position;
        endIndex = position == INVALID_POSITION ? endIndex : position;
        return changed;
    }

    /**
     * Reports on every draw, changed or not, and only when both indices are non-negative; the
     * return value of the update is not used.
     */
    private void notifySelectionChanged() {
        updateSelectedPositions();
        if (chooseCallback != null && startIndex >= 0 && endIndex >= 0) {
            chooseCallback.onProgress(startIndex, endIndex);
        }
    }

    /**
     * startY at the start handle's last onCancel or onComplete, the counterpart of
     * lastNotifiedOffset.
     */
    private int lastReportedIndex;

    /**
     * Clearing the auto-scroll flags stops both tasks at their next run; the pending long-press
     * check is removed outright.
     */
    private void resetTouchState() {
        removeCallbacks(longPressTask);
        draggingStart = false;
        draggingEnd = false;
        toggleTouched = false;

        pressX = 0;
        pressY = 0;
        lastX = 0;
        lastY = 0;
        longPressFired = false;
        autoScrollDown = false;
        autoScrollUp = false;
        lastNotifiedOffset = 0;
        lastReportedIndex = 0;
    }

    /**
     * Tests only y, between hitSlop above the handle's top and hitSlop below its bottom in view
     * coordinates, so the whole width counts.
     */
    public boolean hitStartHandle(float x, float y) {
        int top = startY - getScrollFixHeight();
        return top - hitSlop < y && y <= top + handleSize + hitSlop;
    }

    public boolean hitEndHandle(float x, float y) {
        int bottom = endY - getScrollFixHeight();
        return bottom - hitSlop < y && y <= bottom + handleSize + hitSlop;
    }

    /**
     * The button is a thumbWidth square set rightMargin in from the right edge and vertically
     * centred on the start handle's line.
     */
    public boolean hitPlayButton(float x, float y) {
        int top = startY + handleSize / 2 - thumbWidth / 2 - getScrollFixHeight();
        int left = getWidth() - rightMargin - thumbWidth;

        boolean hit = left - hitSlop < x && x <= left + thumbWidth + hitSlop
                && top - hitSlop < y && y <= top + thumbWidth + hitSlop;

        return dragEnabled && hit;
    }

    private SegueCallback chooseCallback;

    /**
     * Row indices as last set by a setter or the draw-time lookup.
     */
    public int getStartPosition() {
        return startIndex;
    }

    public int getEndPosition() {
        return endIndex;
    }

    public void setChooseCallBack(SegueCallback callback) {
        chooseCallback = callback;
    }

    @Override
    public void updateSkin() {
        setMainColor(SkinManager2.getInstance().getColor("skin_common_widget", R.color.skin_common_widget));
    }

    /**
     * Does not redraw; the value is read by the next applied drag or tap.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
