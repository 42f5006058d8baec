/*
 * Image view that runs queued callbacks after it draws while showing a GifDrawable. Callers
 * register with addCallback; a draw with a GIF and pending callbacks posts a runnable that calls
 * them in order on the UI thread and then empties the list.
 */
package com.zaltatro.android.app.pendant;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;

public class GifFirstImageView extends ImageView {

    private ArrayList<DrawCallback> pendingCallbacks;

    public GifFirstImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifFirstImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        Drawable d = getDrawable();
        // Non-GIF drawables never trigger the callbacks; they stay queued until a GIF is drawn.
        if (d instanceof GifDrawable) {
            if (pendingCallbacks != null && !pendingCallbacks.isEmpty()) {
                // Posting defers the calls until after this draw pass; several draws before it
                // runs post several runnables, but later ones find the list already cleared.
                post(new DrawCallbackRunnable());
            }
        }
    }

    public void addCallback(DrawCallback call) {
        if (call == null) {
            return;
        }
        if (pendingCallbacks == null) {
            pendingCallbacks = new ArrayList<DrawCallback>();
        }

        // A callback already queued is not added again, so it fires once per run.
        if (!pendingCallbacks.contains(call)) {
            pendingCallbacks.add(call);
        }
    }

    final class DrawCallbackRunnable implements Runnable {

        @Override
        public void run()
        {
            runCallbacks();
        }
    }

    protected void runCallbacks() {
        if (pendingCallbacks != null) {
            for (int i = 0, z = pendingCallbacks.size(); i < z; i++) {
                pendingCallbacks.get(i).onDraw();
            }
            // Clearing after the loop makes each registration one-shot; a callback must be added
            // again to run after a later draw.
            pendingCallbacks.clear();
        }
    }

    public interface DrawCallback {
        void onDraw();
    }
}
