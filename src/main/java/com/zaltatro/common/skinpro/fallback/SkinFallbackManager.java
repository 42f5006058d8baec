package com.zaltatro.common.skinpro.fallback;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The skin used where the skin engine isn't loaded (a process other than the main one): the
 * default skin's plain background, one solid colour.
 */
public class SkinFallbackManager {

    private static final int DEFAULT_BACKGROUND_COLOR = Color.rgb(0xF5, 0xF5, 0xF5);
    private static final SkinFallbackManager INSTANCE = new SkinFallbackManager();

    public static SkinFallbackManager getInstance() {
        return INSTANCE;
    }

    /** The default skin's background, a small bitmap of its colour for callers to scale. */
    public Bitmap getDefaultBackground() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(DEFAULT_BACKGROUND_COLOR);
        return bitmap;
    }
}
