/*
 * Draws three rounded vertical bars whose heights drift at random, driven by frame messages from
 * MvPageLoader. start registers this view as the listener for its own message id and posts the
 * first message. Each handleMessage invalidates and reposts itself 16 ms later, and each onDraw
 * moves every bar one step toward a random target height. stop and detaching cancel the pending
 * message, and attaching again resumes only if start was called after the last stop. Bar color
 * follows the skin unless setColor gave a non-zero override.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.audioidentify.helper.MvPageLoader;
import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Random;

public class LivePulseView extends View implements MvPageLoader.MessageListener, SkinAware {

    private int pulseHeight = DisplayUtils.dpToPx(10f);
    private int resetHeight;
    private int resetHeightMax;
    private int pulseWidth;
    private int pulsePadding;
    private int cornerRadius = DisplayUtils.dpToPx(1f);
    /**
     * Id from MvPageLoader used to post, cancel and recognize this view's frame messages.
     */
    private int pulseMessageId;

    /**
     * Per-bar current and target heights in pixels; each starts at a random value below
     * randomRange.
     */
    private float[] currentOffsets = new float[3];
    private float[] targetOffsets = new float[3];
    /**
     * Lower bound for new targets, set to the bar width in the constructor.
     */
    private int minOffset;
    private RectF barRect = new RectF();
    private final int randomRange = DisplayUtils.dpToPx(11f);
    /**
     * Heights move 0.7px per frame, about 44px per second at one frame every 16 ms.
     */
    private final float moveStep = 0.7f;
    private Paint paint;
    /**
     * Zero means no override, and paint then uses the skin's COMMON_WIDGET color.
     */
    private int color = 0;
    private boolean resetEnable = false;
    /**
     * Records whether start is in effect, so onAttachedToWindow can resume the loop.
     */
    private boolean pulseRunning = false;


    public LivePulseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        pulseMessageId = MvPageLoader.getInstance().generateMessageId();
        // Attribute defaults are a 2dp bar width, 10dp height and 2.5dp gap.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LivePulseView);
        pulseWidth = a.getDimensionPixelSize(R.styleable.LivePulseView_pulse_width, DisplayUtils.dpToPx(2f));
        pulseHeight = a.getDimensionPixelOffset(R.styleable.LivePulseView_pulse_height, DisplayUtils.dpToPx(10f));
        pulsePadding = a.getDimensionPixelSize(R.styleable.LivePulseView_pulse_padding, DisplayUtils.dpToPx(2.5f));
        minOffset = pulseWidth;
        a.recycle();
        initResetHeights();
    }


    public LivePulseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Heights used in reset mode: half and full pulse height, for example 10px and 20px for a 20px
     * view.
     */
    private void initResetHeights() {
        resetHeight = pulseHeight / 2;
        resetHeightMax = pulseHeight;
        if (DebugLog.isDebug) {
            DebugLog.debug("pulse_list", "initResetStatus() mPulseViewHeight: " + pulseHeight + ", resetH: " + resetHeight + ", resetHMAX: " + resetHeightMax);
        }
    }


    /**
     * Also seeds the random heights, so the bars start at different positions.
     */
    private void initPaint() {
        for (int i = 0; i < currentOffsets.length; i++) {
            Random random = new Random();
            currentOffsets[i] = random.nextInt(randomRange);
            targetOffsets[i] = random.nextInt(randomRange);
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color == 0 ? SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET) : color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int len = DisplayUtils.dpToPx(0.5f);
        // Width is three bars plus two gaps plus 0.5dp; with the defaults that is 3 x 2 + 2 x 2.5
        // + 0.5 = 11.5dp. The parent's mode is kept, so View.onMeasure returns this size under
        // EXACTLY and AT_MOST.
        int w = MeasureSpec.makeMeasureSpec((pulseWidth * 3 + pulsePadding * 2 + len), MeasureSpec.getMode(widthMeasureSpec));
        int h = MeasureSpec.makeMeasureSpec(pulseHeight, MeasureSpec.getMode(heightMeasureSpec));
        super.onMeasure(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < 3; i++) {

            // nextOffset changes state, so every draw advances the animation, whether it came from
            // the message loop or from any other invalidate.
            float currentHeight = nextOffset(i);
            float xAxis = barX(i);
            // Centers each bar vertically: pulseHeight 30 and bar height 20 give top 5 and bottom
            // 25.
            float offset = (pulseHeight - currentHeight) / 2;
            barRect.set(xAxis, offset, xAxis + pulseWidth, offset + currentHeight);
            canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pulseRunning) {
            // The old message is removed before sending, so re-attaching does not queue a second
            // frame message.
            MvPageLoader.getInstance().removeMessage(pulseMessageId);
            MvPageLoader.getInstance().sendMessage(pulseMessageId);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop while off screen without clearing pulseRunning, so attaching again
        // resumes it.
        MvPageLoader.getInstance().removeMessage(pulseMessageId);
        if (DebugLog.isDebug) {
            DebugLog.debug("pulse_list", "onDetachedFromWindow");
        }
    }

    public void start() {
        // Clears any pending message, then restarts with the random animation instead of the reset
        // heights.
        stop();
        pulseRunning = true;
        setResetEnable(false);
        MvPageLoader.getInstance().removeMessage(pulseMessageId);
        MvPageLoader.getInstance().sendMessage(pulseMessageId);
        MvPageLoader.getInstance().registerListener(pulseMessageId, this);
    }

    public void stop() {
        pulseRunning = false;
        MvPageLoader.getInstance().removeMessage(pulseMessageId);
    }

    private void setResetEnable(boolean enable) {
        resetEnable = enable;
    }

    /**
     * In reset mode, odd positions (only the middle bar) get full height and the others half.
     * Otherwise a new target in [minOffset, randomRange) is picked once the bar is within one step
     * of its target, and the bar then steps 0.7px toward it. Example: current 5.0 and target 5.5
     * differ by 0.5, so a new target such as 9 is picked and current becomes 5.7.
     */
    private float nextOffset(int pos) {
        if (resetEnable) {
            return pos % 2 == 1 ? resetHeightMax : resetHeight;
        } else {
            Random random = new Random();
            if (Math.abs(targetOffsets[pos] - currentOffsets[pos]) <= moveStep) {
                targetOffsets[pos] = random.nextInt(randomRange - minOffset) + minOffset;
            }
            if (targetOffsets[pos] <= currentOffsets[pos]) {
                currentOffsets[pos] -= moveStep;
            } else {
                currentOffsets[pos] += moveStep;
            }
            return currentOffsets[pos];
        }
    }

    /**
     * Bar i starts at i times (width + gap); with width 2 and gap 3 the bars begin at 0, 5 and 10.
     */
    private float barX(int pos) {
        return pulsePadding * pos + pulseWidth * pos;
    }

    @Override
    public void updateSkin() {
        // A non-zero override color is kept across skin changes.
        paint.setColor(color == 0 ? SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET) : color);
        invalidate();
    }

    @Override
    public void handleMessage(Message msg) {
        // Only this view's own id drives the loop; each repost keeps it running until stop or
        // detach removes the message.
        if (msg.what == pulseMessageId) {
            if (DebugLog.isDebug) {
                DebugLog.debug("pulse_list", "START_RUN_CHANNGE_MODE :" + pulseMessageId);
            }
            invalidate();
            MvPageLoader.getInstance().sendMessageDelayed(pulseMessageId, 16L);
        }
    }

    public int getColor() {
        return color;
    }

    /**
     * Passing 0 returns the bars to the skin color.
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color == 0 ? SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET) : color);
        invalidate();
    }
}
