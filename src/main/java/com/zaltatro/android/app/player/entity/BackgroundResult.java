package com.zaltatro.android.app.player.entity;

import android.graphics.Bitmap;

/** The player page's background as it was loaded: the source picture and whether a cover was found. */
public class BackgroundResult {
    public final Bitmap bitmap;
    public final boolean foundCover;

    public BackgroundResult(Bitmap bitmap, boolean foundCover) {
        this.bitmap = bitmap;
        this.foundCover = foundCover;
    }
}
