package com.zaltatro.android.app.player.domain.func.view.shadowview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Puts the player page's soft shadow on its controls, or takes it off, so that they stay readable
 * over a light background: texts get a shadow layer, other views an elevation, and a group passes it
 * on to its children.
 */
public class ShadowViewUtils {
    /** The shadow's colour: black at a fifth. */
    public static final int SHADOW_COLOR = 0x33000000;

    private ShadowViewUtils() {
    }

    public static void setShadow(View view, boolean shadow) {
        if (view == null) {
            return;
        }
        float density = view.getResources().getDisplayMetrics().density;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (shadow) {
                text.setShadowLayer(density, 0f, density / 2f, SHADOW_COLOR);
            } else {
                text.setShadowLayer(0f, 0f, 0f, 0);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setShadow(group.getChildAt(i), shadow);
            }
        } else {
            view.setElevation(shadow ? density : 0f);
        }
    }

    public static void setShadowEnabled(View view, boolean enabled) {
        setShadow(view, enabled);
    }
}
