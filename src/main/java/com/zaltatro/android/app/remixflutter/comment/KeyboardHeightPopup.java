/*
 * Measures the soft keyboard's height with an invisible popup that has zero width and full height
 * and is resized by the input method. On each global layout of the popup's own view, it takes the
 * bottom of the visible frame. It subtracts that from the largest bottom seen so far and reports
 * the difference to the listener, so the height reads 0 while nothing covers the screen. No layout
 * is reported until show() has posted the popup onto the activity's decor view.
 */
package com.zaltatro.android.app.remixflutter.comment;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zaltatro.android.app.MediaActivity;

public class KeyboardHeightPopup extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener{

    private MediaActivity activity;
    private int maxVisibleHeight;
    private View anchorView;
    private HeightListener heightListener;

    public KeyboardHeightPopup(MediaActivity activity) {
        super(activity);
        this.activity = activity;
        anchorView = new View(activity);
        setContentView(anchorView);
        // The popup's own view is laid out again whenever the resize mode shrinks its window,
        // which triggers onGlobalLayout.
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // ADJUST_RESIZE together with INPUT_METHOD_NEEDED lets the keyboard shrink this popup's
        // window, and that shrinking is what moves the visible frame.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(INPUT_METHOD_NEEDED);
    }

    public KeyboardHeightPopup show() {
        if (isShowing()) return this;

        final View decorView = activity.getWindow().getDecorView();
        // Posting delays showAtLocation until the decor view's pending work has run, when it can
        // serve as the anchor for the popup.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0);
            }
        });
        return this;
    }

    public KeyboardHeightPopup setHeightListener(HeightListener heightListener) {
        this.heightListener = heightListener;
        return this;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        anchorView.getWindowVisibleDisplayFrame(r);
        // maxVisibleHeight starts at 0 and only grows, so the first layout sets the baseline
        // against which later frames are measured.
        if (r.bottom > maxVisibleHeight) {
            maxVisibleHeight = r.bottom;
        }

        int height;
        // For example, a baseline bottom of 2000 and a current bottom of 1200 give a reported
        // height of 800.
        height = maxVisibleHeight - r.bottom;

        if (this.heightListener != null) {
            heightListener.onHeightChanged(height);
        }
    }

    public interface HeightListener {

        void onHeightChanged(int height);
    }

}
