/*
 * Holds the state shared by surface animation renderers: the current gift and its config, frame
 * and loop counters, frame bitmaps and screen size. Subclasses draw frames, call scheduleNext to
 * ask the owner for another pass, and call notifyCallback to report a result. Both go through the
 * RenderCallback given to the constructor. reset() clears the per-gift state and recycles both
 * bitmaps before the next gift is taken.
 */
package com.zaltatro.android.app.minigame.gift.core.view.suface.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.zaltatro.android.app.minigame.utils.MiniGameUtils;
import com.zaltatro.android.app.minigame.gift.data.GiftTransferState;
import com.zaltatro.android.app.minigame.gift.model.GiftAnimConfig;
import com.zaltatro.common.utils.DisplayUtils;

public abstract class BaseAnimRenderer {
    protected final int delayScale = 100;
    protected final int maxDelay = 0x7FFFFFFE;
    protected Context context;
    protected RenderCallback callback;

    protected Bitmap frameBitmap;

    protected Bitmap cachedBitmap;
    protected RectF drawRect;

    protected GiftTransferState currentGift;
    protected GiftAnimConfig animConfig;
    protected boolean running;
    protected boolean ready;
    protected int frameIndex;
    protected int playCount;

    protected int screenWidth;
    protected int screenHeight;
    protected int halfWidth;
    protected int halfHeight;

    public BaseAnimRenderer(Context context, RenderCallback callback) {
        this.context = context;
        this.callback = callback;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        defaultDisplay.getSize(size);

        int[] wh = DisplayUtils.getScreenSize(context);
        screenWidth = wh[0];
        screenHeight = wh[1];

        // The height excludes the status bar. For example, a 1920-pixel screen with a 60-pixel bar
        // gives a height of 1860 and a halfHeight of 930.
        screenHeight -= MiniGameUtils.getStatusBarHeight();

        halfWidth = screenWidth / 2;
        halfHeight = screenHeight / 2;
        // ready starts true, and BitmapAnimRenderer only decodes and draws a frame bitmap while it
        // is set.
        ready = true;
    }

    /**
     * Forwards to the owner, which decides whether to post message what after delay milliseconds;
     * the current gift goes along with the request.
     */
    protected void scheduleNext(int what, long delay) {
        if (callback != null) {
            callback.onScheduleNext(currentGift, what, delay);
        }
    }

    public void prepare(GiftTransferState gift) {

    }

    protected void notifyCallback(int type, GiftTransferState giftTransferState) {
        if (callback != null) {
            callback.onRenderResult(type, giftTransferState);
        }
    }


    /**
     * Skips null and already recycled bitmaps, so calling it twice on the same bitmap does nothing
     * the second time.
     */
    protected void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Returns a canvas wiped to transparent, or null when there is no holder or the lock fails;
     * the caller must unlock and post it.
     */
    protected Canvas lockClearedCanvas(SurfaceHolder holder) {
        if (holder == null) {
            return null;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        return canvas;
    }

    /**
     * The bitmap fields keep their recycled references and must be replaced before drawing. ready
     * and playCount are left as they are here.
     */
    public void reset() {
        running = false;
        currentGift = null;
        animConfig = null;
        frameIndex = 0;
        recycleBitmap(frameBitmap);
        recycleBitmap(cachedBitmap);
    }

}
