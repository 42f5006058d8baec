package com.zaltatro.android.app.lyrics_video.player;

import android.graphics.Bitmap;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Decodes the picture at a path ahead of time on a background executor, so that the lyric video
 * can show it at the next beat; get() waits for the bitmap.
 */
public class PreloadBitmapTask extends FutureTask<Bitmap> {
    private final String path;

    public PreloadBitmapTask(String path, Callable<Bitmap> decoder) {
        super(decoder);
        this.path = path;
    }

    /** The path of the picture this task decodes. */
    public String getPath() {
        return path;
    }
}
