package com.zaltatro.android.app.deskwidget.floatball;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * The floating song-recognition ball shown over other apps while this one is in the background.
 * A tap asks the presenter to recognise what plays; while a recognition runs the ball says so,
 * with its progress. It has a window of its own, added when it shows and removed when it hides.
 */
public class FloatBallView extends TextView implements View.OnClickListener {
    private static final int IDLE_COLOR = 0xFF2B8CEE;
    private static final int RECOGNIZING_COLOR = 0xFFE8553E;

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private FloatActionListener listener;
    private boolean showing;
    private boolean recognizing;
    private int progress;

    public FloatBallView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int size = DisplayUtils.dip2px(56);
        params = createOverlayParams(size, size, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(12);
        setOnClickListener(this);
        reset();
    }

    /** The window of a floating view: over other apps, never taking the keys. */
    static WindowManager.LayoutParams createOverlayParams(int width, int height, int gravity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.width = width;
        params.height = height;
        params.gravity = gravity;
        return params;
    }

    public void setIActionListener(FloatActionListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (showing) {
            return;
        }
        try {
            windowManager.addView(this, params);
            showing = true;
        } catch (RuntimeException e) {
            // Without the permission to draw over other apps the window is refused: no ball.
            showing = false;
        }
    }

    public void hide() {
        if (!showing) {
            return;
        }
        showing = false;
        try {
            windowManager.removeView(this);
        } catch (RuntimeException ignored) {
        }
    }

    public void setRecognizing(boolean recognizing) {
        this.recognizing = recognizing;
        if (!recognizing) {
            progress = 0;
        }
        refresh();
    }

    /** The progress of the recognition that runs (0 to 100). */
    public void applyState(int progress) {
        this.progress = progress;
        refresh();
    }

    /** The app went to the background again: the ball shows its state afresh. */
    public void resume() {
        refresh();
    }

    public void reset() {
        recognizing = false;
        progress = 0;
        refresh();
    }

    private void refresh() {
        setText(recognizing ? (progress > 0 ? "识别中\n" + progress + "%" : "识别中") : "识曲");
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(recognizing ? RECOGNIZING_COLOR : IDLE_COLOR);
        setBackgroundDrawable(background);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && !recognizing) {
            listener.onBallClick();
        }
    }
}
