/*
 * Lets the user pick a time range over a strip of video frames. Frame placeholders fill a
 * horizontal scroll view, and two draggable columns with grey masks outside them mark the
 * selection. A press near a column starts a drag that resizes the matching mask and moves its time
 * label; lifting the finger, or a scroll that settles, reports the range to the SegmentListener.
 * When audioLength is at most 10000 ms, times come from the mask widths alone. Otherwise they come
 * from the scroll offset plus the mask width, with one screen width counted as 10000 ms. Both
 * labels show times as mm:ss.
 */
package com.zaltatro.android.splash.commission.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 视频截取特效画面
 * 此视图有三层，屏幕x轴最底层进度指示layer，最上面水平向左滑动的layer，和中间的遮罩layer
 */

public class VideoSegmentView extends LinearLayout {
    /**
     * Screen width in pixels, set in initView. One screen width is the unit for every time
     * conversion.
     */
    private int screenWidth;
    private ObserverStopHScrollView scrollView;
    //最上层
    private View columnContainer;
    //中间层 左右
    private View leftMask, rightMask;
    //左右列
    private View leftColumn, rightColumn;
    //最底层画面帧容器
    private LinearLayout segmentContainer;
    private long audioLength;
    /**
     * True from a press that hits a column until the next ACTION_UP.
     */
    private boolean dragging = false;
    //是否正在拖动左/右列
    private boolean draggingLeft = false, draggingRight = false;
    //左右时间
    private TextView startTimeText, endTimeText;
    private SegmentListener listener;
    /**
     * Pixel gap, used times 1.5, that keeps the two handles apart while dragging.
     */
    private int touchSlopPx = DisplayUtils.dipToPx(46f);
    /**
     * The formatter is switched to UTC in initView, so a millisecond count prints as minutes and
     * seconds with no zone offset; for example, 65000 ms shows as 01:05.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.CHINA);

    public interface SegmentListener {
        /***
         * @param startTimeMs 起始时间
         * @param endTimeMs   结束时间
         */
        void onSelectionChanged(long startTimeMs, long endTimeMs);

