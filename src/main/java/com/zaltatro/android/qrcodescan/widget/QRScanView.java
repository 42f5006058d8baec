/*
 * Draws a scanner overlay: a translucent dark mask with a clear window, a frame bitmap at the
 * window's corner, and a scan line that moves down through the window and back every 3 seconds.
 * The window is 250 dp square, centred horizontally, with its top 170 dp from the top of the view.
 * onLayout builds the mask and starts the animator once the view has a size. The getCrop methods
 * convert the window into camera-image pixels once setImageSize has supplied the image size.
 */
package com.zaltatro.android.qrcodescan.widget;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DrawableUtils;

public class QRScanView extends View {
    /**
     * Given in dp and converted to pixels once in init, as is scanLineOffset.
     */
    private int boxWidth = 250;
    private int boxHeight = 250;
    /**
     * Also the window's top edge, so the scan line starts at the top of the window.
     */
    private int scanLineOffset = 170;// 扫描线的初始位置
    private Bitmap scanLineBitmap;
    private Bitmap maskBitmap;
    private Bitmap frameBitmap;
    private Paint borderPaint = new Paint();
    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CornerPathEffect cornerEffect;

    private int viewWidth, viewHeight;
    private int boxX, boxY;
    private int scanLineY;
    /**
     * Camera image size from setImageSize; stays 0 until then, which makes every crop value 0.
     */
    private int imageWidth, imageHeight;

    private boolean animating = false;
    private ValueAnimator scanAnimator;

    public QRScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QRScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        cornerEffect = new CornerPathEffect(DisplayUtil.dp2px(getContext(), 5));
        scanLineOffset = DisplayUtil.dp2px(getContext(), scanLineOffset);
        scanLineY = scanLineOffset;

        boxWidth = DisplayUtil.dp2px(getContext(), boxWidth);
        boxHeight = DisplayUtil.dp2px(getContext(), boxHeight);

        borderPaint.setColor(Color.WHITE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        maskPaint.setColor(0x7f000000);

        borderPaint.setPathEffect(cornerEffect);

        scanLineBitmap = DrawableUtils.decodeBitmap(getContext(), R.drawable.fb3);
        frameBitmap = DrawableUtils.decodeBitmap(getContext(), R.drawable.fb0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getWidth() > 0 && getHeight() > 0 &&
                (getWidth() != viewWidth || getHeight() != viewHeight)) {
            viewWidth = getWidth();
            viewHeight = getHeight();

            // E.g. a 1080 px wide view with a 750 px box gives boxX 165.
            boxX = (viewWidth - boxWidth) / 2;
            boxY = scanLineOffset;
            scanLineY = scanLineOffset;

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setColor(0x70000000);
            paint.setPathEffect(cornerEffect);

            // The mask is rendered into a bitmap once per size change, so onDraw only copies it.
            // The whole view is filled with translucent black without the path effect, then CLEAR
            // mode erases the window so the preview shows through undimmed.
            maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cacheCanvas = new Canvas(maskBitmap);
            paint.setPathEffect(null);
            cacheCanvas.drawRect(new RectF(0, 0, getWidth(), getHeight()), paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setPathEffect(cornerEffect);
            cacheCanvas.drawRect(new RectF(boxX, boxY, boxX + boxWidth, boxY + boxHeight), paint);

            startAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(maskBitmap, 0, 0, null);
        canvas.drawBitmap(frameBitmap, boxX, boxY, null);
        canvas.drawBitmap(scanLineBitmap, boxX, scanLineY, null);
    }

    private void startAnimation() {
        if (animating) return;
        animating = true;

        scanAnimator = ValueAnimator.ofInt(0, boxHeight, 0);
        scanAnimator.setDuration(3000);
        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int y = (int) animation.getAnimatedValue();
                // Offsetting by the window top keeps the line inside the window.
                scanLineY = scanLineOffset + y;
                postInvalidate();
            }
        });
        scanAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewWidth > 0 && viewHeight > 0) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
        animating = false;
    }

    /**
     * Scales the window from view pixels to image pixels by the image-to-view ratio, e.g. image
     * width 1920, view 1080 and box 750 give 1920×750/1080 = 1333 after integer division. Returns
     * 0 before the first layout to avoid dividing by zero.
     */
    public int getCropWidth() {
        if (viewWidth <= 0) return 0;
        return imageWidth * boxWidth / viewWidth;
    }

    public int getCropHeight() {
        if (viewHeight <= 0) return 0;
        return imageHeight * boxHeight / viewHeight;
    }

    public int getCropX() {
        if (viewWidth <= 0) return 0;
        return imageWidth * boxX / viewWidth;
    }

    /**
     * Applies the same scaling to the window's top edge; the X, width and height getters follow
     * the same rule.
     */
    public int getCropY() {
        if (viewHeight <= 0) return 0;
        return imageHeight * boxY / viewHeight;
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }
}
