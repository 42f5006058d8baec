package com.zaltatro.android.gallery.filter;

import android.app.Activity;

import com.zaltatro.android.gallery.data.MediaItem;

/**
 * 图片过滤器
 */
public interface MediaFilter {

    /**
     * 判断是否接受
     *
     * @param item
     * @return
     */
    boolean accept(MediaItem item);

    /**
     * 如果拒绝, 显示提示
     *
     * @param context
     * @param item
     */
    void showRejection(Activity context, MediaItem item);
}
