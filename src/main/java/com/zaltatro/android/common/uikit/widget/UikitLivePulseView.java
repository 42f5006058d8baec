/*
 * Draws a three-bar pulse that steps through eight precomputed poses. The constructor builds every
 * bar rectangle up front from frameOffsets and frameSizes via buildFrame, and each onDraw takes
 * the next pose from getRectV, so the animation moves on once per redraw. Redraws are driven by
 * messages on a channel from MvPageLoader, which start() posts and handleMessage posts again every
 * 200 ms. enableReset freezes the bars in the rest pose, and a colour of 0 means the skin colour
 * is used.
 */
package com.zaltatro.android.common.uikit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.audioidentify.helper.MvPageLoader;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class UikitLivePulseView extends View implements MvPageLoader.Callback, SkinAware {
    /**
     * Left edge of each bar, one bar width plus one gap apart; every rectangle spans from here to
     * spacing pixels to the right.
     */
    float[] startX;
    private RectF barRect;
    private int spacing;
    private int barWidth;
    private int pulseHeight;
    private int cornerRadius;
    private int color;
    private Paint paint;
    ArrayList<float[][]> frames;

    private int channelId;

    float[] barHeights;
    /**
     * Tops of the rest-pose bars, which centre each bar in resetHeightMax; for example, with
     * pulseHeight 30 px the unit is 3.75 and the tops are 7.5, 0 and 7.5.
     */
    float[] barOffsets;
    float[][] baseRects;
    private final int frameCount;
    private boolean resetEnabled;
    private float unitSize;
    private float resetHeight;
    private float resetHeightMax;
    private float halfUnit;
    /**
     * Index of the last pose drawn; getRectV increments it before reading, so the first draw shows
     * pose 1.
     */
    private int frameIndex;
    /**
     * Tops for each pose. They shift by half a unit per step while heights change by a whole unit,
     * which keeps every bar centred at pulseHeight / 2.
     */
    float[][] frameOffsets;
    /**
     * Over the cycle the outer bars grow from 4 to 8 units and back, while the middle bar shrinks
     * from 8 to 4 and back, so they move in opposite phase.
     */
    float[][] frameSizes;

    public UikitLivePulseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UikitLivePulseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.spacing = 3;
        this.barWidth = DisplayUtils.dp2px(2.0F);
        this.pulseHeight = DisplayUtils.dp2px(10.0F);
        this.frameCount = 8;
        this.unitSize = (float) pulseHeight * 1.0F / (float) frameCount;
        this.resetHeight = this.unitSize * 4;
        this.resetHeightMax = 2 * this.resetHeight;
        this.frameIndex = 0;
        this.cornerRadius = DisplayUtils.dp2px(1.0F);
        this.barRect = new RectF();
        this.color = 0;
        this.startX = new float[]{0, barWidth + spacing, 2 * (barWidth + spacing)};

        this.barHeights = new float[]{resetHeight, resetHeightMax, resetHeight};

        this.barOffsets = new float[]{
                (resetHeightMax - barHeights[0]) / 2,
                (resetHeightMax - barHeights[1]) / 2,
                (resetHeightMax - barHeights[2]) / 2
        };

        this.baseRects = new float[][]{
                {startX[0], barOffsets[0], startX[0] + spacing, barOffsets[0] + barHeights[0]},
                {startX[1], barOffsets[1], startX[1] + spacing, barOffsets[1] + barHeights[1]},
                {startX[2], barOffsets[2], startX[2] + spacing, barOffsets[2] + barHeights[2]}
        };
        this.halfUnit = unitSize / 2.0f;

        this.frameOffsets = new float[frameCount][];
        frameOffsets[0] = new float[]{
                barOffsets[0] - halfUnit * 0,
                barOffsets[1] + halfUnit * 0,
                barOffsets[2] - halfUnit * 0
        };
        frameOffsets[1] = new float[]{
                barOffsets[0] - halfUnit * 1,
                barOffsets[1] + halfUnit * 1,
                barOffsets[2] - halfUnit * 1
        };
        frameOffsets[2] = new float[]{
                barOffsets[0] - halfUnit * 2,
                barOffsets[1] + halfUnit * 2,
                barOffsets[2] - halfUnit * 2
        };
        frameOffsets[3] = new float[]{
                barOffsets[0] - halfUnit * 3,
                barOffsets[1] + halfUnit * 3,
                barOffsets[2] - halfUnit * 3
        };
        // This is the turning point of the cycle: with pulseHeight 30 px (halfUnit 1.875) the
        // outer tops are 7.5 - 7.5 = 0 and the middle top is 0 + 7.5 = 7.5.
        frameOffsets[4] = new float[]{
                barOffsets[0] - halfUnit * 4,
                barOffsets[1] + halfUnit * 4,
                barOffsets[2] - halfUnit * 4
        };
        // Poses 5 to 7 mirror poses 3 to 1, so wrapping from 7 back to 0 continues smoothly.
        frameOffsets[5] = new float[]{
                barOffsets[0] - halfUnit * 3,
                barOffsets[1] + halfUnit * 3,
                barOffsets[2] - halfUnit * 3
        };
        frameOffsets[6] = new float[]{
                barOffsets[0] - halfUnit * 2,
                barOffsets[1] + halfUnit * 2,
                barOffsets[2] - halfUnit * 2
        };
        frameOffsets[7] = new float[]{
                barOffsets[0] - halfUnit * 1,
                barOffsets[1] + halfUnit * 1,
                barOffsets[2] - halfUnit * 1
        };

        this.frameSizes = new float[][]{
                {unitSize * 4, unitSize * 8, unitSize * 4},
                {unitSize * 5, unitSize * 7, unitSize * 5},
                {unitSize * 6, unitSize * 6, unitSize * 6},
                {unitSize * 7, unitSize * 5, unitSize * 7},
                {unitSize * 8, unitSize * 4, unitSize * 8},
                {unitSize * 7, unitSize * 5, unitSize * 7},
                {unitSize * 6, unitSize * 6, unitSize * 6},
                {unitSize * 5, unitSize * 7, unitSize * 5}
        };

        // This must come after startX, frameOffsets and frameSizes, which buildFrame reads; poses
        // are added in order so that list index equals pose index.
        this.frames = new ArrayList<float[][]>() {{
            add(buildFrame(0));
            add(buildFrame(1));
            add(buildFrame(2));
            add(buildFrame(3));
            add(buildFrame(4));
            add(buildFrame(5));
            add(buildFrame(6));
            add(buildFrame(7));
        }};

        this.resetEnabled = false;

        initPaint();

        // Each instance gets its own channel id: the message what value that handleMessage accepts
        // and that start and stop post and cancel.
        channelId = MvPageLoader.getInstance().obtainChannelId();
        initResetStatus2();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // A colour of 0 means no explicit colour, so the skin's COMMON_WIDGET colour applies;
        // updateSkin and setColor repeat this rule.
        paint.setColor((color == 0) ? SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET) : color);
        paint.setStyle(Paint.Style.FILL);
    }

    private void initResetStatus2(){
        float resetH = unitSize * 4;
        float resetHMAX = 2 * resetH;
        if (DebugLog.isDebug) {
            DebugLog.log("zwk_list", "initResetStatus() mPulseViewHeight: " + pulseHeight +
                    ", resetH: " + resetH + ", resetHMAX: " + resetHMAX);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is fixed whatever the parent offers: two bar widths, three gaps and half a dp
        // wide, and pulseHeight tall; only the parent's measure modes are kept.
        int width = barWidth * 2 + spacing * 3 + DisplayUtils.dp2px(0.5F);
        width = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.getMode(widthMeasureSpec));
        int height = View.MeasureSpec.makeMeasureSpec(pulseHeight, View.MeasureSpec.getMode(heightMeasureSpec));
        super.onMeasure(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This is called once per draw, so any redraw, including one from setColor or updateSkin,
        // moves to the next pose.
        float[][] rectv = this.getRectV();
        for (int idx = 0; idx < 3; idx++) {
            float[] mBarRectBase = rectv[idx];

            barRect.set(mBarRectBase[0], mBarRectBase[1], mBarRectBase[2], mBarRectBase[3]);
            if (DebugLog.isDebug) {
                DebugLog.log("zwk_list", "onDraw() " + hashCode()
                        + ", resetEnable: " + this.resetEnabled
                        + ", i: " + idx
                        + ", mPulseViewHeight: " + pulseHeight
                        + ", rectv: "
                        + Arrays.toString(mBarRectBase));
            }
            canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);
        }
    }

    /**
     * Returns the rest pose untouched, or else advances frameIndex, wrapping from 7 to 0, and
     * returns that pose.
     */
    private float[][] getRectV() {
        if (resetEnabled) {
            return baseRects;
        } else {
            frameIndex++;
            if (frameIndex >= 8) {
                frameIndex = 0;
            }

            DebugLog.log("zwk_list", "getRectV() timeIntalnal: " + frameIndex);
            return frames.get(frameIndex);
        }
    }

    /**
     * Each bar's rectangle is [left, top, right, bottom], where the bottom is the pose's top plus
     * its height.
     */
    private float[][] buildFrame(int index) {
        float[][] rectv = new float[3][];

        // 构建 position1 的矩形参数
        rectv[0] = new float[] {
                startX[0], frameOffsets[index][0], startX[0] + spacing, frameOffsets[index][0] + frameSizes[index][0]
        };
        rectv[1] = new float[] {
                startX[1], frameOffsets[index][1], startX[1] + spacing, frameOffsets[index][1] + frameSizes[index][1]
        };
        rectv[2] = new float[] {
                startX[2], frameOffsets[index][2], startX[2] + spacing, frameOffsets[index][2] + frameSizes[index][2]
        };

        return rectv;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (DebugLog.isDebug) {
            DebugLog.log("zwk_list", "onDetachedFromWindow");
        }
    }

    /**
     * Cancels any pending tick, leaves the rest pose, posts an immediate message and registers for
     * it, which starts the handleMessage loop.
     */
    public void start() {
        this.stop();
        setResetEnable(false);

        MvPageLoader.getInstance().removeMessages(channelId);
        MvPageLoader.getInstance().sendMessage(channelId);
        MvPageLoader.getInstance().register(channelId, this);
    }

    /**
     * Cancelling pending messages ends the 200 ms loop; the registration stays, and the current
     * pose remains until the next redraw.
     */
    public void stop() {
        MvPageLoader.getInstance().removeMessages(channelId);
    }

    private void setResetEnable(boolean enable) {
        resetEnabled = enable;
    }

    /**
     * Only switches drawing to the rest pose, which has the same rectangles as frame 0; it neither
     * redraws nor stops the loop, so callers invalidate or stop separately.
     */
    public void enableReset() {
        setResetEnable(true);
    }

    @Override
    public void updateSkin() {
        paint.setColor((color == 0) ? SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET) : color);
        invalidate();
    }

    /**
     * For this channel it redraws, then schedules the next message in 200 ms, giving about five
     * poses a second until stop() removes the pending one.
     */
    @Override
    public void handleMessage(Message message) {
        if (message.what == channelId) {
            if (DebugLog.isDebug) {
                DebugLog.log("zwk_list", "START_RUN_CHANNGE_MODE :" + channelId);
            }
            invalidate();
            MvPageLoader.getInstance().sendMessageDelayed(channelId, 200L);
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor((this.color == 0) ? SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET) : this.color);
        invalidate();
    }
}
