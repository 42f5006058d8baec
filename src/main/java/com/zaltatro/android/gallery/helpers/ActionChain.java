/*
 * Runs a media item through the configured filters in order. The first filter that rejects it
 * shows its rejection message and ends the check, so at most one message appears. With no filters,
 * every item passes.
 */
package com.zaltatro.android.gallery.helpers;

import android.app.Activity;

import com.zaltatro.android.gallery.GalleryOptions;
import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.android.gallery.filter.MediaFilter;

import java.util.List;

public class ActionChain {
    //媒体过滤类似一个简陋的责任链，依次执行过滤方法
    public static boolean tryHandleItem(Activity activity, MediaItem item) {
        List<MediaFilter> filters = GalleryOptions.getInstance().getFilters();
        for (MediaFilter filter : filters) {//如果获取到的数据对象无法全部通过过滤条件，则返回false
            if (!filter.accept(item)) {
                filter.showRejection(activity, item);
                return false;
            }
        }
        return true;
    }
}