        void onScrollPositionChanged(int currentScrollXPosition);
    }

    public VideoSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoSegmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.cm8, this, false);
        scrollView = (ObserverStopHScrollView) view.findViewById(R.id.m6o);
        columnContainer = view.findViewById(R.id.md2);
        segmentContainer = (LinearLayout) view.findViewById(R.id.md1);
        leftColumn = columnContainer.findViewById(R.id.faw);
        rightColumn = columnContainer.findViewById(R.id.fax);
        leftMask = view.findViewById(R.id.m6q);
        rightMask = view.findViewById(R.id.m6r);
        startTimeText = (TextView) view.findViewById(R.id.mcy);
        endTimeText = (TextView) view.findViewById(R.id.md0);
        // Stop events report the selection and the scroll offset, and every scroll change
        // refreshes both labels.
        scrollView.setFinishedListener(finishedListener);
        scrollView.setScrollViewListener(scrollListener);
        addView(view);
        screenWidth = DisplayUtils.getScreenWidth(context);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * 设置音频时长
     */
    public void setAudioLength(long audioLengthMilSec) {
        // Only selects which time formula applies; nothing is redrawn here. The labels update on
        // the next drag, the next scroll or a refreshLayout call.
        this.audioLength = audioLengthMilSec;

    }

    /**
     * 创建占位图来占位
     */
    private ImageView createPlaceholderImage(int defaultColor) {
        // defaultColor is passed in as a drawable resource id. The fixed dark grey background
        // fills the cell around the cropped image.
        ImageView starImage = new ImageView(getContext());
        starImage.setImageResource(defaultColor);
        starImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        starImage.setBackgroundColor(0xFF414141);
        // Tag false marks a placeholder still waiting for a real frame; setFrameBitmaps sets it to
        // true.
        starImage.setTag(false);
        return starImage;
    }

    //根据当前布置好控件之后的宽度大小来返回layout为 LinearLayout.LayoutParams
    private LinearLayout.LayoutParams createFrameLayoutParams() {
        // Each frame cell is one tenth of the screen wide, so ten cells fill one screen.
        int width = this.screenWidth / 10;
        return new LayoutParams(width, LayoutParams.MATCH_PARENT);
    }

    /**
     * 重新设置显示图片时调用
     * 将真实视频帧显示到容器中占位的图像
     */
    public void setFrameBitmaps(SparseArray<Bitmap> frames) {
        //LinearLayout没有数据
        if (segmentContainer.getChildCount() <= 0) return;
        // Frames are matched to cells by child index, and each cell is filled only once. A later
        // call with new bitmaps leaves filled cells as they are, and indices with no frame stay
        // placeholders.
        for (int i = 0; i < segmentContainer.getChildCount(); i++) {
            ImageView image = (ImageView) segmentContainer.getChildAt(i);
            if (frames.get(i) != null) {
                if (image.getTag() != null && image.getTag() instanceof Boolean
                        && !(boolean) image.getTag()) {
                    image.setImageBitmap(frames.get(i));
                    image.setBackgroundColor(getResources().getColor(R.color.a44));
                    image.setTag(true);
                }
            }
        }
    }

    /**
     * 设定截屏的列数
     */
    public void setFrameCount(int amount) {
        // A negative count is ignored; zero clears the strip.
        if (amount < 0) return;
        segmentContainer.removeAllViews();
        for (int i = 0; i < amount; i++) {
            ImageView replace = createPlaceholderImage(R.drawable.d1n);
            segmentContainer.addView(replace, createFrameLayoutParams());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the gesture here stops the scroll view from scrolling while a column is dragged.
        // Touches away from both columns fall through to normal scrolling.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //判断是否命中某一列
                if (hitTestColumns(ev)) {
                    // Returning true from intercept on ACTION_DOWN sends the rest of the gesture
                    // to this view's onTouchEvent.
                    dragging = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //执行拖动操作
                if (dragging && draggingLeft) {
                    dragLeftHandle(ev);
                    return true;
                } else if (dragging && draggingRight) {
                    dragRightHandle(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                //拖动结束之后

                if (dragging) {
                    // The drag flags are cleared before notifying, and the selection is reported
                    // once per drag, when the finger lifts.
                    dragging = false;
                    draggingLeft = false;
                    draggingRight = false;
                    notifySelectionChanged();
                    return true;
                }
                dragging = false;
                draggingLeft = false;
                draggingRight = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Repeats the interception logic for events that reach this view directly, so the drag
        // state behaves the same on either path.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //判断是否命中某一列
                if (hitTestColumns(event)) {
                    dragging = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //执行拖动操作
                if (dragging && draggingLeft) {
                    dragLeftHandle(event);
                    return true;
                } else if (dragging && draggingRight) {
                    dragRightHandle(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    draggingLeft = false;
                    draggingRight = false;
                    notifySelectionChanged();
                    return true;
                }
                dragging = false;
                draggingLeft = false;
                draggingRight = false;
                break;

        }
        return super.onTouchEvent(event);
    }

    //右面灰色遮罩层实现拖动
    private void dragRightHandle(MotionEvent event) {

        // leftColumn's width is used as the column width for the right handle as well. The guard
        // below drops moves closer than one column plus 1.5 × touchSlopPx to the container's left
        // edge. For example, with the container at x 0, a 60 px column and a 138 px slop, any x
        // below 267 is ignored.
        int columnContainerWidth = leftColumn.getWidth();
        //左右最多拖动宽度的一半
        if (event.getX() < (columnContainer.getX() + columnContainerWidth + touchSlopPx * 1.5f)) {
            //超过了不在拖动
            DebugLog.d("VideoSegmentView", "超过右边柱子了~！");
            return;
        }

        //左右拖动有间隙
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) columnContainer.getLayoutParams();
        // Half a column minus the size of the container's left margin shifts the touch point to
        // the column's centre. For example, a 60 px column with a -10 margin gives 20 px.
        int accountMarginWidth = columnContainerWidth / 2 - Math.abs(mlp.leftMargin);

        // The right mask runs from the finger to the screen's right edge, less that offset; for
        // example, 1080 − 800 − 20 = 260 px.
        rightMask.getLayoutParams().width = screenWidth - (int) event.getX() - accountMarginWidth;
        rightMask.requestLayout();
        moveEndLabel(event);
        updateEndText();
    }

    //左面灰色遮罩层实现拖动
    private void dragLeftHandle(MotionEvent event) {
        int columnContainerWidth = leftColumn.getWidth();
        //左右最多拖动宽度的一半
        if (event.getX() > (columnContainer.getX() + columnContainer.getWidth() - columnContainerWidth - touchSlopPx * 1.5f)) {
            //超过了不在拖动
            DebugLog.d("VideoSegmentView", "超过右边柱子了~！");
            return;
        }

        //左右拖动有间隙
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) columnContainer.getLayoutParams();
        int accountMarginWidth = columnContainerWidth / 2 - Math.abs(mlp.leftMargin);
        // The left mask width is the finger x minus the same offset; for example, 300 − 20 = 280
        // px.
        leftMask.getLayoutParams().width = (int) event.getX() - accountMarginWidth;
        leftMask.requestLayout();

        moveStartLabel(event);
        updateStartText();
    }

    /**
     * 判断按下位置是否命中左列或右列
     */
    private boolean hitTestColumns(MotionEvent ev) {
        float downX = ev.getX();
        int columnWidth = leftColumn.getWidth();
        // X position of the left column's centre. The right column's centre is taken to be
        // widthWithoutColumn further to the right.
        float columnXOfRightSide = columnContainer.getX() + columnWidth / 2;
        int widthWithoutColumn = columnContainer.getWidth() - columnWidth;
        DebugLog.d("VideoSegmentView", String.format(Locale.CHINA, "hitColumn info,downX:%f,columnWidth:%d,selecterX:%f,selecterWidth%d", downX, columnWidth, columnXOfRightSide, widthWithoutColumn));
        //磁性距离
        float magneticDistance = DisplayUtils.dipToPx(40);

        //命中测试
        if (downX >= (columnXOfRightSide - magneticDistance) && downX <= (columnXOfRightSide + magneticDistance)) {
            // Reached when the press lies within magneticDistance on either side of the left
            // centre. The left test runs first, so it wins where the two bands overlap.
            DebugLog.d("VideoSegmentView", "hint leftColumn");
            draggingLeft = true;
            return true;
        }
        // These two checks only write to the log and don't change the result.
        if (downX >= (columnXOfRightSide + widthWithoutColumn)) {
            DebugLog.d("VideoSegmentView", "above");
        }
        if (downX <= (columnXOfRightSide + widthWithoutColumn + columnWidth)) {
            DebugLog.d("VideoSegmentView", "below");
        }

        // Same band around the right column's centre. For example, if the centre is at 1000 px and
        // 40 dp is 120 px, presses from 880 to 1120 are accepted.
        if (downX >= (columnXOfRightSide + widthWithoutColumn - magneticDistance) && downX <= (columnXOfRightSide + widthWithoutColumn + magneticDistance)) {
            DebugLog.d("VideoSegmentView", "right leftColumn");
            draggingRight = true;
            return true;
        }
        return false;
    }

    /**
     * Places the labels from the current mask widths instead of a touch point, then re-renders
     * both times.
     */
    public void refreshLayout() {
        updateStartLabelMargin();
        updateEndLabelMargin();
        updateStartText();
        updateEndText();
    }

    /**
     * Labels follow scrolling live, but the SegmentListener is told only once scrolling stops.
     */
    private ObserverStopHScrollView.ScrollListener scrollListener = new ObserverStopHScrollView.ScrollListener() {
        @Override
        public void onScrollChanged3(View who, int l, int t, int oldl, int oldt) {
            updateStartText();
            updateEndText();
        }
    };
    private ObserverStopHScrollView.ScrollStopListener finishedListener = new ObserverStopHScrollView.ScrollStopListener() {
        @Override
        public void onScrollStopped(boolean localBottom) {
            if (listener != null) {
                listener.onSelectionChanged(getStartTimeMs(), getEndTimeMs());
                // Also reports the raw scroll offset in pixels.
                listener.onScrollPositionChanged(scrollView.getScrollX());
            }
        }
    };

    private void updateEndLabelMargin() {
        if (endTimeText.getLayoutParams() instanceof MarginLayoutParams) {
            int textWidth = endTimeText.getMeasuredWidth();
            MarginLayoutParams lp = (MarginLayoutParams) endTimeText.getLayoutParams();
            // Centres the end label on the right mask's inner edge, with a floor of 0. For
            // example, a 260 px mask and 80 px text give a 220 px margin.
            lp.rightMargin = Math.max((rightMask.getLayoutParams().width - textWidth / 2), 0);
            endTimeText.requestLayout();
        }
    }

    private void updateStartLabelMargin() {
        if (startTimeText.getLayoutParams() instanceof MarginLayoutParams) {
            int textWidth = startTimeText.getMeasuredWidth();
            MarginLayoutParams lp = (MarginLayoutParams) startTimeText.getLayoutParams();
            // Centres the start label on the left mask's inner edge, with the same floor of 0.
            lp.leftMargin = Math.max((leftMask.getLayoutParams().width - textWidth / 2), 0);
            startTimeText.requestLayout();
        }
    }

    //左侧时间跟随改变
    private void moveStartLabel(MotionEvent ev) {
        if (startTimeText.getLayoutParams() instanceof MarginLayoutParams) {
            int textWidth = startTimeText.getMeasuredWidth();
            MarginLayoutParams lp = (MarginLayoutParams) startTimeText.getLayoutParams();
            // Near the left edge the label is pinned at margin 0; for example, a touch at x 30
            // with 80 px text stays at 0.
            if (ev.getX() < textWidth / 2) {
                lp.leftMargin = 0;
                startTimeText.requestLayout();
                return;
            }
            lp.leftMargin = (int) (ev.getX() - textWidth / 2);
            startTimeText.requestLayout();
        }
    }

    //右侧时间跟随改变
    private void moveEndLabel(MotionEvent ev) {
        if (endTimeText.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams lp = (MarginLayoutParams) endTimeText.getLayoutParams();
            int textWidth = endTimeText.getMeasuredWidth();
            // Near the right edge the label is pinned at margin 0, just as the start label is on
            // the left.
            if ((screenWidth - ev.getX()) < textWidth / 2) {
                lp.rightMargin = 0;
                endTimeText.requestLayout();
                return;
            }
            lp.rightMargin = (int) (screenWidth - ev.getX() - textWidth / 2);
            endTimeText.requestLayout();
        }
    }

    private void notifySelectionChanged() {
        if (listener != null) {
            listener.onSelectionChanged(getStartTimeMs(), getEndTimeMs());
        }
    }

    public void setConsumer(SegmentListener consumer) {
        this.listener = consumer;
    }

    /**
     * Index 0 holds the start and index 1 the end, both in milliseconds.
     */
    public long[] getSelectMesDurations() {
        long[] result = new long[2];
        result[0] = getStartTimeMs();
        result[1] = getEndTimeMs();
        if (DebugLog.isDebug) {
            DebugLog.d("VideoSegmentView", String.format(Locale.CHINA, "getSelectDurations ,startSec:%d,endSec:%d", result[0], result[1]));
        }
        return result;
    }

    //起始时间点
    private long getStartTimeMs() {

        // Audio of up to 10000 ms uses the mask widths alone; longer audio also adds the scroll
        // offset.
        if (audioLength <= 10 * 1000) {
            return getStartTimeByMask();
        }
        return getStartTimeLong();
    }

    //结束时间点
    private long getEndTimeMs() {
        if (audioLength <= 10 * 1000) {
            return getEndTimeByMask();
        }
        return getEndTimeLong();
    }

    /**
     * 根据遮罩层的宽度前去时长长度
     * 计算起始时间
     */
    private long getStartTimeByMask() {
        long duration = 0;
        double width = leftMask.getLayoutParams().width;
        double leftColumnWidth = leftColumn.getWidth();
        // A mask narrower than 60% of a column counts as no trim, so a handle resting at the edge
        // reads as 0 ms.
        if (width < leftColumnWidth * 0.6) {
            return 0;
        } else {
            // For example, a 270 px mask on a 1080 px screen with 8000 ms of audio gives 2000 ms.
            duration = (long) (leftMask.getLayoutParams().width * 1.0f / screenWidth * audioLength);
        }
        return duration;
    }

    /**
     * 根据遮罩层的宽度前去时长长度
     * 计算终止时间
     */
    private long getEndTimeByMask() {
        long duration = 0;
        double width = rightMask.getLayoutParams().width;
        double rightColumnWidth = rightColumn.getWidth();
        if (width < rightColumnWidth * 0.6) {
            // A right mask under the 60% threshold counts as no trim, so the end is the full
            // length.
            return audioLength;
        } else {
            // For example, a 270 px right mask on a 1080 px screen with 8000 ms of audio trims
            // 2000 ms, so the end is 6000 ms.
            duration = (long) (rightMask.getLayoutParams().width * 1.0f / screenWidth * audioLength);
        }
        return audioLength - duration;
    }

    /**
     * 开始的偏移量
     * 当遮罩层的宽度小于柱体宽度的 3 / 5的时候 就不计遮罩宽度
     */
    private long getStartTimeLong() {
        int addWidth = leftMask.getLayoutParams().width;
        double width = leftMask.getLayoutParams().width;
        double leftColumnWidth = leftColumn.getWidth();
        if (width < leftColumnWidth * 0.6) {
            addWidth = 0;
        }
        // Scroll offset plus mask width, as a share of the screen, times 10000 ms; audioLength
        // plays no part here. For example, scrollX 540 and a 270 px mask on a 1080 px screen give
        // 7500 ms.
        return (long) (((scrollView.getScrollX() + addWidth) * 1.0f / screenWidth) * 10000.0f);
    }

    //终止点的偏移量
    private long getEndTimeLong() {
        int addWidth = rightMask.getLayoutParams().width;
        double width = rightMask.getLayoutParams().width;
        double rightColumnWidth = rightColumn.getWidth();
        if (width < rightColumnWidth * 0.6) {
            addWidth = 0;
        }
        // Takes the window's right edge less the right mask. For example, scrollX 540, a 270 px
        // mask and a 1080 px screen give (540 + 810) / 1080 × 10000 = 12500 ms.
        return (long) (((scrollView.getScrollX() + (screenWidth - addWidth)) * 1.0f / screenWidth) * 10000.0f);
    }

    private void updateStartText() {
        // For example, 1600 ms shows as 00:02. The pattern has no hour field, so minutes wrap back
        // to 00 at 3600000 ms.
        long startTime = getStartTimeMs();
        //+500做四舍五入
        startTimeText.setText(timeFormat.format(startTime + 500));
    }

    private void updateEndText() {
        //+500做四舍五入
        long endTime = getEndTimeMs();
        endTimeText.setText(timeFormat.format(endTime + 500));
    }
}
