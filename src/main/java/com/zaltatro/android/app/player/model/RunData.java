package com.zaltatro.android.app.player.model;

import android.graphics.Bitmap;

/** What the run share screen draws its pages from: the picture behind the street page (may be null). */
public class RunData {
    public Bitmap background;

    public RunData(Bitmap background) {
        this.background = background;
    }
}
