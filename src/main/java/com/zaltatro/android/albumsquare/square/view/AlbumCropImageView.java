/*
 * Shows one drawable that the user drags and pinch-zooms behind a fixed, centred crop frame, then
 * cuts the framed part out as a bitmap or describes it as a crop config. setDrawable and
 * setCropSize set needsLayout, and the next onDraw runs layoutImage. layoutImage fits the image,
 * places the frame and pushes cropRect into the drawable's bounds. onTouchEvent moves or scales
 * cropRect; on release it enlarges the image if it no longer covers the frame, then slides its
 * edges flush through chained ValueAnimators. getCropImage draws the drawable at its current
 * bounds, so it relies on at least one prior draw.
 */
package com.zaltatro.android.albumsquare.square.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.zaltatro.android.albumsquare.square.entity.AlbumImageCropConfig;
import com.zaltatro.common.utils.DisplayUtil;

import java.text.DecimalFormat;

/**
 * 图片剪辑view
 * <p/>
 */
public class AlbumCropImageView extends View {
    /**
     * Image being cropped; null until setDrawable, and onDraw draws nothing while it is null.
     */
    protected Drawable drawable;
    /**
     * Drawn on top of everything, with imageRect as its bounds.
     */
    protected HashIconDrawable cropOverlay;
    /**
     * Last single-finger position; each drag move offsets by the change since this point and then
     * overwrites it.
     */
    private float downX = 0;
    private float downY = 0;

    /**
     * Both finger positions from the previous pinch event; each pinch move compares against them
     * and then stores the new ones.
     */
    private float pointer0X = 0;
    private float pointer0Y = 0;
    private float pointer1X = 0;
    private float pointer1Y = 0;
    /**
     * Touch modes: a second finger moves dragState to pinchStartState, the next multi-finger event
     * moves it to pinchState, and any single-finger event returns it to dragState.
     */
    private final int dragState = 1;
    private final int pinchStartState = 2;
    private final int pinchState = 3;
    private int touchState = dragState;

    /**
     * Default crop size, in the units later passed to DisplayUtil.dip2px, used until setDrawable
     * or setCropSize replaces it.
     */
    private final int initialWidth = 300;
    private final int initialHeight = 300;
    private int cropWidth = initialWidth;
    private int cropHeight = initialHeight;
    /**
     * Drawable width over height; every resize derives height from width by it, so the image keeps
     * its proportions.
     */
    protected float aspectRatio = 0;
    /*
     * Limits for pinch scaling
     * */
    protected final float maxScale = 10;
    /**
     * Pinch floor relative to viewRect: a ratio at or below it snaps the width to 0.6 times
     * viewRect's width.
     */
    protected float minScale = .6f;

    /*
     * Image bounds at its initial fitted size
     * */
    protected Rect viewRect = new Rect();

    protected Context context;
    /**
     * When set, layoutImage starts cropRect at this rect instead of the fitted-and-scaled default.
     */
    public Rect recoverRect;
    /*
     * Current bounds of the drawn image, moved and scaled by touch
     * */
    protected Rect cropRect = new Rect();

    /*
     * Crop frame; the area outside it stays shadowed
     * */
    protected Rect imageRect = new Rect();
    /**
     * True until layoutImage has placed viewRect, cropRect and imageRect for the current drawable
     * and crop size.
     */
    protected boolean needsLayout = true;
    /**
     * Slide distances chosen by animateToBounds, which only assigns them where a gap exists, so
     * ACTION_UP zeroes them before either release path.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    // 用该比例值锁定剪辑宽高
    public float allRatio = 0;
    public AlbumCropImageView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public AlbumCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context c) {
        context = c;

        // onDraw clips with Region.Op.DIFFERENCE, which hardware-accelerated canvases on older
        // Android releases do not support, so the view renders in software; a failure here is only
        // logged.
        try {
            if (Build.VERSION.SDK_INT >= 11)
                // 关闭硬件加速
                setLayerType(LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        cropOverlay = new HashIconDrawable(c);

    }
    /**
     * Clamps the locked width-to-height ratio into [0.75, 2]: 0.5 becomes 0.75, 3 becomes 2, and
     * 1.2 stays. Zero or negative input also yields 0.75, so after any call setDrawable always
     * locks the height. It does not trigger a relayout by itself.
     */
    public void setAllRatio(float allRatio){
        if(allRatio<=0.75f){
            this.allRatio = 0.75f;
        }else if(allRatio>=2){
            this.allRatio = 2f;
        }else{
            this.allRatio = allRatio;
        }

    }
    public void setRecoverRect(Rect rect) {
        this.recoverRect = rect;
    }

