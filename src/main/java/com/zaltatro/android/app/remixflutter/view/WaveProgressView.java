/*
 * Draws an audio waveform as a fixed row of mirrored bars that scrolls under the view's center,
 * where the played part meets the unplayed part. setWaveData normalizes the samples, lays out
 * every bar rectangle once and derives totalDistance, the pixel length of the row; progress maps
 * to a pixel offset into that row. Dragging moves a separate tapping offset, reports intermediate
 * progress to a WaveProgressListener, and on release commits it through setProgress. onDraw uses
 * the tapping offset while a drag is active and the committed offset otherwise.
 */
package com.zaltatro.android.app.remixflutter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;

import java.util.ArrayList;

public class WaveProgressView extends View {
    /**
     * These sizes are in dp and are converted to pixels when bars are laid out; barCount fixes the
     * number of bars whatever the sample count.
     */
    private static float barWidth = 2;
    private static float barGap = 1.5f; //1.5dp
    private static float maxBarHeight = 63.5f;
    private static float barOffset = 1;//上下两个波形间距 1dp
    private static int barCount = 115;

    private double progress;
    private int currentDistance; //进度条结束处对应的像素位置
    private int totalDistance; // 计算第一个bar在屏幕中间的时候，进度条最大值对应的像素位置
    private double[] normalizedData; //归一化波形，需要缓存一份
    private ArrayList<RectF> topBars = new ArrayList<>();
    private ArrayList<RectF> bottomBars = new ArrayList<>();
    private WaveProgressListener listener;
    private final Paint playedPaint = new Paint();
    private final Paint unplayedPaint = new Paint();
    private final Paint playedBottomPaint = new Paint();
    private final Paint unplayedBottomPaint = new Paint();
    private int lastTouchX;
    private boolean isTapping;
    private int tappingDistance;
    private double tapStartProgress;
    /**
     * True when the last move left the drag offset different from the committed one; decides
     * whether lifting the finger seeks.
     */
    private boolean hasChanged;
    private double[] waveData;
    private long duration;
    private long mixId;

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        unplayedPaint.setAntiAlias(true);
        unplayedPaint.setColor(getResources().getColor(R.color.a63));
        unplayedBottomPaint.setAntiAlias(true);
        unplayedBottomPaint.setColor(getResources().getColor(com.zaltatro.common.R.color.white_60alpha));
        playedPaint.setAntiAlias(true);
        playedBottomPaint.setAntiAlias(true);
        playedBottomPaint.setColor(Color.parseColor("#806D2ABD")); // 50% 透明的下层波形颜色
    }

    public long getMixId() {
        return mixId;
    }

    public void setMixId(long mixId) {
        this.mixId = mixId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public double[] getWaveData() {
        return normalizedData;
    }

    public boolean hasWaveData() {
        return normalizedData != null && normalizedData.length != 0;
    }

    public void setWaveData(double[] waveData) {
        DebugLog.log("WaveProgressView", "setWaveData: ");
        // An empty array leaves the previous waveform and bars in place.
        if(waveData.length == 0){ // waveData 为空时无法归一化，直接返回
            return;
        }
        this.waveData = waveData;
        this.normalizedData = normalize(waveData);
        topBars.clear();
        bottomBars.clear();
        //normalizedData: 0~1
        //上半部分乘以H * value 现在y坐标反向要转入H-H* value;底部部分乘以H * value
        int dataLength = waveData.length;
        float left = 0;
        // Pixel sizes come from the dp constants; e.g. if width converts to 4 and gap to 3,
        // totalDistance below is 4*115 + 3*114 = 802.
        int barPxWidth = DisplayUtil.dipToPx(getContext(), barWidth);
        int barPxGap = DisplayUtil.dipToPx(getContext(), barGap);
        int barPxMax = DisplayUtil.dipToPx(getContext(), maxBarHeight);
        int barPxOffset = DisplayUtil.dipToPx(getContext(), barOffset);

        for (int i = 0; i < barCount; i++) {
            double value = 0;
            // 数据经过均匀的等距采样来达到压缩或者扩大
            // case: barCount 大于或者小于 waveData.length
            // 如果length = 100, barCount = 115, 等距采样间隔lengthOfW / barCount = 0.87
            int index = i * dataLength / barCount;
            if (index < 0) {
                index = 0;
            } else if (index >= dataLength) {
                index = dataLength - 1;
            }
            value = normalizedData[index];

            //画上半波形
            double valueHeight = value * barPxMax;
            // Top bars grow up from the baseline at barPxMax, so a value of 1 reaches y 0 and a
            // value of 0 gives an empty bar.
            double valueY = barPxMax - valueHeight;
            RectF topRect = new RectF(left, (float) valueY, left + barPxWidth, barPxMax);

            //画下半波形，高度和上半部分相同
            int top = barPxMax + barPxOffset;
            // The bottom bar mirrors the top one downward, starting barPxOffset below the
            // baseline.
            RectF bottomRect = new RectF(left, top, left + barPxWidth, (float) (top + valueHeight));

            left = left + barPxWidth + barPxGap;

            topBars.add(topRect);
            bottomBars.add(bottomRect);
        }
        //默认在开始出显示第一个bar左侧点，所以总的位置要减一个gap
        totalDistance = barPxWidth * barCount + barPxGap * (barCount - 1);
        int startColor = Color.rgb(107, 42, 190);
        int endColor = Color.rgb(253, 0, 123);
        // The vertical gradient runs from the start color at the baseline to the end color at the
        // top, so taller played bars show more of the end color.
        LinearGradient playedShader = new LinearGradient(0f, barPxMax, 0f, 0f, startColor, endColor, Shader.TileMode.CLAMP);
        playedPaint.setShader(playedShader);
        // Progress set before the data arrived becomes a pixel offset now that totalDistance is
        // known.
        updateCurrentDistance();
        postInvalidate();
    }

    private double[] normalize(double[] waveData) {
        double[] normalizedData = new double[waveData.length];
        // Each sample is divided by the largest one, so the largest becomes 1 and other
        // non-negative samples fall between 0 and 1.
        double max = 0;
        for (double b: waveData) {
            max = Math.max(max, b);
        }
        for (int i = 0; i < waveData.length; i++) {
            double b = waveData[i];
            normalizedData[i] = b / max;
        }
        return normalizedData;
    }

    public void reset() {
        normalizedData = null;
        waveData = null;
        topBars.clear();
        bottomBars.clear();
        currentDistance = 0;
        totalDistance = 0;
        tappingDistance = 0;
        // The listener is dropped too, so callers must register again after a reset; duration and
        // mixId keep their values.
        listener = null;
        progress = 0;
        tapStartProgress = 0;
    }

    private void updateCurrentDistance() {
        // e.g. totalDistance 802 and progress 0.5 give currentDistance 401; the cast truncates any
        // fraction.
        currentDistance = (int) (totalDistance * progress);
        DebugLog.log("WaveProgressView","totalDistance = "+totalDistance+" ;currentDistance = "+currentDistance);
    }

    public void setProgress(double progress) {
        DebugLog.log("WaveProgressView", "setProgress: " + progress);
        // Values outside 0 to 1 are ignored without notifying the listener.
        if (progress < 0 || progress > 1) {
            return;
        }
        this.progress = progress;
        updateCurrentDistance();
        invalidate();
        // Every accepted call notifies the listener, including the commit made at the end of a
        // drag.
        if (listener != null) {
            listener.onProgressChanged(progress, duration);
        }
    }

    /** A finger holds the waveform: from touch down until 300 ms after it lifts. */
    public boolean isDragging() {
        return isTapping;
    }

    public WaveProgressListener getWaveProgressListener() {
        return listener;
    }

    public void setWaveProgressListener(WaveProgressListener listener) {
        this.listener = listener;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (topBars == null || topBars.isEmpty()) return;
        if (bottomBars == null || bottomBars.isEmpty()) return;
        //  O-O-|--O-O-  左右两个O表示滚动区域的边缘；当前手指滑动到O的时候，一般是整个进度条的开头或者结束处，也就是进度条为0或者1的时候
        canvas.save();
        // During a drag the drawing follows the finger's offset; otherwise it follows the
        // committed progress.
        int distance = isTapping ? tappingDistance : currentDistance;
        int size = Math.min(topBars.size(), bottomBars.size());
        // Shifts the row so the offset lands at the view's horizontal center; e.g. width 1080 and
        // distance 401 translate by 139, putting the boundary at x 540.
        canvas.translate(getWidth() / 2 - distance, 0);   // 滑动view中波形条到视图中心进行绘制
        for (int i = 0; i < size; i++) {
            float start = topBars.get(i).left;
            float end = topBars.get(i).right;
            // Bars wholly left of the offset are played and bars wholly right are unplayed; a bar
            // that touches or spans the offset is split there into both paints.
            if (start < distance && end < distance) {
                canvas.drawRect(topBars.get(i), playedPaint);
                canvas.drawRect(bottomBars.get(i), playedBottomPaint);
            } else if (start > distance && end > distance) {
                canvas.drawRect(topBars.get(i), unplayedPaint);
                canvas.drawRect(bottomBars.get(i), unplayedBottomPaint);
            } else {
                RectF topRect = topBars.get(i);
                RectF bottomRect = bottomBars.get(i);
                canvas.drawRect(topRect.left, topRect.top, distance, topRect.bottom, playedPaint);
                canvas.drawRect(distance, topRect.top, topRect.right, topRect.bottom, unplayedPaint);
                canvas.drawRect(bottomRect.left, bottomRect.top, distance, bottomRect.bottom, playedBottomPaint);
                canvas.drawRect(distance, bottomRect.top, bottomRect.right, bottomRect.bottom, unplayedBottomPaint);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch asks the parent not to intercept, so a scrolling container cannot take over
        // a drag on the waveform.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int eventX =  (int) ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touch down starts the drag from the committed offset.
                isTapping = true;
                tapStartProgress = progress;
                tappingDistance = currentDistance;
                DebugLog.log("WaveProgressView", "tap down tappingDistance : " +tappingDistance+" currentDistance : "+currentDistance);
                if (listener != null) {
                    listener.onTapDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onTapMove();
                }
                // lastTouchX comes from the previous event, so the first move is measured from the
                // down position. Moving the finger right lowers the offset and pulls earlier audio
                // toward the center: e.g. offset 401 and a 50 px move left give 451, reported as
                // 451/802, about 0.56.
                int move = eventX - lastTouchX;
                tappingDistance -= move;
                if (tappingDistance < 0) {
                    tappingDistance  = 0;
                }
                if(tappingDistance > totalDistance)
                {
                    tappingDistance = totalDistance;
                }
                DebugLog.log("WaveProgressView", "tap move tappingDistance : " +tappingDistance+" currentDistance : "+currentDistance);
                if (listener != null) {
                    listener.onProgressChanging((double) tappingDistance / totalDistance, duration);
                }
                hasChanged = tappingDistance != currentDistance;
                invalidate();
                break;
            // isTapping stays set for 300 ms, so onDraw keeps drawing the drag offset until the
            // commit below has taken effect.
            case MotionEvent.ACTION_UP:
                // 延迟300ms后结束拖动状态
                postDelayed(this::clearTapping, 300);
                if (hasChanged) {
                    // Committing through setProgress updates currentDistance and fires
                    // onProgressChanged before onSeekFinished.
                    setProgress((double) tappingDistance / totalDistance);
                    if (listener != null) {
                        listener.onSeekFinished((double) tappingDistance / totalDistance, duration);
                    }
                    hasChanged = false;
                }
                if (listener != null) {
                    listener.onTapUp();
                }
                break;
        }
        lastTouchX = eventX;
        // Returning true claims the whole gesture, so this view keeps receiving the following move
        // and up events.
        return true;
    }


    private void clearTapping() {
        isTapping = false;
    }

    /**
     * 波形进度拖动回调
     */
    public interface WaveProgressListener {
        void onProgressChanged(double newProgress, long duration);
        void onProgressChanging(double newProgress, long duration);
        void onSeekFinished(double newProgress, long duration);
        void onTapDown();
        void onTapMove();
        void onTapUp();
    }
}
