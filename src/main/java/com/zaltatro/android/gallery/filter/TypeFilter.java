/*
 * Accepts an item when at least one of its GalleryItem entries matches it, checking them in order
 * and stopping at the first match. An empty list rejects every item, and every rejection shows the
 * same fixed unsupported-type toast.
 */
package com.zaltatro.android.gallery.filter;

import android.app.Activity;

import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.android.gallery.helpers.ToastHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 类型过滤器
 * 该过滤器可以包含多个过滤器
 *
 */
public class TypeFilter implements MediaFilter {

    private List<GalleryItem> filters;

    public static TypeFilter create(Collection<GalleryItem> filters) {
        // The collection is copied into a new list, so later changes the caller makes to it do not
        // change this filter.
        return new TypeFilter(new ArrayList<>(filters));
    }

    private TypeFilter(List<GalleryItem> filters) {
        this.filters = filters;
    }

    @Override
    public boolean accept(MediaItem item) {
        for (GalleryItem filter : filters) {
            if (filter.matches(item)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showRejection(Activity activity, MediaItem item) {
        ToastHelper.showToast(activity, "该功能不支持此类型的文件");
    }
}
