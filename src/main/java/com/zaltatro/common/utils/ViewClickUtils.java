package com.zaltatro.common.utils;

import android.view.View;
import android.widget.TextView;

/**
 * Null-safe view changes, and guards against a second tap while the first one is handled.
 */
public final class ViewClickUtils {

    private ViewClickUtils() {
    }

    /** Turns the view off for the given milliseconds. */
    public static void preventRepeatClick(View view, int millis) {
        DisplayUtils.preventDoubleClick(view, millis);
    }

    public static void preventDoubleClick(View view, int millis) { preventRepeatClick(view, millis); }
    public static void preventQuickClick(View view, int millis) { preventRepeatClick(view, millis); }
    public static void disableTemporarily(View view, int millis) { preventRepeatClick(view, millis); }
    public static void throttleClick(View view, int millis) { preventRepeatClick(view, millis); }
    public static void animate(View view, int millis) { preventRepeatClick(view, millis); }

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setViewVisible(View view, boolean visible) { setVisible(view, visible); }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setClickable(View view, boolean clickable) {
        if (view != null) {
            view.setClickable(clickable);
        }
    }

    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }
}
