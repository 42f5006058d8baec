package com.zaltatro.common.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a page when the soft keyboard opens over it and when it closes again, with the keyboard's
 * height: the part of the page's root view that the visible window frame no longer covers.
 */
public class SoftInputUtils {

    /** Hears the keyboard over a page open and close. */
    public interface SoftInputListener {
        void onSoftInputShow(int height);

        void onSoftInputHide(int height);
    }

    /**
     * Watches the root view's layout: a covered part larger than a sixth of the root counts as the
     * keyboard (less is a navigation bar or the like). Each change is told once.
     */
    public static void addSoftInputListener(final View root, final SoftInputListener listener) {
        if (root == null || listener == null) {
            return;
        }
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect frame = new Rect();
            private boolean shown;
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(frame);
                int rootHeight = root.getRootView().getHeight();
                int covered = rootHeight - frame.bottom;
                boolean open = rootHeight > 0 && covered > rootHeight / 6;
                if (open && (!shown || covered != lastHeight)) {
                    shown = true;
                    lastHeight = covered;
                    listener.onSoftInputShow(covered);
                } else if (!open && shown) {
                    shown = false;
                    listener.onSoftInputHide(lastHeight);
                }
            }
        });
    }
}
