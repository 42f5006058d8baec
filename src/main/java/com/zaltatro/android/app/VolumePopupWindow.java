package com.zaltatro.android.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * The window that the main screen shows while the volume keys change the music volume: a bar with
 * the music stream's level, set here, that goes away a moment after the last key.
 */
public class VolumePopupWindow extends PopupWindow {
    private static final long SHOW_MS = 1500;

    private final AudioManager audioManager;
    private final ProgressBar levelBar;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public VolumePopupWindow(Context context) {
        super(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        levelBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        levelBar.setMax(DisplayUtils.getMaxVolume(context));
        levelBar.setProgress(DisplayUtils.getCurrentVolume(context));
        int padding = DisplayUtils.dipToPx(12.0F);
        levelBar.setPadding(padding, padding, padding, padding);
        setContentView(levelBar);
        setWidth(DisplayUtils.getScreenWidth(context) * 2 / 3);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.argb(0xCC, 0x20, 0x20, 0x20)));
        setFocusable(false);
        setTouchable(false);
    }

    /** Sets the music volume to the level, kept between 0 and the stream's maximum, and shows it. */
    public void setVolume(int level) {
        int max = levelBar.getMax();
        int volume = Math.max(0, Math.min(max, level));
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
        levelBar.setProgress(volume);
    }

    /** Shows the window near the top of the screen, or keeps it up a while longer. */
    public void show(View anchor) {
        if (!isShowing() && anchor.getWindowToken() != null) {
            showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DisplayUtils.dipToPx(80.0F));
        }
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, SHOW_MS);
    }
}
