/*
 * A plain View whose measured height follows its background, with a 50dp floor. updateSkin
 * replaces that background. For an image skin it crops the bottom strip of the skin image, darkens
 * it by the skin's mask alpha, blurs it and lightens it. Otherwise, or if the crop is empty, it
 * uses a skin drawable. The new background then sets the height on the next measure.
 */
package com.zaltatro.android.userCenter.newest.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.LogUtil;
import com.zaltatro.common.utils.DisplayUtils;

public class UserCenterBottomMenuBackgroundLayout extends View
        implements SkinAware {

    /**
     * Computed lazily in onMeasure as 50dp, since it needs a Context for dip2px.
     */
    private int minHeight = 0;
    private Rect paddingRect = new Rect();

    public UserCenterBottomMenuBackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserCenterBottomMenuBackgroundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec size whatever its mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        Drawable background = getBackground();
        if (background == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (minHeight == 0) {
            minHeight = DisplayUtils.dip2px(getContext(), 50.0F);
        }

        int height;
        // A nine-patch gets its padding added around the 50dp floor, for example 10px top and 6px
        // bottom plus the floor. Other drawables use the larger of their intrinsic height and the
        // floor. A drawable reporting -1 therefore gets exactly the floor.
        if ((background instanceof NinePatchDrawable)) {
            background.getPadding(paddingRect);
            height = paddingRect.top + minHeight + paddingRect.bottom;
        } else {
            height = Math.max(background.getIntrinsicHeight(), minHeight);
        }

        this.setMeasuredDimension(width, height);
    }

    @Override
    public void updateSkin() {
        applySkinBackground();
    }

    private void applySkinBackground() {
        if (SkinUtils.isImageSkin()) {
            // Decoded with a sample size of 4. If the first file yields a width of 1 or less, the
            // second file is tried instead.
            Bitmap bmp = BitmapUtil.decodeSampledFile(KGCommonApplication.getContext().getFilesDir() + "/skin/main_bg_origin.jpg", 4);
            if (bmp.getWidth() <= 1) {
                bmp = BitmapUtil.decodeSampledFile(KGCommonApplication.getContext().getFilesDir() + "/skin/main_bg.jpg", 4);
            }
            float key = this.getContext().getResources().getDimension(R.dimen.kg_playing_bar_album_background_size);
            int width = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
            // The rate is the dimension divided by the screen width. For example, 200px over
            // 1080px with a 540px-tall bitmap gives a targetHeight of about 100.
            float rate = width <= 0 ? 0.0F : key / (float) width;
            int targetHeight = (int) ((float) bmp.getHeight() * rate);
            if (bmp.getWidth() > 0 && targetHeight > 0) {
                // Keeps the bottom targetHeight rows at full width, then recycles the full decoded
                // bitmap.
                Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, bmp.getHeight() - targetHeight, bmp.getWidth(), targetHeight);
                BitmapUtil.recycle(bmp);
                int alpha = 0;

                try {
                    // A parse failure leaves alpha at 0 and a negative value is clamped to 0.
                    // Either way no dark overlay is drawn.
                    alpha = Integer.parseInt(SkinUtils.getMaskAlpha());
                    alpha = alpha < 0 ? 0 : alpha;
                } catch (NumberFormatException e) {
                    LogUtil.printException(e);
                }

                if (alpha > 0) {
                    bmp = BitmapUtil.overlayColor(bmp2, Color.argb(alpha, 0, 0, 0));
                } else {
                    bmp = bmp2;
                }

                // Blurs with radius 50. The result then gets a white overlay with alpha 0x26,
                // which is about 15%.
                Bitmap bmp3 = BlurUtils.blur(this.getContext(), bmp, 50);
                BitmapUtil.recycle(bmp2);
                Bitmap bmp22 = BitmapUtil.overlayColor(bmp3, Color.parseColor("#26ffffff"));
                BitmapUtil.recycle(bmp3);
                this.setBackgroundDrawable(new BitmapDrawable(bmp22));
            } else {
                // Used when the bitmap has no width or the computed strip height is 0.
                this.setBackgroundDrawable(this.getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.skin_kg_playing_bar_right_bg));
            }
        } else {
            // Looks up the named skin drawable and falls back to the bundled resource.
            this.setBackgroundDrawable(SkinManager2.getInstance().getDrawable("skin_kg_playing_bar_right_bg", com.zaltatro.android.remix.R.drawable.skin_kg_playing_bar_right_bg));
        }
    }
}
