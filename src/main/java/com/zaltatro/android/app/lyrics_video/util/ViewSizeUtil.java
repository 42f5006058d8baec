package com.zaltatro.android.app.lyrics_video.util;

import android.view.View;
import android.view.ViewGroup;

/** Sizes a preview view to a measured size. */
public final class ViewSizeUtil {
    private ViewSizeUtil() {
    }

    /** Gives the view this width and height in pixels; nothing for a null view. */
    public static void setSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }
}
