/*
 * An ImageView that draws only the bitmap passed to setImageBitmap, center-cropped to the view's
 * aspect ratio and clipped to a rounded rectangle whose corners vanish as the view nears screen
 * width. setShotType picks the crop rule, and setTargetRect supplies the end width used by two of
 * the rules. Both should be set before layout, because the crop rectangle and radius are
 * recomputed only in onSizeChanged, which setImageBitmap also triggers once the view has a size.
 * onDraw then maps that crop rectangle onto the view bounds.
 */
package com.zaltatro.android.splash.oneshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Locale;

public class OneShotCropImageView extends ImageView {

    private Paint paint;
    private Path path;
    /**
     * An unmatched type, including this default, leaves cropRect empty and the radius at 0.
     */
    private String shotType = "unknow";
    private RectF bounds = new RectF();
    private Rect cropRect = new Rect();
    /**
     * Source-pixel insets for radio_banner. Only left is read and applied on both sides, and the
     * rect is picked by whether the bitmap is under 1080 or at least 1080 wide.
     */
    private Rect radioRectSmall = new Rect(30, 0, 690, 240);
    private Rect radioRectLarge = new Rect(46, 0, 1034, 360);
    /**
     * Same for home_widgets: only the left inset, 72 or 108, is used.
     */
    private Rect homeRectSmall = new Rect(72, 0, 648, 0);
    private Rect homeRectLarge = new Rect(108, 0, 972, 0);
    protected int screenWidth = -1;
    protected int screenHeight = -1;
    private PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private final float cornerRadius = DisplayUtils.dpToPx(6.0F);
    private float currentRadius = 0;
    private Bitmap bitmap = null;
    private Rect targetRect = new Rect();

    public void setShotType(String shotType) {
        this.shotType = shotType;
    }


    public OneShotCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OneShotCropImageView(Context context, AttributeSet attrs, int defStyelAttr) {
        super(context, attrs, defStyelAttr);
        init(context);
    }

