package com.zaltatro.android.app.player.view;

import android.view.View;

/**
 * View helpers of the player screens.
 */
public class PlayerViewUtil {

    /** Sets visibility on each view that is not null and does not have it yet. */
    public static void setVisibility(int visibility, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null && view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }
    }
}
