package com.zaltatro.android.app.player.widget;

import android.view.View;

import com.zaltatro.android.app.player.settings.PlayerSettings;

/**
 * The press feedback of the player page's buttons: a pressed, enabled button fades to 0.3,
 * otherwise it takes the page's overlay alpha.
 */
final class FlowZoneUtils {

    private FlowZoneUtils() {
    }

    static void updateAlpha(View view) {
        if (view.isPressed() && view.isEnabled()) {
            view.setAlpha(0.3f);
        } else {
            view.setAlpha(PlayerSettings.getOverlayAlpha());
        }
    }
}