    private void init(Context context) {
        path = new Path();
        paint = new Paint();
        int[] size = DisplayUtils.getScreenSize(KGApplication.getContext());
        screenWidth = size[0];
        screenHeight = size[1];
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.bitmap = bm;
        // Before the first layout the size is 0 and onSizeChanged runs later on its own; after
        // layout, a new bitmap would otherwise keep the old crop.
        if (getWidth() > 0 && getHeight() > 0) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    /**
     * cropRect and currentRadius are recomputed here, also when a bitmap is set after layout, from
     * the bitmap stored at that moment;
     * an unknown shotType leaves both unchanged.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        DebugLog.debug(
            "OneShotCropImageView",
            String.format(Locale.CHINA, "onSizeChanged w:%d,h:%d:", w, h));
        bounds.set(0, 0, w, h);
        switch (shotType) {
            case "live_tab_reco":
                if (this.bitmap != null) {
                    // Height of source rows that fill the view at full bitmap width: a 1000x500
                    // view over a 1080x1080 bitmap gives 540 and top 270, so the crop covers rows
                    // 270 to 810, a vertical center crop.
                    int bitmapShowHeight = (int) (((h * 1.0F) / w) * bitmap.getWidth());//bitmap按照当前里控件宽度和高度展示后，需要显示的高度
                    int top = (this.bitmap.getHeight() - bitmapShowHeight) / 2;
                    DebugLog.debug(
                        "OneShotCropImageView",
                        String.format(Locale.CHINA, "onSizeChanged bitmapShowHeigh:%d,top:%d:", bitmapShowHeight, top));
                    cropRect.set(0, top, this.bitmap.getWidth(), bitmapShowHeight + top);
                }
                // Rounded corners only while the view is narrower than 90% of the screen width.
                if (w < screenWidth * 0.9F) {
                    currentRadius = cornerRadius;
                } else {
                    currentRadius = 0;
                }
                break;
            case "radio_banner":
                if (this.bitmap != null) {
                    Rect radioRect;
                    if (bitmap.getWidth() >= 1080) {
                        radioRect = radioRectLarge;
                    } else {
                        radioRect = radioRectSmall;
                    }
                    // Progress from full screen width (0) to the target width (1): screen 1080,
                    // target 900 and w 990 give 0.5. With no target set its width is 0, so the
                    // value is the fraction by which the view is narrower than the screen.
                    float currentPercent = (screenWidth - w) * 1.0f / (screenWidth - targetRect.width());
                    DebugLog.debug(
                        "OneShotCropImageView",
                        String.format(Locale.CHINA, "currentPercent:%f", currentPercent));
                    // The inset scales with progress and comes off both sides: a 1080-wide bitmap
                    // at 0.5 uses left 23 and right 1057, which is 1034 source columns, and the
                    // rows keep the view's aspect ratio.
                    int bitmapShowHeight = (int) ((h * 1.0F / w) * (this.bitmap.getWidth() - 2 * radioRect.left * currentPercent));//bitmap按照当前里控件宽度和高度展示后，需要显示的高度
                    int top = (this.bitmap.getHeight() - bitmapShowHeight) / 2;
                    cropRect.set((int)(radioRect.left * currentPercent), top, (int) (this.bitmap.getWidth() - radioRect.left *currentPercent), bitmapShowHeight + top);
                }
                if (w < screenWidth * 0.98F) {
                    currentRadius = cornerRadius;
                } else {
                    currentRadius = 0;
                }
                break;
            case "home_widgets": {
                if (this.bitmap != null) {
                    Rect homeRect;
                    if (bitmap.getWidth() >= 1080) {
                        homeRect = homeRectLarge;
                    } else {
                        homeRect = homeRectSmall;
                    }
                    // Same progress and symmetric inset as radio_banner, using the home inset.
                    float currentPercent = (screenWidth - w) * 1.0f / (screenWidth - targetRect.width());
                    DebugLog.debug(
                        "OneShotCropImageView",
                        String.format(Locale.CHINA, "currentPercent:%f", currentPercent));
                    int bitmapShowHeight = (int) ((h * 1.0F / w) * (this.bitmap.getWidth() - 2 * homeRect.left * currentPercent));//bitmap按照当前里控件宽度和高度展示后，需要显示的高度
                    int top = (this.bitmap.getHeight() - bitmapShowHeight) / 2;
                    cropRect.set((int)(homeRect.left * currentPercent), top, (int) (this.bitmap.getWidth() - homeRect.left *currentPercent), bitmapShowHeight + top);
                }
                if (w < screenWidth * 0.98F) {
                    currentRadius = cornerRadius;
                } else {
                    currentRadius = 0;
                }
                break;
            }
            case "song_list_head": {
                if (this.bitmap != null) {
                    int bitmapShowHeight = (int) ((h * 1.0F / w) * bitmap.getWidth());//bitmap按照当前里控件宽度和高度展示后，需要显示的高度
                    int top = (this.bitmap.getHeight() - bitmapShowHeight) / 2;
                    DebugLog.debug(
                        "OneShotCropImageView",
                        String.format(Locale.CHINA, "onSizeChanged bitmapShowHeigh:%d,top:%d:", bitmapShowHeight, top));
                    cropRect.set(0, top, this.bitmap.getWidth(), bitmapShowHeight + top);
                }
                if (w < screenWidth * 0.9F) {
                    currentRadius = cornerRadius;
                } else {
                    currentRadius = 0;
                }
                break;
            }
        }
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips super.onDraw, so only the bitmap stored by setImageBitmap is drawn; images set
        // through setImageDrawable or setImageResource do not appear.
        DebugLog.debug("OneShotCropImageView", "onDraw");
        // Drawing into an offscreen layer makes the SRC_IN bitmap below keep only the pixels
        // covered by the rounded rectangle, instead of compositing against what is already on the
        // canvas.
        canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
        paint.reset();
        path.reset();
        paint.setAntiAlias(true);
        canvas.drawRoundRect(bounds, currentRadius, currentRadius, paint);
        paint.setXfermode(srcInXfermode);
        if (this.bitmap != null) {
            // cropRect, in bitmap pixels, is scaled into the full view bounds.
            canvas.drawBitmap(bitmap, cropRect, bounds, paint);
        }
        canvas.restore();
    }

    public void setTargetRect(Rect target){
        // Copied so later changes to the caller's Rect do not alter the progress computation; the
        // new target takes effect at the next onSizeChanged.
        targetRect = new Rect(target);
    }


}
