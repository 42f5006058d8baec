/*
 * Accepts items whose getSize() lies strictly inside a range set by configure, and on rejection
 * shows the configured message or, when that is empty, a fixed "image too small" toast.
 */
package com.zaltatro.android.gallery.filter;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.common.utils.ToastUtils;

public class RangeFilter implements MediaFilter {

    private long minSize = -1;
    private long maxSize = -1;
    private String message;

    public static RangeFilter create() {
        return new RangeFilter();
    }

    /**
     * 配置参数
     *
     * @param from
     * @param to
     * @param message
     */
    public void configure(long from, long to, String message) {
        this.minSize = from;
        this.maxSize = to;
        this.message = message;
    }

    @Override
    public boolean accept(MediaItem item) {
        // Both bounds must be zero or more, otherwise the fixed rule getSize() > 50 applies; after
        // configure(100, 5000, msg), sizes 100 and 5000 are rejected and 101 is accepted.
        if (minSize > -1 && maxSize > -1) {
            return item.getSize() > minSize && item.getSize() < maxSize;
        }
        return item.getSize() > 50;
    }

    @Override
    public void showRejection(Activity activity, MediaItem item) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(activity, message);
        } else {
            ToastUtils.show(activity, "图片太小，请换一张图片");
        }
    }
}
