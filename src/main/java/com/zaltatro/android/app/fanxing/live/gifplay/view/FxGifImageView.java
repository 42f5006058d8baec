package com.zaltatro.android.app.fanxing.live.gifplay.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zaltatro.fanxing.util.FxLog;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The animated cover the live list lends to one room card at a time: it plays a downloaded GIF
 * file, and can be paused, restarted and stopped as the card scrolls.
 */
public class FxGifImageView extends GifImageView {

    public FxGifImageView(Context context) {
        super(context);
    }

    public FxGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows and starts the GIF in file; an unreadable file leaves the view empty. */
    public void setGifFile(File file) {
        releaseGif();
        if (file == null || !file.exists()) {
            return;
        }
        try {
            GifDrawable gif = new GifDrawable(file);
            setImageDrawable(gif);
            gif.start();
        } catch (IOException e) {
            FxLog.log("FxGifImageView", "cannot read gif " + file + ": " + e);
            setImageDrawable(null);
        }
    }

    /** True while a readable GIF is shown. */
    public boolean isLoaded() {
        GifDrawable gif = gif();
        return gif != null && !gif.isRecycled();
    }

    public void start() {
        GifDrawable gif = gif();
        if (gif != null && !gif.isRecycled()) {
            gif.start();
        }
    }

    public void pause() {
        GifDrawable gif = gif();
        if (gif != null && !gif.isRecycled()) {
            gif.pause();
        }
    }

    /** Stops the GIF and lets its frames go; a later setGifFile shows it again. */
    public void stop() {
        releaseGif();
    }

    private void releaseGif() {
        GifDrawable gif = gif();
        if (gif != null) {
            gif.stop();
            gif.recycle();
        }
        setImageDrawable(null);
    }

    private GifDrawable gif() {
        Drawable drawable = getDrawable();
        return drawable instanceof GifDrawable ? (GifDrawable) drawable : null;
    }
}
