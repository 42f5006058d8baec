/*
 * Hides the follow overlay view, detaches it from the menu card's additional content container,
 * and pads the overlay's bottom edge on request.
 */
package com.zaltatro.android.netmusic.bills.singer.follow.helper;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.boot.FrameworkContentView;

/**
 * 关注按钮全过程帮助类
 */

public class FollowOverlayHelper {

    protected FrameLayout overlayView;
    private int paddingBottom;

    private boolean shown;

    private Context context;

    /**
     * overlayView must be set before this is called, because it is used before any null check; a
     * null context field falls back to the view's own context.
     */
    public void hide() {
        shown = false;
        overlayView.setVisibility(View.GONE);
        Context context = this.context != null ? this.context : overlayView.getContext();
        // Removal happens only when the context is a FrameworkActivity whose content view, menu
        // card and additional content all exist and that content is a FrameLayout; in any other
        // case the view stays GONE where it is.
        if (context instanceof FrameworkActivity) {
            FrameworkContentView frameworkContentView =
                    ((FrameworkActivity) context).getFrameworkContentView();
            if (frameworkContentView != null) {
                if (frameworkContentView.getMenuCard() != null) {
                    if (frameworkContentView.getMenuCard().getAdditionalContent() != null) {
                        if (frameworkContentView.getMenuCard().getAdditionalContent() instanceof FrameLayout) {
                            ((FrameLayout) frameworkContentView.getMenuCard().getAdditionalContent()).removeView(overlayView);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the argument to the stored paddingBottom, so 0 and 30 give 30 px of bottom padding;
     * left, top and right become 0, and a null overlayView makes this a no-op.
     */
    public void adjustBottomPadding(int bottomPadding) {
        if (overlayView != null)
            overlayView.setPadding(0, 0, 0, paddingBottom + bottomPadding);
    }
}