    /**
     * Width is the screen width run through DisplayUtil.px2dip minus 36. Height follows the
     * image's proportions held within 0.75 to 2: a width of 324 gives 216 for a 1.5 image, 432 for
     * a 0.5 image and 162 for a 3.0 image.
     */
    public void setDrawable(Drawable d) {
        drawable = d;
        needsLayout = true;
        aspectRatio = (float)drawable.getIntrinsicWidth()/(float)drawable.getIntrinsicHeight();
        int width = DisplayUtil.px2dip(getContext(), DisplayUtil.getScreenWidth(getContext()))-24-12;
        cropWidth = width;
        DecimalFormat df = new DecimalFormat("0.00");
        if(aspectRatio==1){
            cropHeight = cropWidth ;
        }else{
            if(aspectRatio<=0.75f){
                cropHeight = (int) (cropWidth /0.75f);
            }else if(aspectRatio>=2){
                cropHeight = cropWidth/2 ;
            }else{
                cropHeight = (int) (cropWidth/aspectRatio);
            }
        }
        // A locked ratio wins over the image's own, e.g. allRatio 1.5 with width 324 gives height
        // 216.
        if(allRatio>0){
            cropHeight = (int) (cropWidth/allRatio);
        }
        invalidate();
    }

    /**
     * Sizes are in the units layoutImage passes to dip2px; the frame is rebuilt on the next draw.
     */
    public void setCropSize(int width, int height) {
        cropWidth = width;
        cropHeight = height;
        needsLayout = true;
        invalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pointer count sets the mode before the action is handled, so the first two-finger event
        // only records both fingers and scaling starts on the event after.
        if (event.getPointerCount() > 1) {
            switch (touchState) {
                case dragState:
                    touchState = pinchStartState;
                    pointer0X = event.getX(0);
                    pointer0Y = event.getY(0);
                    pointer1X = event.getX(1);
                    pointer1Y = event.getY(1);
                    break;
                case pinchStartState:
                    touchState = pinchState;
                    break;
                default:
            }
        } else {
            // Leaving a pinch restarts the drag from the remaining finger, so the image does not
            // jump by the distance to the old drag point.
            if (touchState == pinchStartState
                    || touchState == pinchState) {
                pointer0X = 0;
                pointer0Y = 0;
                pointer1X = 0;
                pointer1Y = 0;
                downX = event.getX();
                downY = event.getY();
            }
            touchState = dragState;
        }
        float diffWidth0 = 0;
        float diffHeight0 = 0;
        float diffWidth1 = 0;
        float diffHeight1 = 0;
        float distance0 = 0;
        float distance1 = 0;
        int x1, y1;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            // On release, pull a far-off image back into reach, then either enlarge it to cover
            // the frame or slide it flush.
            case MotionEvent.ACTION_UP:
                clampCropRect();
                offsetX = 0;
                offsetY = 0;
                // A ratio below 1 means the image is smaller than the frame in that direction.
                float hRatio = (float) cropRect.height() / imageRect.height();
                float wRatio = (float) cropRect.width() / imageRect.width();
                if (hRatio < 1 || wRatio < 1) {
                    // Scale so the image matches the frame across the image's shorter side, then
                    // rebuild it around the same centre. E.g. cropRect 400x200 with aspectRatio 2
                    // inside a 500x500 frame gives scale 2.5, width 1000 and height 500, which
                    // covers the frame.
                    float scale = (float) imageRect.width() / cropRect.width();
                    if (cropRect.width() > cropRect.height()) {
                        scale = (float) imageRect.height() / cropRect.height();
                    }
                    int x = cropRect.centerX();
                    int y = cropRect.centerY();

                    int width = (int) (cropRect.width() * scale);
                    int height = (int) ((float) width / aspectRatio);
                    Rect r = new Rect();
                    r.set(x - width / 2, y - height / 2, x + width / 2, y
                            + height / 2);
                    // animateToRect ends by calling animateToBounds(150), so the slide runs after
                    // the enlargement.
                    animateToRect(r);
                } else {
                    animateToBounds(300);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                switch (touchState) {
                    case pinchState:
                        float pinch0X = event.getX(0);
                        float pinch0Y = event.getY(0);
                        float pinch1X = event.getX(1);
                        float pinch1Y = event.getY(1);
                        diffWidth0 = Math.abs(pointer1X - pointer0X);
                        diffHeight0 = Math.abs(pointer1Y - pointer0Y);
                        diffWidth1 = Math.abs(pinch1X - pinch0X);
                        diffHeight1 = Math.abs(pinch1Y - pinch0Y);
                        /*
                         * Height difference is bigger than width difference
                         * */
                        if (Math.abs(diffHeight1 - diffHeight0) > Math.abs(diffWidth1 - diffWidth0)) {
                            distance0 = diffHeight0;
                            distance1 = diffHeight1;
                        }
                        /*
                         * Width difference is bigger than height difference
                         * */
                        else {
                            distance0 = diffWidth0;
                            distance1 = diffWidth1;
                        }

                        // Ratio of the current finger spread to the previous one, measured as the
                        // straight distance between the fingers, e.g. 100 px apart then 110 px
                        // gives 1.1.
                        float spread0 = (float) Math.hypot(diffWidth0, diffHeight0);
                        float spread1 = (float) Math.hypot(diffWidth1, diffHeight1);
                        float multiplier = spread0 > 0 ? spread1 / spread0 : 1;
                        // Scale about cropRect's centre, deriving height from aspectRatio.
                        x1 = cropRect.centerX();
                        y1 = cropRect.centerY();
                        int newWidth = (int) ((float) cropRect.width() * multiplier);
                        int newHeight = (int) ((float) newWidth / aspectRatio);
                        // Zoom is measured against viewRect, by height for landscape images and by
                        // width otherwise, but the clamp always resets the width. E.g. viewRect
                        // width 1000 and newWidth 500 give ratio 0.5, which snaps to width 600.
                        float widthRatio = (float) newWidth / (float) viewRect.width();
                        if (drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight()) {
                            widthRatio = (float) newHeight / (float) viewRect.height();
                        }
                        /*
                         * Reset size for to ensure size is not too big or small
                         * */
                        if (widthRatio >= maxScale) {
                            newWidth = (int) ((float) viewRect.width() * maxScale);
                            newHeight = (int) ((float) newWidth / aspectRatio);

                        } else if (widthRatio <= minScale) {
                            newWidth = (int) ((float) viewRect.width() * minScale);
                            newHeight = (int) ((float) newWidth / aspectRatio);
                        }
                        cropRect.set(x1 - newWidth / 2, y1 - newHeight / 2, x1
                                + newWidth / 2, y1 + newHeight / 2);
                        invalidate();
                        // Keep this event's fingers so the next move scales by the change since
                        // now, not since the pinch began.
                        pointer0X = pinch0X;
                        pointer0Y = pinch0Y;
                        pointer1X = pinch1X;
                        pointer1Y = pinch1Y;
                        break;
                    case dragState:
                        // Offset by the change since the previous move event, then take this
                        // position as the new reference.
                        x1 = (int) (event.getX() - downX);
                        y1 = (int) (event.getY() - downY);
                        downX = event.getX();
                        downY = event.getY();

                        if (x1 != 0 || y1 != 0) {
                            cropRect.offset(x1, y1);
                            invalidate();
                        }

                    default:
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Each frame copies the animated rect into cropRect and redraws; layoutImage then moves the
     * drawable's bounds to it.
     */
    private void animateOffset(int offsetX, int offsetY, int duration) {
        Rect r = new Rect(cropRect);
        r.offset(offsetX, offsetY);

        RectEvaluator eval = new RectEvaluator();
        ValueAnimator animator = ValueAnimator.ofObject(eval, cropRect, r);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Rect r = (Rect) animation.getAnimatedValue();
                cropRect.set(r);
                invalidate();
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Animates cropRect to r over 150 ms, then chains animateToBounds(150) so the edges slide
     * flush once the size is right.
     */
    private void animateToRect(Rect r) {
        RectEvaluator eval = new RectEvaluator();
        ValueAnimator animator = ValueAnimator.ofObject(eval, cropRect, r);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animateToBounds(150);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Rect r = (Rect) animation.getAnimatedValue();
                cropRect.set(r);
                invalidate();
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(150);
        animator.start();
    }

    /**
     * Picks offsets that close any gap between the image's edges and the frame, e.g. cropRect.left
     * 120 against imageRect.left 100 gives offsetX -20. When the image is narrower than the frame,
     * the right-edge check runs last and wins; likewise top wins over bottom.
     */
    private void animateToBounds(int duration) {
        if (cropRect.left > imageRect.left) {
            offsetX = imageRect.left - cropRect.left;
        }

        if (cropRect.right < imageRect.right) {
            offsetX = imageRect.right - cropRect.right;
        }

        if (cropRect.bottom < imageRect.bottom) {
            offsetY = imageRect.bottom - cropRect.bottom;
        }

        if (cropRect.top > imageRect.top) {
            offsetY = imageRect.top - cropRect.top;
        }

        animateOffset(offsetX, offsetY, duration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        // A zero width or height would make aspectRatio infinite or NaN in layoutImage, so nothing
        // is drawn.
        if ((drawable.getIntrinsicWidth() == 0)
                || (drawable.getIntrinsicHeight() == 0)) {
            return; // nothing to draw (empty bounds)
        }
        layoutImage();

        drawable.draw(canvas);

        // Shade everything outside imageRect in translucent white; save and restore keep that clip
        // from cutting off the overlay drawn next.
        canvas.save();
        canvas.clipRect(imageRect, Region.Op.DIFFERENCE);
        canvas.drawColor(Color.parseColor("#D8FFFFFF"));
        canvas.restore();

        cropOverlay.draw(canvas);
    }

    /**
     * Recomputes geometry only when needsLayout is set, but reapplies bounds on every draw because
     * touch and animations change cropRect between draws.
     */
    protected void layoutImage() {
        if (needsLayout) {
            aspectRatio = (float) drawable.getIntrinsicWidth()
                    / (float) drawable.getIntrinsicHeight();

            // Image width is its intrinsic width times screen density, rounded, capped at the view
            // width and centred. E.g. a 600x800 image at density 3 in a 1080-wide view gives w
            // 1080 and h 1440.
            float density = context.getResources().getDisplayMetrics().density;

//			定义图片宽度
            int w = Math.min(getWidth(), (int) ((float) drawable
                    .getIntrinsicWidth() * density + 0.5f));

            int h = (int) ((float) w / aspectRatio);

            int x = (getWidth() - w) / 2;
            int y = (getHeight() - h) / 2;

            viewRect.set(x, y, x + w, y + h);

            if (recoverRect != null) {
                cropRect.set(recoverRect);
            } else {
                cropRect.set(viewRect);

                // Without recoverRect, start from viewRect scaled so its height matches the frame
                // height in px, or its width for portrait images. E.g. the 1080x1440 image above
                // with a frame width that dip2px turns into 540 gives scale 0.5, so it starts at
                // 540x720.
                float scale = (float) DisplayUtil.dip2px(getContext(),
                        cropHeight)
                        / (float) h;
                if (h > w)
                    scale = (float) DisplayUtil.dip2px(getContext(),
                            cropWidth)
                            / (float) w;

                int width = cropRect.centerX();
                int height = cropRect.centerY();
                int width1 = (int) (cropRect.width() * scale);
                int height1 = (int) ((float) width1 / aspectRatio);

                cropRect.set(width - width1 / 2, height - height1 / 2, width
                        + width1 / 2, height + height1 / 2);
            }
//			定义剪辑区域宽高

            int width = DisplayUtil.dip2px(context, cropWidth);
            int height = DisplayUtil.dip2px(context, cropHeight);

            // A frame larger than the view shrinks to fit while keeping the cropWidth:cropHeight
            // ratio. E.g. 1200x600 px at 2:1 in a 1080-wide view becomes 1080x540.
            if (width > getWidth()) {
                width = getWidth();
                height = cropHeight * width / cropWidth;
            }
            if (height > getHeight()) {
                height = getHeight();
                width = cropWidth * height / cropHeight;
            }

            int x1 = (getWidth() - width) / 2;
            int y1 = (getHeight() - height) / 2;

            imageRect.set(x1, y1, x1 + width, y1 + height);

            needsLayout = false;
        }

        drawable.setBounds(cropRect);

        cropOverlay.setBounds(imageRect);
    }

    /**
     * Keeps the image from leaving the view entirely: left stays within [-width, view width] and
     * top within [-height, view height], so at worst one edge touches the view's border; the size
     * is unchanged.
     */
    protected void clampCropRect() {
        int width = cropRect.left;
        int height = cropRect.top;
        boolean redraw = false;
        if (cropRect.left < -cropRect.width()) {
            width = -cropRect.width();
            redraw = true;
        }

        if (cropRect.top < -cropRect.height()) {
            height = -cropRect.height();
            redraw = true;
        }

        if (cropRect.left > getWidth()) {
            width = getWidth();
            redraw = true;
        }

        if (cropRect.top > getHeight()) {
            height = getHeight();
            redraw = true;
        }

        cropRect.offsetTo(width, height);
        if (redraw) {
            invalidate();
        }
    }

    /**
     * Draws the drawable at its current bounds into a view-sized bitmap, then cuts out the frame
     * area scaled by viewRect width over cropRect width to undo the zoom. It resizes to cropWidth
     * x cropHeight if needed. E.g. an image zoomed to twice viewRect gives scale 0.5, so a
     * 1080x540 frame yields 540x270 before resizing.
     */
    public Bitmap getCropImage() {
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(b);

        drawable.draw(c);

        Matrix m = new Matrix();
        float scale = (float) viewRect.width() / (float) cropRect.width();
        m.postScale(scale, scale);

        Bitmap crop = Bitmap.createBitmap(b, imageRect.left, imageRect.top,
                imageRect.width(), imageRect.height(), m, true);

        b.recycle();

        if (crop.getWidth() != cropWidth || crop.getHeight() != cropHeight) {
            Bitmap scaled = Bitmap.createScaledBitmap(crop, cropWidth,
                    cropHeight, false);
            crop.recycle();

            return scaled;
        }

        return crop;
    }
    /**
     * Captures the geometry getCropImage uses without drawing anything: view size, crop size,
     * frame origin and extent, the same zoom scale and matrix, and cropRect as bounds.
     */
    public AlbumImageCropConfig getCropConfig() {
        AlbumImageCropConfig config = new AlbumImageCropConfig();
        config.setViewWidth(getWidth());
        config.setViewHeight(getHeight());
        config.setCropWidth(cropWidth);
        config.setCropHeight(cropHeight);
        config.setRectLeft(imageRect.left);
        config.setRectTop(imageRect.top);
        config.setRectRight(imageRect.width());
        config.setRectBottom(imageRect.height());
        Matrix m = new Matrix();
        float scale = (float) viewRect.width() / (float) cropRect.width();
        m.postScale(scale, scale);
        config.setScale(scale);
        config.setMatrix(m);
        config.setBounds(cropRect);
        return config;
    }

}
