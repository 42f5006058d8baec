/*
 * Provides a layout with one child container whose background is a bottom-bar arc image. Default
 * and solid skins use the arc resource unchanged. Any other skin gets a bitmap: a strip of the
 * current skin background, cut to the arc's shape with the arc's alpha. location picks where the
 * strip is taken horizontally: 1 centres it, 0 uses leftOffset after scaling to the screen width,
 * and anything else starts at 0. setLeftOffset rebuilds the background but setLocation does not,
 * so set the location first.
 */
package com.zaltatro.android.app.additionalui.playingbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.BitmapUtils;

public class MainPageBottomArcLayout extends RelativeLayout {
    private LinearLayout arcContainer;
    /**
     * Holds 9 dp converted to pixels, computed once when the class loads.
     */
    public static final int arcOffsetDp = DisplayUtils.dip2px(9.0f);
    private int location = 1;
    private int leftOffset;
    private int scaleMode = 1;

    public MainPageBottomArcLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainPageBottomArcLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        // The container's width equals the arc drawable's intrinsic width.
        int arcWidth = ((BitmapDrawable) getResources().getDrawable(R.drawable.kg_x_main_page_bottom_bar_arc3)).getIntrinsicWidth();
        this.arcContainer = new LinearLayout(getContext());
        this.arcContainer.setLayoutParams(new FrameLayout.LayoutParams(arcWidth, 0));
        updateArcBackground();
        addView(this.arcContainer);
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
        updateArcBackground();
    }

    private BitmapDrawable getArcBitmapDrawable() {
        BitmapDrawable drawable;
        BitmapDrawable arcRing = (BitmapDrawable) getResources().getDrawable(R.drawable.kg_x_main_page_bottom_bar_arc3);
        // A mutable copy is required because the canvas below draws into it; the resource bitmap
        // itself stays untouched.
        Bitmap arcBitmap = arcRing.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        boolean isFixedPosition = SkinUtils.isFixedPositionSkin();
        if (isFixedPosition) {
            drawable = (BitmapDrawable) SkinManager2.getFixedBackgroundDrawable(getContext(), getContext().getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.main_page_arc_extra_height) + arcBitmap.getHeight());
        } else {
            drawable = (BitmapDrawable) SkinManager2.getInstance().getBackgroundDrawable();
        }
        // With no skin bitmap, a white (-1) bitmap is made instead, screen-wide and as tall as the
        // extra height plus the arc height.
        Bitmap backgroundBitmap = drawable.getBitmap() == null ? BitmapUtils.createColorBitmap(-1, DisplayUtils.getScreenWidth(getContext()), getContext().getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.main_page_arc_extra_height) + arcBitmap.getHeight()) : drawable.getBitmap();
        Bitmap backgroundCopy = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int dstHeight = getContext().getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.main_page_arc_extra_height) + arcBitmap.getHeight();
        // Only the height is scaled, to the extra height plus the arc height; the width is kept.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(backgroundCopy, backgroundCopy.getWidth(), dstHeight, true);
        // Takes the bottom strip, one arc tall, while fixed-position skins take the top. Example:
        // extra 40 plus arc 120 gives a height of 160, so originHeight is 40 and the strip covers
        // rows 40 to 159.
        int originHeight = Math.max(0, scaledBitmap.getHeight() - arcBitmap.getHeight());
        if (isFixedPosition) {
            originHeight = 0;
        }
        Bitmap middleBitmap = Bitmap.createBitmap(scaledBitmap, 0, originHeight, scaledBitmap.getWidth(), arcBitmap.getHeight());
        int arcResImgWidth = arcBitmap.getWidth();
        if (middleBitmap.getWidth() < arcResImgWidth) {
            // Widens the strip to the arc width and scales the height by the same factor. Example:
            // 300 px wide against a 600 px arc doubles both dimensions.
            middleBitmap = Bitmap.createScaledBitmap(middleBitmap, arcResImgWidth, (int) (middleBitmap.getHeight() * ((arcResImgWidth * 1.0f) / middleBitmap.getWidth())), true);
        }
        int startX;
        if (this.location == 1) {
            // Centring example: a strip 1080 wide with a 600 px arc gives startX 240.
            startX = (int) (((middleBitmap.getWidth() - arcBitmap.getWidth()) * 1.0f) / 2.0f);
        } else if (this.location == 0) {
            startX = this.leftOffset;
            int screenWidth = DisplayUtils.getScreenWidth(getContext());
            float ratio = (1.0f * screenWidth) / middleBitmap.getWidth();
            // Here the strip is rescaled to the screen width, so leftOffset is measured in screen
            // pixels.
            middleBitmap = Bitmap.createScaledBitmap(middleBitmap, screenWidth, (int) (ratio * middleBitmap.getHeight()), true);
        } else {
            startX = 0;
        }
        int replaceStartY = middleBitmap.getHeight() - arcBitmap.getHeight();
        int replaceHeight = arcBitmap.getHeight();
        // Clamps the cut height so it never reaches past the strip's bottom edge.
        if (Math.max(0, replaceStartY) + arcBitmap.getHeight() > middleBitmap.getHeight()) {
            replaceHeight = Math.max(0, middleBitmap.getHeight() - Math.max(0, replaceStartY));
        }
        // Equals the arc width when startX is 0 or more. For a negative startX it narrows; for
        // example, -100 with a 600 px arc gives 500, cut from x = 0.
        int replaceWidth = Math.min(startX + arcResImgWidth, arcResImgWidth);
        Bitmap replacedBitmap = Bitmap.createBitmap(middleBitmap, Math.max(0, startX), Math.max(0, replaceStartY), replaceWidth, replaceHeight);
        // Matching densities keeps the cut drawn at the arc's pixel scale on the canvas.
        replacedBitmap.setDensity(arcBitmap.getDensity());
        // Keep only the skin pixels that fall inside the arc shape
        Canvas canvas = new Canvas(arcBitmap);
        Paint paint = new Paint();
        // SRC_IN keeps the drawn pixels only where the arc bitmap is opaque, taking the arc's
        // alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(replacedBitmap, 0.0f, 0.0f, paint);
        return new BitmapDrawable(arcBitmap);
    }

    public void updateArcBackground() {
        // The default and solid skins take the same path, both skipping the bitmap work.
        if (SkinUtils.isDefaultSkin()) {
            this.arcContainer.setBackground(getResources().getDrawable(R.drawable.kg_x_main_page_bottom_bar_arc3));
        } else if (SkinUtils.isSolidSkin()) {
            this.arcContainer.setBackground(getResources().getDrawable(R.drawable.kg_x_main_page_bottom_bar_arc3));
        } else {
            this.arcContainer.setBackground(getArcBitmapDrawable());
        }
    }
}
