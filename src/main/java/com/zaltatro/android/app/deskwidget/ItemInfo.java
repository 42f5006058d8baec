package com.zaltatro.android.app.deskwidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * The desk lyric: a line over other apps (a floating window) that shows the playing song. Locked,
 * it lets touches pass to what lies below; the window needs the float-window permission, and
 * without it nothing shows.
 */
public class ItemInfo {

    private final Context context;
    private final WindowManager windowManager;
    private TextView view;
    private boolean showing;

    public ItemInfo(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        String name = PlaybackServiceUtil.getDisplayName();
        if (view == null) {
            view = new TextView(context);
            view.setTextColor(Color.WHITE);
            view.setShadowLayer(2f, 0f, 0f, Color.BLACK);
            view.setGravity(Gravity.CENTER);
        }
        view.setText(name != null ? name : "");
        if (!showing) {
            try {
                windowManager.addView(view, layoutParams());
                showing = true;
            } catch (RuntimeException e) {
                // no float-window permission: the lyric stays hidden
                showing = false;
            }
        }
    }

    /** Shows the lyric even with nothing playing. */
    public void forceShow() {
        show();
    }

    public void hide() {
        if (showing && view != null) {
            try {
                windowManager.removeView(view);
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        showing = false;
    }

    public void release() {
        hide();
        view = null;
    }

    public void lock() {
        AudioEffectPreferences.getInstance().setDesktopLyricLocked(true);
        relayout();
    }

    public void unlock() {
        AudioEffectPreferences.getInstance().setDesktopLyricLocked(false);
        relayout();
    }

    /** Back to the playing song's line. */
    public void reset() {
        if (view != null) {
            String name = PlaybackServiceUtil.getDisplayName();
            view.setText(name != null ? name : "");
        }
    }

    private void relayout() {
        if (showing && view != null) {
            windowManager.updateViewLayout(view, layoutParams());
        }
    }

    private WindowManager.LayoutParams layoutParams() {
        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (AudioEffectPreferences.getInstance().isDesktopLyricLocked()) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, flags, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        return params;
    }
}
