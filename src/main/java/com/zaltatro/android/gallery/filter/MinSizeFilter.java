/*
 * Accepts only items whose getSize() is strictly greater than 50, so a size of exactly 50 is
 * rejected, and shows a fixed "image too small" toast on rejection.
 */
package com.zaltatro.android.gallery.filter;

import android.app.Activity;

import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.android.gallery.helpers.ToastHelper;

public class MinSizeFilter implements MediaFilter {

    public static MinSizeFilter create() {
        return new MinSizeFilter();
    }

    @Override
    public boolean accept(MediaItem item) {
        return item.getSize() > 50;
    }

    @Override
    public void showRejection(Activity activity, MediaItem item) {
        ToastHelper.showToast(activity, "图片太小，请换一张图片");
    }
}
