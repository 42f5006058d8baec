package com.zaltatro.common.skinpro.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * The part of the skin's main picture (scaled to the screen) that lies behind a view: {@code height}
 * rows from the view's place {@code location} (x, y in the window).
 */
public class SkinBackgroundDrawable extends BitmapDrawable {

    public SkinBackgroundDrawable(int[] location, int height) {
        super(SkinManager2.getInstance().getResources(), cut(location, height));
    }

    private static Bitmap cut(int[] location, int height) {
        Bitmap main = SkinManager2.getInstance().getBitmap(SkinResourceType.MAIN);
        if (main == null || height <= 0) {
            return null;
        }
        Resources res = SkinManager2.getInstance().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int w = Math.max(1, dm.widthPixels);
        int h = Math.max(1, dm.heightPixels);
        Bitmap screen = Bitmap.createScaledBitmap(main, w, h, true);
        int top = Math.max(0, Math.min(location[1], h - 1));
        return Bitmap.createBitmap(screen, 0, top, w, Math.min(height, h - top));
    }
}
