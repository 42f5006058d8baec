package com.zaltatro.android.mv;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * The volume bar of the MV page in full screen: it shows the music stream's level and moves it a
 * step at a time with the volume keys; it closes a moment after the last key.
 */
public class MvVolumePopup extends android.widget.PopupWindow {
    private static final long AUTO_HIDE_MS = 3000L;

    private final AudioManager audioManager;
    private final ProgressBar levelBar;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public MvVolumePopup(Context context, OnDismissListener dismissListener) {
        super(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        LinearLayout content = new LinearLayout(context);
        int padding = DisplayUtils.dip2px(context, 12f);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(0xCC000000);
        levelBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        levelBar.setMax(getMaxVolume());
        content.addView(levelBar, new LinearLayout.LayoutParams(DisplayUtils.dip2px(context, 160f),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setOnDismissListener(dismissListener);
    }

    public int getMaxVolume() {
        return audioManager == null ? 0 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getCurrentVolume() {
        return audioManager == null ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void volumeUp() {
        setVolume(getCurrentVolume() + 1);
    }

    public void volumeDown() {
        setVolume(getCurrentVolume() - 1);
    }

    private void setVolume(int level) {
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(level, getMaxVolume())), 0);
        }
        refresh();
    }

    private void refresh() {
        levelBar.setProgress(getCurrentVolume());
        View content = getContentView();
        content.removeCallbacks(hideRunnable);
        content.postDelayed(hideRunnable, AUTO_HIDE_MS);
    }

    /** Shows the bar at the offset from the anchor; fromKey tells that a volume key opened it. */
    public void show(Activity activity, View anchor, int x, int y, boolean fromKey) {
        if (activity == null || activity.isFinishing() || anchor == null) {
            return;
        }
        if (!isShowing()) {
            showAsDropDown(anchor, x, y);
        }
        refresh();
    }

    /** Shows the bar at the bottom of the screen the content belongs to. */
    public void show() {
        View content = getContentView();
        if (!isShowing() && content.getContext() instanceof Activity) {
            Activity activity = (Activity) content.getContext();
            if (!activity.isFinishing()) {
                showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                        DisplayUtils.dip2px(activity, 60f));
            }
        }
        refresh();
    }

    public void hide() {
        getContentView().removeCallbacks(hideRunnable);
        dismiss();
    }
}
