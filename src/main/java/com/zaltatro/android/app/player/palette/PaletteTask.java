package com.zaltatro.android.app.player.palette;

import android.graphics.Bitmap;

/**
 * One colour pick of the player page: the bitmap the palette samples (the blurred cover), the full
 * cover (the bottom bar's background is cut from it), and whether the page's default colours
 * stand instead of the sampled ones (the cover is the default picture). The pick leaves its
 * colours in {@link #result}.
 */
public class PaletteTask {
    public boolean isAvatar;
    public Bitmap bitmap;
    public Bitmap fullBitmap;
    public PaletteResult result;
}
