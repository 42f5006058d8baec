/*
 * Builds a blurred share background by shrinking a bundled drawable to 1/25 per side, e.g.
 * 1000x2000 to 40x80, before a radius-5 blur.
 */
package com.zaltatro.android.sharelyric;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BlurUtils;

/**
 * @brief 生成分享歌词的背景
 */
public class ShareBackgroundFactory {

    /**
     * 创建毛玻璃背景
     */
    public static Bitmap createBlurredBackground() {
        Bitmap originalBitmap = BitmapFactory.decodeResource(KGCommonApplication.getContext().getResources(),
                R.drawable.dbb);
        // Integer division makes a side under 25 pixels zero, and createScaledBitmap then throws.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, originalBitmap.getWidth() / 25, originalBitmap.getHeight() / 25, true);
        return BlurUtils.blur(KGCommonApplication.getContext(), scaledBitmap, 5);
    }

}
