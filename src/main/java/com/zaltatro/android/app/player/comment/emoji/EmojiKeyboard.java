package com.zaltatro.android.app.player.comment.emoji;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Watches the height of the soft keyboard over an activity, for pages that move their emoji panel
 * or bottom bar above it. An invisible full-height window that resizes with the keyboard is laid
 * over the activity; the part of the screen it loses is the keyboard.
 */
public class EmojiKeyboard extends PopupWindow {

    private final Activity activity;
    private final View popupView;
    private EmojiKeyboardListener listener;
    private int lastHeight = -1;
    private int lastOrientation = -1;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    measureKeyboard();
                }
            };

    public EmojiKeyboard(Activity activity) {
        super(activity);
        this.activity = activity;
        popupView = new FrameLayout(activity);
        setContentView(popupView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setListener(EmojiKeyboardListener listener) {
        this.listener = listener;
    }

    /** Starts watching once the activity's window can hold the watcher. */
    public void start() {
        if (isShowing() || activity.isFinishing()) {
            return;
        }
        final View parent = activity.findViewById(android.R.id.content);
        if (parent == null) {
            return;
        }
        parent.post(new Runnable() {
            @Override
            public void run() {
                if (!isShowing() && parent.getWindowToken() != null && !activity.isFinishing()) {
                    setBackgroundDrawable(new ColorDrawable(0));
                    showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
                }
            }
        });
    }

    /** Stops watching; the listener hears nothing more. */
    public void close() {
        listener = null;
        popupView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        dismiss();
    }

    private void measureKeyboard() {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        Rect visible = new Rect();
        popupView.getWindowVisibleDisplayFrame(visible);
        int height = Math.max(0, screenSize.y - visible.bottom);
        int orientation = activity.getResources().getConfiguration().orientation;
        if (height == lastHeight && orientation == lastOrientation) {
            return;
        }
        lastHeight = height;
        lastOrientation = orientation;
        if (listener != null) {
            listener.onKeyboardHeightChanged(height, orientation);
        }
    }
}
